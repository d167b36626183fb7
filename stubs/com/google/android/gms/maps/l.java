/*
 * Stand-in for a Google Maps internal listener wrapper (play-services-maps), under the obfuscated name the code
 * calls: holds the map-tap listener (c_2.a_2) that the map's delegate registers.
 */
package com.google.android.gms.maps;

public final class l {
    final c_2.a_2 listener;

    public l(c_2.a_2 listener) {
        this.listener = listener;
    }
}
