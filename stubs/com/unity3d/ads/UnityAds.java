// Stand-in for Unity Ads (not served here): initialization and loads report success on the main
// looper; show takes a loaded ad and reports its start, a click when a test asked for it, and its
// completion, and a show with no loaded ad reports a failure.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static boolean clickNextShow;
    private static final Set<String> loaded = new HashSet<>();

    public enum UnityAdsInitializationError {}

    public enum UnityAdsLoadError {}

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED }

    /** For tests: the next shown ad is clicked. */
    public static void clickNextShow() {
        clickNextShow = true;
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // Always succeeds, ignoring game id and test mode; Unity Ads can report failure.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    /**
     * Always succeeds, even before initialize, unlike Unity Ads.
     */
    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        // Reports everything at once, unlike Unity Ads, which reports as the user acts.
        if (!loaded.remove(placementId)) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "no loaded ad");
            return;
        }
        listener.onUnityAdsShowStart(placementId);
        if (clickNextShow) {
            clickNextShow = false;
            listener.onUnityAdsShowClick(placementId);
        }
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }
}
