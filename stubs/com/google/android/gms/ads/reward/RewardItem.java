/*
 * Stand-in for Google Mobile Ads' RewardItem (play-services-ads before version 20): the reward a watched video earns.
 * The code only receives it.
 */
package com.google.android.gms.ads.reward;

/**
 * Neither getType nor getAmount here, unlike the library's interface.
 */
public final class RewardItem {
    RewardItem() {
    }
}
