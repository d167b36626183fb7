/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): gets the map from getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
