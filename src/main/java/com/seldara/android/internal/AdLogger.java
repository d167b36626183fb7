package com.seldara.android.internal;

import android.util.Log;

import com.seldara.android.internal.data.CachedAd2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's log, its record of video ad events, and the one background thread its work runs on.
 */
public final class AdLogger {
    private static final String TAG = "SeldaRa";
    private static final AdLogger instance = new AdLogger();

    public static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "seldara");
        thread.setDaemon(true);
        return thread;
    });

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

    public void onVideoStart(CachedAd2 campaign) {
        Log.i(TAG, "Video started, campaign " + campaign.id);
    }

    public void onVideoComplete(CachedAd2 campaign) {
        Log.i(TAG, "Video completed, campaign " + campaign.id);
    }
}
