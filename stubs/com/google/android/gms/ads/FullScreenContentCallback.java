// Stand-in for the AdMob SDK (not served here): what a shown interstitial reports.
package com.google.android.gms.ads;

/**
 * Lacks onAdImpression, which AdMob's callback has.
 */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
