/*
 * Static helpers write to android.util.Log under one tag. The instance turns campaign events into
 * retrofit calls and runs them on a single daemon thread. api must be set before any of the event
 * methods runs.
 */
package com.seldara.android.internal;

import android.util.Log;

import com.seldara.android.internal.data.Campaign;
import com.seldara.android.internal.network.AdApiClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * The SDK's log, the ad events it sends to the server, and the one background thread its work runs on.
 */
public final class AdLogger {
    private static final String TAG = "SeldaRa";
    private static final AdLogger instance = new AdLogger();

    /**
     * A single thread runs the submitted tasks in order, so events go out in the order they were
     * logged.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "seldara");
        // A daemon thread, so a pending event never keeps the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The server the events go to, through the app's context; each SDK screen sets it as it is created.
     */
    volatile AdApiClient api;

    private AdLogger() {
    }

    public static AdLogger getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public void onVideoStart(Campaign campaign) {
        Log.i(TAG, "Video started, campaign " + campaign.id);
        // The Call is created here, on the caller's thread; only its execution moves to the
        // executor.
        send(api.getApiService().trackVideoPlay(campaign.id));
    }

    public void onVideoComplete(Campaign campaign) {
        Log.i(TAG, "Video completed, campaign " + campaign.id);
        send(api.getApiService().trackVideoComplete(campaign.id));
    }

    public void onClick(Campaign campaign) {
        Log.i(TAG, "End card clicked, campaign " + campaign.id);
        send(api.getApiService().trackClick(campaign.id));
    }

    /**
     * Sends the event on the SDK's thread; a failure is only logged.
     */
    private static void send(Call<Void> event) {
        executor.submit(() -> {
            try {
                // execute blocks the SDK's thread until the reply arrives; the response itself is
                // ignored.
                event.execute();
            } catch (IOException e) {
                // Only IOException is caught. Any other exception ends the task and is held in the
                // discarded Future.
                log("Could not send an ad event", e);
            }
        });
    }
}
