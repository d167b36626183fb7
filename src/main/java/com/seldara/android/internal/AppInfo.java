/*
 * Keeps the one AppInfo the process shares and fills it from the server's session on demand. get
 * makes a blocking session call through AdApiClient, copies appId and skipButton from a non-null
 * body, and marks the instance ready. Later calls return it without going to the network. A failed
 * or empty answer leaves ready false, so the next get tries again.
 */
package com.seldara.android.internal;

import android.content.Context;

import com.seldara.android.SeldaRa;
import com.seldara.android.internal.data.Session;
import com.seldara.android.internal.network.AdApiClient;
import com.seldara.android.internal.network.ApiResponse;

import java.io.IOException;

/**
 * The app's settings on the SDK's server: its id there and whether video ads may be skipped.
 * They come from the server's session, which the server finds by the app's package.
 */
public final class AppInfo {
    private static final AppInfo instance = new AppInfo();
    /**
     * Guards against re-entry. The lock is reentrant, so a nested get from the same thread during
     * the session call gets past synchronized. This flag makes it return the unready instance
     * instead of starting a second request.
     */
    private static boolean loading;

    public boolean ready;
    public int appId;
    public boolean skipButtonEnabled;

    private AppInfo() {
    }

    /**
     * Loads the session on the first call and after a failed one, so it blocks: never on the main
     * thread. The session request asks for the app info itself while it loads, and gets it not
     * ready yet.
     */
    public static synchronized AppInfo get(Context context) {
        if (!instance.ready && !loading) {
            loading = true;
            try {
                ApiResponse<Session> response = new AdApiClient(context, SeldaRa.BASE_URL)
                    .getApiService().getSession().execute().body();
                if (response != null && response.data != null) {
                    instance.appId = response.data.appId;
                    instance.skipButtonEnabled = response.data.skipButton;
                    instance.ready = true;
                }
            } catch (IOException | RuntimeException e) {
                // Failures are only logged; the caller sees ready still false, with appId and
                // skipButtonEnabled unchanged.
                AdLogger.log("Could not load the session", e);
            } finally {
                loading = false;
            }
        }
        return instance;
    }
}
