/*
 * Test helpers: until polls a condition while draining the main looper, and call makes a plain
 * HTTP request and returns the reply body as text.
 */
package com.privinex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Waits for the SDK's worker threads, and calls the local server as a browser would. */
public final class Await {
    public static final String BASE = "https://api.service.example/adscend/v1/";

    private Await() {
    }

    /** Runs what was posted to the main thread until the condition holds; fails after 10 seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms; the deadline is fixed once, before the first check.
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(10)) {
            // Idling the main looper runs the callbacks posted to it, which is how results from
            // worker threads become visible under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that already holds
            // never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The body of the reply to a GET or POST, read to its end. */
    public static String call(String method, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // HttpURLConnection.getInputStream throws for error statuses such as 404, so call only
        // returns bodies of successful replies.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
