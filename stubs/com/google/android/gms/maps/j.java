/*
 * Stand-in for a Google Maps internal listener wrapper (play-services-maps), under the obfuscated name the code
 * calls: holds the marker listener (GoogleMap.c) that the map's delegate registers.
 */
package com.google.android.gms.maps;

public final class j {
    final GoogleMap.c listener;

    public j(GoogleMap.c listener) {
        this.listener = listener;
    }
}
