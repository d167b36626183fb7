/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps): a move of the map's camera, to a point (zoom and
 * tilt kept) or to a whole camera position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final CameraPosition position;

    CameraUpdate(LatLng target, CameraPosition position) {
        this.target = target;
        this.position = position;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return position != null ? position : new CameraPosition(target, camera.zoom, camera.tilt);
    }
}
