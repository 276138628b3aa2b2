/*
 * Shows a frameless consent dialog with the app icon, app name and opt-in message, plus a link
 * view that opens the privacy_link string through an ACTION_VIEW intent. While the dialog is up,
 * the activity is held in the orientation it had at creation, and dismissal hands orientation back
 * to the user. The positive button is rebound in onStart. Tapping it dismisses the dialog, stores
 * "privacy" as true in the default shared preferences and then calls AdsHandling's
 * isShownFacebookInterstitial.
 */
package com.cynerix.songs.privacypolicy

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.cynerix.songs.AdsHandling
import com.cynerix.songs.R

class privacyPolicy : DialogFragment() {
    var yesButton: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, activity!!.applicationInfo.theme)
        // Pins the activity to whichever orientation it is in now; onDismiss releases it.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) activity!!.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else activity!!.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(
            activity!!
        )
        builder.setIcon(R.drawable.icon)
            .setTitle(this.resources.getString(R.string.app_name))
        builder.setMessage(this.resources.getString(R.string.optin_message))
        // Empty handler here; onStart replaces the button's listener once the dialog has created
        // the button.
        builder.setPositiveButton(activity!!.resources.getString(R.string.optin_yesbtn)) { dialog, id -> }

        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.frg_privacy_policy, null)
        val link = view.findViewById<TextView>(R.id.link_tv)
        link.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(getString(R.string.privacy_link))
            startActivity(intent)
        }
        builder.setView(view)
        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity!!.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_USER
    }


    override fun onStart() {
        super.onStart()
        // A listener set directly on the button stops the dialog from dismissing itself, so the
        // handler below calls dismiss explicitly.
        yesButton = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        yesButton!!.setOnClickListener(View.OnClickListener {
            getDialog()!!.dismiss()
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                preferences.edit().putBoolean("privacy", true).apply()
                AdsHandling.getInstance().isShownFacebookInterstitial()
        })
    }


    companion object {
        /**
         * Builds the fragment with title stored in its arguments bundle under the key "title".
         */
        fun newInstance(title: String?): privacyPolicy {
            val frag = privacyPolicy()
            val args = Bundle()
            args.putString("title", title)
            frag.arguments = args
            return frag
        }
    }
}
