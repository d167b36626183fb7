/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps) under the obfuscated name the code calls:
 * a(c_2) is onMapReady.
 */
package com.google.android.gms.maps;

public interface e_2 {
    void a(c_2 googleMap);
}
