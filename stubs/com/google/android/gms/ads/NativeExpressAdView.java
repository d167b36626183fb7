/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads before version 20): the code only
 * destroys one it holds, and holds none, so there is nothing to take off.
 */
package com.google.android.gms.ads;

public class NativeExpressAdView {
    public void destroy() {
    }
}
