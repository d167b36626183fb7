/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker's image. The plain map view draws no
 * markers, so the image itself is not kept.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
