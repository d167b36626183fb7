/*
 * Runs HTTP requests on new background threads and hands results back through a Handler bound to
 * the main Looper, so callbacks run on the UI thread. downloadBitmap fetches and decodes an image,
 * and postForm sends a POST with no body and reports the status code. The class keeps one lazily
 * created shared instance and several public static strings that any caller can read or set.
 */
package com.privinex.sdk.rest.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privinex.sdk.util.IoUtils;
import com.privinex.sdk.rest.HttpBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApiClient extends HttpBase {

    /**
     * LeadPoster and PostbackFetcher also read this tag through their ApiClient reference, so
     * their log lines share it.
     */
    String logTag = IoUtils.makeLogTag(getClass().getSimpleName());
    private static ApiClient instance;
    public static String apiHost = "api.service.example";
    public static String appId;
    public static String advertisingId;
    public static String deviceId;

    public static String sessionId;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    public final void downloadBitmap(String uri, BitmapCallback callback) {
        // The Handler is created on the calling thread but bound to the main Looper, so the posted
        // callback runs on the UI thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(
            new Runnable() {
                @Override
                public final void run() {
                    try {
                        URL url = new URL(uri);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        int responseCode = conn.getResponseCode();

                        // Only a 200 response reaches the callback; any other status, or an
                        // exception, ends the thread with no callback at all.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream in = conn.getInputStream();
                            // decodeStream returns null when the bytes are not a decodable image,
                            // and that null is passed to onBitmapLoaded unchanged.
                            final Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
                            in.close();
                            handler.post(new Runnable() { @Override public final void run() { callback.onBitmapLoaded(bmp); } });
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        ).start();
    }


    public final void postForm(String uri, PostCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public final void run() {
                try {
                    URL url = new URL(uri);
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    Log.d(logTag, "makePOST " + uri);
                    final int statusCode = conn.getResponseCode();
                    Log.d(logTag, "makePOST "+statusCode);
                    // 200 and 201 count as success; getResponseCode returns the cached code on
                    // repeat calls, so these checks do not send the request again.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK && conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
                        handler.post(new Runnable() { @Override public final void run() { callback.onFailure(statusCode, "Post back fail"); } });
                    } else {
                        // The body is read and logged, but onSuccess receives a fresh placeholder
                        // Object rather than the response text.
                        String responseString = IoUtils.readStream(conn.getInputStream());
                        Log.d(logTag, "responseString "+responseString);
                        handler.post(new Runnable() { @Override public final void run() { callback.onSuccess(statusCode, new Object()); } });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Status 0 marks a failure with no HTTP response, such as a malformed URI or a
                    // network error.
                    handler.post(new Runnable() { @Override public final void run() { callback.onFailure(0, "Failure in Connecting to Server"); } });
                }
            }
        }).start();
    }
}
