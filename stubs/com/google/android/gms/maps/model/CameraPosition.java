/*
 * Stand-in for Google Maps' CameraPosition (play-services-maps): where the map looks. Its Builder is also named
 * a_2 in the code; the builder's fields a, b, c are target, zoom and tilt, and a() is build().
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;

    public CameraPosition(LatLng target, float zoom, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    public static class Builder {
        public LatLng a;
        public float b;
        public float c;

        public CameraPosition a() {
            return new CameraPosition(a, b, c);
        }
    }

    public static class a_2 extends Builder {
    }
}
