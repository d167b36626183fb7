/*
 * Stand-in for Google Play services' LifecycleActivity (play-services-base): the activity that an auto-managed
 * GoogleApiClient follows. The stand-in client follows none, so it keeps nothing.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public class LifecycleActivity {
    public LifecycleActivity(Activity activity) {
    }
}
