/*
 * Callback for an image download. A null bitmap signals that decoding failed.
 */
package com.privinex.sdk.rest.network;

import android.graphics.Bitmap;

/**
 * Receives a downloaded image on the main thread; null when the data could not be decoded.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
