/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads before version 20, not on Maven Central as a JAR):
 * the callbacks of a banner or an interstitial, each doing nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * Lacks onAdFailedToLoad, which the library's listener has.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
