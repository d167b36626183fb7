/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps) under the obfuscated name the code calls:
 * a(LatLng) newLatLng, a(CameraPosition) newCameraPosition.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class b_2 {
    public static CameraUpdate a(LatLng latLng) {
        return CameraUpdateFactory.newLatLng(latLng);
    }

    public static CameraUpdate a(CameraPosition cameraPosition) {
        return CameraUpdateFactory.newCameraPosition(cameraPosition);
    }
}
