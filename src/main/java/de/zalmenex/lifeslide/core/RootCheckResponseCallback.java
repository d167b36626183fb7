/*
 * Parses the check's JSON answer and stores its root flag in the root preferences file.
 */
package de.zalmenex.lifeslide.core;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * The periodic device check answered (200) {"root": true|false}: stored as ROOT_DETECTED, which
 * keeps the lock screen from reacting while it is set.
 */
public final class RootCheckResponseCallback extends ResponseCallback {
    final FragmentActivity activity;

    public RootCheckResponseCallback(FragmentActivity activity, ApiClient apiClient) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ApiResponse response) throws Exception {
        // A body that is not JSON, or not a JSON object, throws out of onResponse, and nothing is
        // stored.
        Object root = ((Map) new org.json.simple.parser.JSONParser().parse(response.body)).get("root");
        // Boolean.TRUE.equals turns a missing key, null or any non-boolean value into false, so
        // only a literal true stores true. commit writes synchronously.
        PreferenceEditors.getRootEditor(activity).putBoolean("ROOT_DETECTED", Boolean.TRUE.equals(root)).commit();
    }
}
