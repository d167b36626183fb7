/*
 * Static helpers that read the Android id from secure settings and the default time zone id, and
 * format key lists as one header value.
 */
package io.presage.runtime;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * The device's id for when there is no advertising id, and the device facts the request headers carry.
 */
public final class DeviceIdProvider {

    /** The device's Android id, which stays the same for this app on this device. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device's time zone id, such as "Europe/Paris". */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /** The keys as one header value, bracketed like DeviceInfo's: "[123,456]". */
    public static String joinKeys(String[] keys) {
        // {"123","456"} gives "[123,456]"; an empty array gives "[]".
        return "[" + TextUtils.join(",", keys) + "]";
    }
}
