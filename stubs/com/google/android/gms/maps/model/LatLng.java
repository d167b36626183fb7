/*
 * Stand-in for Google Maps' LatLng (play-services-maps, not on Maven Central as a JAR): a point in degrees,
 * also under the obfuscated field names the code reads (a = latitude, b = longitude).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.a = latitude;
        this.b = longitude;
    }
}
