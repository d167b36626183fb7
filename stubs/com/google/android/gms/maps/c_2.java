/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps) under the obfuscated name c_2 that part of the code
 * calls it by: a(d_2) addMarker, a(CameraUpdate) moveCamera; a_2 is a map-tap listener without the point.
 */
package com.google.android.gms.maps;

public class c_2 extends GoogleMap {
    c_2() {
    }

    public com.google.android.gms.maps.model.c a(com.google.android.gms.maps.model.d_2 options) {
        return addMarker(options);
    }

    public void a(CameraUpdate update) {
        b(update);
    }

    public interface a_2 {
        void a();
    }
}
