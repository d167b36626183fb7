/*
 * Stand-in for Google Play services' LocationServices (play-services-location, not on Maven Central as a JAR):
 * the location Api and the fused location provider.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
