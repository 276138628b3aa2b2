// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad: plain placeholder texts that the app lays out itself. The texts are there from
 * the start; loadAd() always succeeds and posts onAdLoaded to the main looper.
 */
public class NativeAd implements Ad {

    private final String title;
    private NativeAdListener listener;

    /**
     * The stand-in serves every placement alike, so the id only has to be given.
     */
    public NativeAd(Context context, String placementId) {
        this(1);
    }

    /**
     * Numbered so that the ads of one NativeAdsManager load can be told apart.
     */
    NativeAd(int number) {
        title = "Sample Ad " + number;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls onError, unlike the real SDK, whose loads can fail.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return "This is a placeholder ad. No real ads are shown.";
    }

    public String getCallToAction() {
        return "Learn More";
    }

    public String getSocialContext() {
        return "Placeholder";
    }

    public String getSponsoredLabel() {
        return "Sponsored";
    }
}
