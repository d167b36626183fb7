/*
 * Stand-in for Google Mobile Ads' AdSize (play-services-ads): a banner's size in dp.
 */
package com.google.android.gms.ads;

/**
 * No preset sizes such as BANNER, which the library's class has.
 */
public final class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
