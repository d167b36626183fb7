/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps) under the obfuscated name the code
 * calls: a(Bitmap) fromBitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class b_2 {
    public static BitmapDescriptor a(Bitmap image) {
        return BitmapDescriptorFactory.fromBitmap(image);
    }
}
