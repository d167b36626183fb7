/*
 * Stand-in for Google Play services' LocationServices (play-services-location, not on Maven Central as a JAR):
 * the location Api and the fused location provider, also under the obfuscated field names the code calls
 * (a = API, b = FusedLocationApi).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final Api a = API;
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final FusedLocationProviderApi b = FusedLocationApi;
}
