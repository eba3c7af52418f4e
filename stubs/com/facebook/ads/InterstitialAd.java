// Stand-in for Audience Network (not usable here): a load hands the ad to its listener on the main
// looper; show reports the ad displayed, its impression, a click when a test asked for it, and its
// dismissal.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static Integer nextLoadError;
    private static boolean clickNextShow;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** For tests: the next load fails with this error code. */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /** For tests: the next shown ad is clicked. */
    public static void clickNextShow() {
        clickNextShow = true;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /**
     * Always succeeds after a post unless failNextLoad was called, and never goes to the network.
     */
    public void loadAd(LoadConfig config) {
        listener = config.listener;
        final Integer error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onError(this, new AdError(error, "no ad for " + placementId));
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Reports every callback at once, dismissal included, unlike Audience Network, which opens a
     * full-screen ad and reports dismissal when the user closes it.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        if (clickNextShow) {
            clickNextShow = false;
            listener.onAdClicked(this);
        }
        listener.onInterstitialDismissed(this);
        return true;
    }

    public class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
