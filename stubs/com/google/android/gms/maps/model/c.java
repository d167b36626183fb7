/*
 * Stand-in for Google Maps' Marker (play-services-maps) under the obfuscated name the code calls: a marker put on
 * a map by addMarker; a() is getPosition().
 */
package com.google.android.gms.maps.model;

public final class c {
    private final LatLng position;

    public c(MarkerOptions options) {
        this.position = options.a;
    }

    public LatLng a() {
        return position;
    }
}
