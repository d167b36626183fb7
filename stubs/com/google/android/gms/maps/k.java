/*
 * Stand-in for a Google Maps internal listener wrapper (play-services-maps), under the obfuscated name the code
 * calls: holds the my-location-button listener (GoogleMap.OnMyLocationButtonClickListener) that the map's
 * delegate registers.
 */
package com.google.android.gms.maps;

public final class k {
    final GoogleMap.OnMyLocationButtonClickListener listener;

    public k(GoogleMap.OnMyLocationButtonClickListener listener) {
        this.listener = listener;
    }
}
