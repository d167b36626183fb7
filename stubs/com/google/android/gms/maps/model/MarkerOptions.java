/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps), with the fields the code sets: the marker's position,
 * icon and whether it is draggable.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    public BitmapDescriptor icon;
    public boolean draggable;
}
