/*
 * Reads the active NetworkInfo from ConnectivityManager and tells whether its type is Wi-Fi.
 */
package io.presage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's active network, as the Connectivity header and the device JSON describe it.
 */
public final class NetworkUtils {

    /** Null when there is no active network. */
    public static NetworkInfo getActiveNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo network = getActiveNetwork(context);
        // False both when there is no active network and when its type is mobile or anything else.
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
