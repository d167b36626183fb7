/*
 * Sends a POST with no body to a given URL when run and reports the outcome to a PostCallback
 * through the supplied Handler, so the callback runs on the thread that Handler's Looper serves.
 */
package com.privinex.sdk.rest.network;

import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public final class LeadPoster implements Runnable {

     final ApiClient apiClient;
     final String url; final Handler handler; final PostCallback callback;
     /**
      * Only the ApiClient's log tag is used here; the Handler alone decides which thread the
      * callback runs on.
      */
     public LeadPoster(ApiClient apiClient, String uri, Handler handler, PostCallback callback) {
          this.apiClient = apiClient;
          this.url = uri; this.handler = handler;
          this.callback = callback;
     }

     @Override
     public final void run() {
          try {
               URL url = new URL(this.url);
               final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
               conn.setRequestMethod("POST");
               final int statusCode = conn.getResponseCode();
               Log.d(apiClient.logTag, "makePOSTLEAD"+statusCode);
               // The body is not read; success passes a placeholder Object.
               if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_CREATED)
                    handler.post(new Runnable() { @Override public final void run() { callback.onSuccess(statusCode, new Object());} });
               else handler.post(new Runnable() { @Override public final void run() { callback.onFailure(statusCode, "Failure in Connecting to Server"); } });
          } catch (Exception e) {
               e.printStackTrace();
               // An exception, including a malformed URL, reports status 0 with an empty message,
               // while a non-2xx reply carries the server's status.
               handler.post(new Runnable() { @Override public final void run() { callback.onFailure(0, ""); } });
          }
     }
}
