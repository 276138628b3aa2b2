// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads several native ads at once. loadAds() always succeeds: it posts to the main looper, where
 * as many ads as were asked for (none for a count of 0 or less) become available and onAdsLoaded
 * is called.
 */
public class NativeAdsManager {

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final int numAdsRequested;
    private final List<NativeAd> ads = new ArrayList<>();
    private int nextIndex;
    private Listener listener;

    /**
     * The stand-in serves every placement alike, so the id only has to be given.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.numAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                nextIndex = 0;
                // Always gives exactly the count asked for and never calls onAdError; the real SDK
                // may return fewer ads or fail.
                for (int i = 1; i <= numAdsRequested; i++) {
                    ads.add(new NativeAd(i));
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /**
     * Hands out the loaded ads in turn, starting over after the last; null before any is loaded.
     */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(nextIndex % ads.size());
        nextIndex++;
        return ad;
    }
}
