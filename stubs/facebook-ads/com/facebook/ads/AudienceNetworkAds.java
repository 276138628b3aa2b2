// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

import android.content.Context;

/**
 * Start-up of the ad network. The stand-in has nothing to set up.
 */
public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /**
     * Empty here; the real SDK starts its set-up in this call.
     */
    public static void initialize(Context context) {
    }
}
