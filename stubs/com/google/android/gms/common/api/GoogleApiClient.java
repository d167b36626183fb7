/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base, not on Maven Central as a JAR): a
 * client of the device's location service. connect() succeeds on the main looper and reports onConnected to the
 * callbacks; there is nothing here that can fail or suspend the connection. The Builder's fields are those that
 * enableAutoManage sets.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleActivity;

import java.util.ArrayList;

public class GoogleApiClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ArrayList<ConnectionCallbacks> connectionCallbacks;
    private boolean connected;
    private boolean connecting;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        }
    };

    GoogleApiClient(Context context, ArrayList<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Does not block: the connection is made, and reported, once the main looper runs. */
    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            handler.post(connectTask);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        /** enableAutoManage's activity, client id and failure listener. */
        public LifecycleActivity lifecycleActivity;
        public int clientId;
        public OnConnectionFailedListener connectionFailedListener;

        private final Context context;
        private final ArrayList<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** A connection never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** The location service is the only one here. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * The auto-manage fields are left unused, and nothing checks that an API was added. The
         * library's build throws IllegalArgumentException when no API was added, and its
         * auto-managed client connects and disconnects with its activity. This one connects only
         * when connect() is called.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, new ArrayList<>(connectionCallbacks));
        }
    }
}
