// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner. loadAd() always succeeds: a post to the main looper puts a placeholder line of dark
 * text on a light strip.
 */
public class AdView extends TextView implements Ad {

    /**
     * The stand-in serves every placement alike, so the id only has to be given.
     */
    public AdView(Context context, String placementId) {
        // Takes no AdSize here, unlike the real SDK's banner constructor.
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF212121);
        setBackgroundColor(0xFFEEEEEE);
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setText("Sample Banner Ad");
            }
        });
    }
}
