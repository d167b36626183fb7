/*
 * Stand-in for the StartApp SDK's Ad: the ad that an AdEventListener hears about.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public abstract class Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected Ad(Context context) {
    }

    /** No network: the ad is received as soon as the main looper runs. */
    protected void receive(final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(Ad.this);
                }
            }
        });
    }
}
