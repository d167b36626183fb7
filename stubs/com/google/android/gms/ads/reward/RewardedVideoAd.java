/*
 * Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads before version 20): no network and no video.
 * The code only asks whether one is loaded and shows it; nothing here loads one, so there is nothing to show.
 */
package com.google.android.gms.ads.reward;

public final class RewardedVideoAd {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
