/*
 * Stand-in for a Google Maps internal listener wrapper (play-services-maps), under the obfuscated name the code
 * calls: holds the map-click listener (GoogleMap.b) that the map's delegate registers.
 */
package com.google.android.gms.maps;

public final class m {
    final GoogleMap.b listener;

    public m(GoogleMap.b listener) {
        this.listener = listener;
    }
}
