/*
 * Stand-in for Google Play services' LifecycleActivity (play-services-base), under the obfuscated name the code
 * calls: the activity that an auto-managed GoogleApiClient follows. It only keeps the activity.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public class f {
    final Activity activity;

    public f(Activity activity) {
        this.activity = activity;
    }
}
