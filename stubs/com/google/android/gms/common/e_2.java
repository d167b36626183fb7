/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base), under the obfuscated name the
 * code calls: a() getInstance, a(Context) isGooglePlayServicesAvailable. The stand-ins are always there, so the
 * answer is always ConnectionResult.SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    public static e_2 a() {
        return INSTANCE;
    }

    public int a(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
