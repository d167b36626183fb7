/*
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads before version 20): there is no ad network to start,
 * so initialize does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
