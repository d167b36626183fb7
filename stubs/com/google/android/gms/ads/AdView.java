/*
 * Stand-in for Google Mobile Ads' AdView (play-services-ads before version 20): a banner with no network. A
 * loaded ad is a blank placeholder of the ad size, and the listener hears onAdLoaded on the main looper; a click
 * on the loaded banner reports onAdOpened then onAdLeftApplication, as a click that opens the advertiser's page.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** There is no ad network for the unit id to name. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Nothing checks that a size and unit id are set, which the library enforces with
     * IllegalStateException; here a missing size fails only inside the posted load, and no load
     * ever fails.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
                removeAllViews();
                addView(placeholder, new FrameLayout.LayoutParams((int) (adSize.width * density),
                        (int) (adSize.height * density), Gravity.CENTER));
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        loaded = false;
        adListener = null;
    }
}
