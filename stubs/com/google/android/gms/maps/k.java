/*
 * Stand-in for a Google Maps internal listener wrapper (play-services-maps), under the obfuscated name the code
 * calls: holds the my-location-button listener (GoogleMap.d) that the map's delegate registers.
 */
package com.google.android.gms.maps;

public final class k {
    final GoogleMap.d listener;

    public k(GoogleMap.d listener) {
        this.listener = listener;
    }
}
