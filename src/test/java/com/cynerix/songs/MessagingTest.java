/*
 * Feeds push payloads straight to MyFirebaseMessagingService.onMessageReceived and reads back the
 * one notification it posts, through the shadow NotificationManager. A data payload (the title,
 * body and data keys) must give a notification whose content intent opens SplashActivity with
 * those keys as extras. A payload marked as a notification by gcm.n.e must give one that views its
 * body as a link.
 */
package com.cynerix.songs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message, delivered to the service as the host delivers it, becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void initFirebase() {
        // the host's part (FirebaseInitProvider); an app of an earlier test belongs to its own application
        FirebaseApp.clearInstancesForTest();
        // initializeApp throws when a default app already exists, which is why clearing comes
        // first.
        FirebaseApp.initializeApp(app);
    }

    private Notification deliver(Bundle message) {
        // The service is created fresh for each delivery, so only its onCreate runs before the
        // message arrives.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected; none, or a second one, fails here before the
        // caller reads index 0.
        assertEquals(1, shadowOf(nm).size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void dataMessageOpensTheSplashWithItsExtras() {
        Bundle b = new Bundle();
        b.putString("title", "T");
        b.putString("body", "B");
        b.putString("data", "https://x.example/a");
        Notification n = deliver(b);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent gives back the intent the PendingIntent wraps, so its target and extras
        // can be checked without firing it.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("T", i.getStringExtra("title"));
        assertEquals("B", i.getStringExtra("body"));
        assertEquals("https://x.example/a", i.getStringExtra("data"));
    }

    @Test
    public void notificationMessageViewsItsBody() {
        Bundle b = new Bundle();
        // gcm.n.e set to 1 marks the bundle as a notification message, so title and body are read
        // from the gcm.notification keys.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", "T");
        b.putString("gcm.notification.body", "https://x.example/b");
        Notification n = deliver(b);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://x.example/b", i.getDataString());
    }
}
