/*
 * Receives Firebase Cloud Messaging messages and turns each one into a local notification on the
 * urdu_app channel, creating that channel first on Android O and later. A message with no data
 * payload uses its notification title and body, and a tap fires ACTION_VIEW on the body parsed as
 * a URI. A data message uses the title, body and data keys, and a tap starts SplashActivity with
 * those three values as extras and the data string as its URI. Both paths post with notification
 * id 0, so each new message replaces the one before it.
 */
package com.cynerix.songs

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Runs on every message; creating a channel whose id already exists keeps the existing
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(
                NotificationChannel(
                    "urdu_app",
                    "urdu_app", NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // Subscribes to the general topic on every received message; the listener reads the result
        // but nothing uses it.
        FirebaseMessaging.getInstance().subscribeToTopic("general")
            .addOnCompleteListener { task -> task.isSuccessful }

        // An empty data map is taken to mean a notification block is present; if there is none,
        // notification!! throws.
        if (remoteMessage.data.isEmpty()) {
            Log.d("Exception", "simple: " + remoteMessage.notification!!.title)
            showNotification(
                remoteMessage.notification!!.title,
                remoteMessage.notification!!.body
            )
        } else {
            Log.d("Exception", "Data: " + remoteMessage.data["data"])
            showNotification(remoteMessage.data)
        }
    }

    fun showNotification(data: Map<String, String>?) {
        if (data != null) {
            // A missing key gives null, and toString turns it into the text "null", so an absent
            // field shows that word rather than failing.
            val title = data["title"].toString()
            val body = data["body"].toString()
            val datanew = data["data"].toString()
            val builder = NotificationCompat.Builder(
                this, "urdu_app"
            )
                .setContentTitle(title)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setContentText(body)
            try {
                val intent = Intent(this, SplashActivity::class.java)
                // The data string becomes the intent's URI and is also passed again below as an
                // extra.
                intent.data = Uri.parse(datanew)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("title", title)
                intent.putExtra("body", body)
                intent.putExtra("data", datanew)
                builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                val notificationManager = NotificationManagerCompat.from(this)
                // A failure building or posting is logged, and then no notification appears.
                notificationManager.notify(0, builder.build())
            } catch (e: Exception) {
                Log.e("Exception", "Notification: " + e.message, e)
            }
        }
    }

    fun showNotification(title: String?, body: String?) {
        val notification = NotificationCompat.Builder(
            this, "urdu_app"
        )
            .setContentTitle(title)
            .setSmallIcon(R.drawable.icon)
            .setAutoCancel(true)
            .setContentText(body)
        val intent = Intent(Intent.ACTION_VIEW)
        // The body text is parsed as the URI opened on tap, so a body that is not a link still
        // produces an ACTION_VIEW intent.
        intent.data = Uri.parse(body)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        notification.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(0, notification.build())
    }
}
