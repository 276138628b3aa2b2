package com.cynerix.songs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows a pushed notification's title and body; its button opens the pushed link.
 */
public class ViewDialog {

    public void showDialog(Activity activity, String title, String body, String data) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton("Open", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data))))
                .setNegativeButton("Close", null)
                .show();
    }
}
