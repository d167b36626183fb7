/*
 * Stand-in for a Google Maps internal listener wrapper (play-services-maps), under the obfuscated name the code
 * calls: holds the map-click listener (GoogleMap.OnMapClickListener) that the map's delegate registers.
 */
package com.google.android.gms.maps;

public final class m {
    final GoogleMap.OnMapClickListener listener;

    public m(GoogleMap.OnMapClickListener listener) {
        this.listener = listener;
    }
}
