/*
 * Stand-in for Google Maps' Marker (play-services-maps): a marker put on a map by addMarker.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
