/*
 * Each get builds a new snapshot: the package name and version from the PackageManager, the screen
 * size and density from the display metrics, and the network operator's name. The device name and
 * time zone are read afresh on every getter call.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.TimeZone;

/**
 * The app and device facts sent with every call to the SDK's server.
 */
public final class DeviceInfo {
    public String packageName;
    public String packageRevision;
    public String appVersion;
    public int displayWidth;
    public int displayHeight;
    public float displayDensity;
    private String carrierName;

    private DeviceInfo() {
    }

    public static DeviceInfo get(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(info.packageName, 0);
            // versionCode is the integer build number, kept as a string; on NameNotFoundException
            // both this and appVersion stay null.
            info.packageRevision = Integer.toString(packageInfo.versionCode);
            info.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the current display metrics, so the values follow the orientation: width and
        // height swap when the device turns.
        info.displayWidth = metrics.widthPixels;
        info.displayHeight = metrics.heightPixels;
        info.displayDensity = metrics.density;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when there is no telephony service; the operator name itself may be empty, for
        // example with no SIM.
        info.carrierName = telephony != null ? telephony.getNetworkOperatorName() : null;
        return info;
    }

    public String getDeviceName() {
        // For example, manufacturer "Acme" and model "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getTimezone() {
        // An id such as "Europe/Berlin", taken from the default zone at the time of the call.
        return TimeZone.getDefault().getID();
    }

    public String getCarrierName() {
        return carrierName;
    }
}
