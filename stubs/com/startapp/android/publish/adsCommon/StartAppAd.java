/*
 * Stand-in for the StartApp SDK's StartAppAd (an interstitial): no network; a load is received on the main
 * looper. There is no splash screen to disable.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
        super(context);
    }

    public static void disableSplash() {
    }

    public void loadAd(AdMode adMode, AdEventListener listener) {
        receive(listener);
    }

    public enum AdMode {
        AUTOMATIC
    }
}
