/*
 * Fetches a JSON document with GET when run and passes its postback_url string to a PostCallback
 * via the supplied Handler. The status is checked first; then the body is read, parsed and reduced
 * to that one field before the callback is posted.
 */
package com.privinex.sdk.rest.network;

import android.os.Handler;
import android.util.Log;

import com.privinex.sdk.util.IoUtils;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;

public final class PostbackFetcher implements Runnable {

   final ApiClient apiClient;
   final String url; final Handler handler; final PostCallback callback;
   public PostbackFetcher(ApiClient apiClient, String uri, Handler handler, PostCallback callback) {
      this.apiClient = apiClient;
      this.url = uri; this.handler = handler;
      this.callback = callback;
   }

   @Override
   public final void run() {
      String text;
      try {
         URL url = new URL(this.url);
         final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         conn.setRequestMethod("GET");
         final int statusCode = conn.getResponseCode();
         Log.d(apiClient.logTag, "makeGET " + statusCode);
         if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
            text = IoUtils.readStream(conn.getInputStream());
            // A body of {"postback_url": "abc"} yields abc; non-JSON text, a non-object root or a
            // missing key throws, and the catch below reports failure with status 0.
            final String postbackUrl = JsonParser.parseString(text).getAsJsonObject().get("postback_url").getAsString();
            handler.post(
               new Runnable() {
                  @Override public final void run () {
                     callback.onSuccess(statusCode, postbackUrl);
                  }
               }
            );

         } else {
            handler.post(
                  new Runnable() { @Override public final void run () {
                     callback.onFailure(statusCode, "Failure in Connecting to Server");
                  }
                  }
            );
         }
      } catch (Exception e) {
         e.printStackTrace();
         // Status 0 with an empty message separates a thrown exception from a server reply with a
         // non-success status.
         handler.post(
            new Runnable() { @Override public final void run () {
               callback.onFailure(0, "");
            }
            }
         );
      }
   }
}
