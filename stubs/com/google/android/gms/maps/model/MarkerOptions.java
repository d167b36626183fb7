/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps), with the obfuscated fields the code sets:
 * a position, b icon, c draggable. Also named d_2 in the code.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng a;
    public BitmapDescriptor b;
    public boolean c;
}
