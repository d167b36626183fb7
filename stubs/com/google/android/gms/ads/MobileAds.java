/*
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads before version 20): there is no ad network to start,
 * so initialize does nothing; getRewardedVideoAdInstance gives a rewarded video that needs none.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
