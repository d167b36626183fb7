/*
 * Stand-in for the StartApp SDK's NativeAdDetails: one native ad, a blank placeholder. Its images are plain grey
 * bitmaps of the sizes asked for, its title and description are empty and it has no rating. With no network
 * there is no click or impression to send.
 */
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;

public class NativeAdDetails {
    private static final int[] WIDTHS = {72, 100, 150, 340, 1200};
    private static final int[] HEIGHTS = {72, 100, 150, 340, 628};
    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    private final Bitmap image;
    private final Bitmap secondaryImage;

    NativeAdDetails(NativeAdPreferences preferences) {
        image = preferences.autoBitmapDownload ? placeholder(preferences.primaryImageSize) : null;
        secondaryImage = preferences.autoBitmapDownload ? placeholder(preferences.secondaryImageSize) : null;
    }

    private static Bitmap placeholder(int size) {
        int index = Math.max(0, Math.min(size, WIDTHS.length - 1));
        Bitmap bitmap = Bitmap.createBitmap(WIDTHS[index], HEIGHTS[index], Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLACEHOLDER_COLOR);
        return bitmap;
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    public Bitmap getSecondaryImageBitmap() {
        return secondaryImage;
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public float getRating() {
        return 0f;
    }

    public void sendClick(Context context) {
    }

    public void sendImpression(Context context) {
    }
}
