/*
 * Reads the device id at most once per process while it succeeds, and later calls keep the stored
 * value.
 */
package de.zalmenex.lifeslide.core;

import android.app.Activity;
import android.provider.Settings;

/**
 * Sets up what the app's requests send about the device: stores the device's id (Android's
 * ANDROID_ID) in DeviceIdStore.
 */
public final class ApiBootstrap {

    private ApiBootstrap() {
    }

    public static void initialize(Activity activity) {
        // Only a null id is replaced, so calls from several activities read the setting once. If
        // ANDROID_ID reads as null, the next call tries again.
        if (DeviceIdStore.uniqueId == null) {
            DeviceIdStore.uniqueId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
