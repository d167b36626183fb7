/*
 * Stand-in for the StartApp SDK's StartAppSDK (not on Maven Central): there is no ad network to start, so init
 * does nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
