package com.cynerix.songs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynerix.songs.databinding.NativeAdLayoutBinding;
import com.cynerix.songs.databinding.NativeAdLayoutDownloadBinding;
import com.cynerix.songs.databinding.NativeAdLayoutExitBinding;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

/**
 * All of the app's ads in one place: banners, native ads and a single interstitial shared by
 * every screen. The interstitial is built on the application context, so it outlives the activity
 * that asked for it.
 */
public class AdsHandling {

    /**
     * Log tag shared by the interstitial and native ad listeners.
     */
    private static final String TAG = "AdsHandling";

    /**
     * The one instance, created on first getInstance call and kept for the life of the process.
     */
    private static AdsHandling instance;

    /**
     * Null until initAds or isShownInterstitial supplies a context. Until then
     * loadFacebookInterstitial does nothing.
     */
    private Context appContext;
    /**
     * Null until the first load, and set back to null whenever the application context changes.
     * One object is reused for every later load.
     */
    private InterstitialAd interstitialAd;

    /**
     * Loads the next interstitial as soon as one is dismissed, so one is ready for the next
     * screen.
     */
    private final InterstitialAdListener defaultListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // A failed load is only logged. The next isShownFacebookInterstitial call that finds
            // no loaded ad starts a new load.
            Log.d(TAG, "onError: INTERSTITIAL : " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Reuses the existing interstitialAd object, so whatever listener it holds stays in
            // place.
            loadFacebookInterstitial();
        }
    };

    /**
     * Kept apart from interstitialAd so that an interstitial created later gets the listener
     * chosen before it existed.
     */
    private InterstitialAdListener listener = defaultListener;

    private AdsHandling() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized AdsHandling getInstance() {
        if (instance == null) {
            instance = new AdsHandling();
        }
        return instance;
    }

    /**
     * Called once at start; keeps the application context and loads the first interstitial.
     */
    public void initAds(Context context) {
        // The SDK is given the application context, never an activity.
        AudienceNetworkAds.initialize(context.getApplicationContext());
        // Must come before the load, which does nothing without appContext.
        useContext(context);
        loadFacebookInterstitial();
    }

    /**
     * Keeps the application context of the given one. A different application (a new process
     * on a device, a new test under Robolectric) starts with no interstitial and the default
     * listener, as what was kept belongs to the old one.
     */
    private void useContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Compares references. The same application keeps its loaded ad and any custom listener.
        if (applicationContext != appContext) {
            appContext = applicationContext;
            interstitialAd = null;
            // A listener set through setListener for the old application is dropped here.
            listener = defaultListener;
        }
    }

    /**
     * Puts a banner into the container, replacing whatever it held. The banner takes the
     * container's full width.
     */
    public void loadAdaptiveBanner(Context context, FrameLayout adContainer) {
        if (adContainer == null) {
            return;
        }
        // Uses the caller's context, not the application context. The placement comes from a
        // string resource.
        AdView adView = new AdView(context, context.getString(R.string.facebook_banner));
        // Emptied first, so repeated calls leave a single banner in the container.
        adContainer.removeAllViews();
        adContainer.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd();
    }

    /**
     * The native ad of the home screen, shown through native_ad_layout once it has loaded.
     */
    public void loadNativeAds(final Context context, final NativeAdLayout nativeAdLayout) {
        // A new NativeAd on every call. This class keeps no reference to it.
        final NativeAd nativeAd = newNativeAd(context);
        nativeAd.setAdListener(new LoggingNativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // inflateAd ignores a null layout, so the loaded ad is then simply not shown.
                inflateAd(context, nativeAd, nativeAdLayout);
            }
        });
        nativeAd.loadAd();
    }

    /**
     * The native ad of the exit dialog, shown through native_ad_layout_exit once it has loaded.
     */
    public void loadNativeAdExit(final Context context, final NativeAdLayout nativeAdLayout) {
        final NativeAd nativeAd = newNativeAd(context);
        nativeAd.setAdListener(new LoggingNativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // With no layout, the loaded ad is dropped.
                if (nativeAdLayout == null) {
                    return;
                }
                // Cleared so that a second load does not stack a second ad view.
                nativeAdLayout.removeAllViews();
                NativeAdLayoutExitBinding binding = NativeAdLayoutExitBinding.inflate(
                        LayoutInflater.from(context), nativeAdLayout, true);
                showTexts(nativeAd, binding.nativeAdTitle, binding.nativeAdBody,
                        binding.nativeAdSocialContext, binding.nativeAdSponsoredLabel,
                        binding.nativeAdCallToAction);
            }
        });
        nativeAd.loadAd();
    }

    /**
     * The native ad of a download dialog, shown through native_ad_layout_download once it has
     * loaded. adContainer, the part of the dialog that holds the ad, is made visible only then.
     */
    public void loadNativeAdDownload(final Context context, final NativeAdLayout nativeAdLayout,
                                     final LinearLayout adContainer) {
        final NativeAd nativeAd = newNativeAd(context);
        nativeAd.setAdListener(new LoggingNativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAdLayout == null) {
                    return;
                }
                nativeAdLayout.removeAllViews();
                NativeAdLayoutDownloadBinding binding = NativeAdLayoutDownloadBinding.inflate(
                        LayoutInflater.from(context), nativeAdLayout, true);
                showTexts(nativeAd, binding.nativeAdTitle, binding.nativeAdBody,
                        binding.nativeAdSocialContext, binding.nativeAdSponsoredLabel,
                        binding.nativeAdCallToAction);
                // Only a successful load changes the container's visibility. After a failed load
                // it stays as it was.
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Shows a loaded native ad through native_ad_layout. A recycled list row still holds the ad
     * it showed before, so the layout is emptied first.
     */
    public void inflateAd(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        if (nativeAdLayout == null) {
            return;
        }
        nativeAdLayout.removeAllViews();
        NativeAdLayoutBinding binding = NativeAdLayoutBinding.inflate(
                LayoutInflater.from(context), nativeAdLayout, true);
        showTexts(nativeAd, binding.nativeAdTitle, binding.nativeAdBody,
                binding.nativeAdSocialContext, binding.nativeAdSponsoredLabel,
                binding.nativeAdCallToAction);
    }

    /**
     * Shows the interstitial if one is loaded; see isShownFacebookInterstitial.
     */
    public boolean isShownInterstitial(Context context) {
        // The context is checked first, so a call from a new application drops the old
        // interstitial before looking for one.
        useContext(context);
        return isShownFacebookInterstitial();
    }

    /**
     * Shows the interstitial and returns true if one is loaded. Otherwise starts loading one for
     * the next time and returns false. The ad's events arrive later, so a listener set right after
     * this returned true still receives them.
     */
    public boolean isShownFacebookInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            // Returns show()'s own result rather than a fixed true.
            return interstitialAd.show();
        }
        // Starts a load, or lets a pending one continue, for the next call.
        loadFacebookInterstitial();
        return false;
    }

    /**
     * Same as isShownFacebookInterstitial, with the result discarded.
     */
    public void showFacebookInterstitial() {
        isShownFacebookInterstitial();
    }

    /**
     * Loads the interstitial unless it is loaded already. Does nothing before a context was given
     * (initAds or isShownInterstitial).
     */
    public void loadFacebookInterstitial() {
        // A silent no-op before any context is known.
        if (appContext == null) {
            return;
        }
        // Created once per application context. Later calls reload the same object.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(appContext,
                    appContext.getString(R.string.facebook_interstitial));
            interstitialAd.setAdListener(listener);
        }
        // A ready ad is kept and not loaded again.
        if (!interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * Sends the interstitial's events to the given listener instead, until
     * setDefaultFacebookAdListener is called.
     */
    public void setListener(InterstitialAdListener interstitialAdListener) {
        // Stored as well as applied, so an interstitial created later uses it too.
        listener = interstitialAdListener;
        if (interstitialAd != null) {
            interstitialAd.setAdListener(interstitialAdListener);
        }
    }

    public void setDefaultFacebookAdListener() {
        // Restores the reload after each dismissal.
        setListener(defaultListener);
    }

    private NativeAd newNativeAd(Context context) {
        return new NativeAd(context, context.getString(R.string.facebook_native));
    }

    /**
     * Fills only the text fields, and every one of them must be non-null.
     */
    private void showTexts(NativeAd nativeAd, TextView title, TextView body,
                           TextView socialContext, TextView sponsoredLabel,
                           Button callToAction) {
        title.setText(nativeAd.getTitle());
        body.setText(nativeAd.getBody());
        socialContext.setText(nativeAd.getSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredLabel());
        callToAction.setText(nativeAd.getCallToAction());
    }

    /**
     * A native ad that fails to load leaves its place empty; only the reason is logged.
     */
    private abstract static class LoggingNativeAdListener implements NativeAdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "onAdError: NATIVE : " + adError.getErrorMessage());
        }
    }
}
