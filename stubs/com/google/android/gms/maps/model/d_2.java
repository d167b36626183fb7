/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps) under the obfuscated name d_2 that part of the
 * code calls it by.
 */
package com.google.android.gms.maps.model;

public class d_2 extends MarkerOptions {
}
