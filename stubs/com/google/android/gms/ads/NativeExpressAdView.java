/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads before version 20): a plain view whose
 * destroy() takes its content off.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
