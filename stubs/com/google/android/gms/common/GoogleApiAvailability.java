/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base). The stand-ins are always there,
 * so isGooglePlayServicesAvailable always answers ConnectionResult.SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
