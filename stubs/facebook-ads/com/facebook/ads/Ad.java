// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

/**
 * Any ad of the stand-in (native, interstitial, banner); listeners receive it as the ad an event
 * is about.
 */
public interface Ad {
}
