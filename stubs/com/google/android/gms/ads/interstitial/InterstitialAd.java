// Stand-in for the AdMob SDK (not served here): a load hands a ready ad to its callback on the main
// looper; show reports the ad shown, clicked when a test asked for it, and then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static Integer nextLoadError;
    private static boolean clickNextShow;
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** For tests: the next load fails with this error code. */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /** For tests: the next shown ad is clicked. */
    public static void clickNextShow() {
        clickNextShow = true;
    }

    /**
     * Ignores context and request; only failNextLoad decides the outcome.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        final Integer error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null)
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            else
                loadCallback.onAdFailedToLoad(new LoadAdError(error, "no ad for " + adUnitId));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        // With no callback set, nothing happens, unlike AdMob, which still shows the ad; otherwise
        // the callbacks fire at once, not as the user acts.
        if (callback == null) return;
        callback.onAdShowedFullScreenContent();
        if (clickNextShow) {
            clickNextShow = false;
            callback.onAdClicked();
        }
        callback.onAdDismissedFullScreenContent();
    }
}
