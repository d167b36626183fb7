/*
 * Stand-in for a Google Maps internal listener wrapper (play-services-maps), under the obfuscated name the code
 * calls: holds the map-tap listener (GoogleMap.a_2) that the map's delegate registers.
 */
package com.google.android.gms.maps;

public final class l {
    final GoogleMap.a_2 listener;

    public l(GoogleMap.a_2 listener) {
        this.listener = listener;
    }
}
