/*
 * Turns the intent's extras into an HTTP request and sends it through a fresh HttpClientWrapper on
 * a new thread, with no callback. goAsync keeps the broadcast pending until the send returns.
 */
package io.presage.receiver;

import okhttp3.Headers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.presage.network.HttpClientWrapper;

/**
 * Sends the request that PendingInstallTask hands on in its ordered "presage_request" broadcast: its method, url,
 * headers ("name:value") and body, through the SDK's client, off the main thread.
 */
public final class RequestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Headers.Builder headers = new Headers.Builder();
        // Headers.Builder.add parses each "name:value" line by splitting at the first colon.
        for (String header : intent.getStringArrayExtra("headers")) {
            headers.add(header);
        }
        HttpClientWrapper client = new HttpClientWrapper(context, false);
        // goAsync lets onReceive return while keeping the broadcast alive until finish() is called
        // on the worker thread.
        PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The method extra defaults to 1 when absent; no callback is passed, so the
                // outcome is not reported back.
                client.execute(intent.getStringExtra("url"), headers.build(), intent.getIntExtra("method", 1),
                        intent.getStringExtra("body"), null, null);
                // Runs after execute returns, so the broadcast stays pending for the whole
                // request.
                result.finish();
            }
        }).start();
    }
}
