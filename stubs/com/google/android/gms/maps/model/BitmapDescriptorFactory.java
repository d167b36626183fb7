/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps). Also named b_2 in the code.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
