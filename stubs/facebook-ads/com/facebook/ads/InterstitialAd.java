// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. loadAd() always succeeds: onAdLoaded is posted to the main looper, and the ad
 * counts as loaded once that post has run. show() covers nothing; it posts onInterstitialDisplayed
 * and then onInterstitialDismissed, and the ad is no longer loaded until it is loaded again.
 * Every event goes to the listener set at the time the post runs, so a listener set right after
 * show() still receives both events.
 */
public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;
    private boolean adLoaded;

    /**
     * The stand-in serves every placement alike, so the id only has to be given.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls onError, unlike the real SDK, whose loads can fail.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adLoaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Returns false, and posts nothing, when no load has been delivered since the last show.
     */
    public boolean show() {
        if (!adLoaded) {
            return false;
        }
        adLoaded = false;
        // Nothing is put on screen here, unlike the real SDK, which opens a full-screen ad.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
