/*
 * Stand-in for Google Maps' CameraPosition (play-services-maps): where the map looks, made by its Builder.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;

    /**
     * Unchecked; Google Maps rejects null targets and tilts outside 0 to 90.
     */
    public CameraPosition(LatLng target, float zoom, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    public static class Builder {
        public LatLng target;
        public float zoom;
        public float tilt;

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt);
        }
    }
}
