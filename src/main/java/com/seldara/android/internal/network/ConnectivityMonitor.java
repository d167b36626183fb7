/*
 * Reports network connection changes to listeners through one broadcast receiver per monitor, with
 * monitors obtained through SingletonHolder. The receiver is registered with the application
 * context when the first listener is added and unregistered when the last one is removed, so it
 * runs only while someone listens. isConnected queries the active network directly instead.
 */
package com.seldara.android.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldara.android.internal.SingletonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks connectivity changes and notifies the registered listeners
 */
public final class ConnectivityMonitor {
    private static final SingletonHolder<ConnectivityMonitor, Context> instances
        = new SingletonHolder<>(ConnectivityMonitor::new);
    private final List<ConnectivityListener> listeners = new ArrayList<>();
    private final ConnectivityReceiver receiver = new ConnectivityReceiver();
    private final Context context;
    private final ConnectivityManager connectivityManager;

    private ConnectivityMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ConnectivityMonitor getInstance(Context context) {
        return instances.get(context);
    }

    public final void addListener(ConnectivityListener listener) {
        // Adding the same listener twice stores it twice, and it is then notified twice per
        // change.
        if (listeners.isEmpty()) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
    }

    public final boolean isConnected() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public final void removeListener(ConnectivityListener listener) {
        // remove drops only one occurrence. The receiver is unregistered only when that empties
        // the list, and removing an unknown listener does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }

    final class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                // Replaces the broadcast's snapshot with the current state of that network type. A
                // missing extra or a null lookup counts as disconnected.
                networkInfo = connectivityManager.getNetworkInfo(networkInfo.getType());
            }
            boolean connected = networkInfo != null && networkInfo.isConnected();
            // A copy, so a listener may add or remove listeners from its callback.
            for (ConnectivityListener listener : new ArrayList<>(listeners)) {
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        }
    }

    public interface ConnectivityListener {
        void onConnected();
        void onDisconnected();
    }
}
