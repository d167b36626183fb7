/*
 * Stand-in for Google Play services' advertising id client (play-services-ads-identifier), which is not on Maven
 * Central as a JAR. No network: the device's advertising id is made once and kept in the app's preferences, and
 * the user's "limit ad tracking" choice is read from the same file (off unless set there).
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    static final String PREFERENCES = "com.google.android.gms.ads.identifier";
    static final String KEY_ID = "advertising_id";
    static final String KEY_LIMIT = "limit_ad_tracking";

    /**
     * This works on any thread and declares no checked exceptions, whereas the library's call
     * throws IllegalStateException on the main thread and declares IOException and Play services
     * exceptions.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id, preferences.getBoolean(KEY_LIMIT, false));
        }
    }

    /** There is no Play services version to check here. */
    public static void setShouldSkipGmsCoreVersionCheck(boolean skip) {
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
