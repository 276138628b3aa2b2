// Stand-in for the Facebook Audience Network SDK, which cannot be had here. It lives in stubs/ and
// shows no real ads.
package com.facebook.ads;

/**
 * Why an ad failed to load. The stand-in's loads always succeed, so it never reports one itself.
 */
public class AdError {

    private final String errorMessage;

    /**
     * No error code here, unlike the real SDK's AdError.
     */
    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
