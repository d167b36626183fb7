/*
 * An empty onResponse, so a failed check writes nothing and shows nothing.
 */
package de.zalmenex.lifeslide.core;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * The periodic device check failed: the stored ROOT_DETECTED stays as it was, and the check comes
 * again after the next interval.
 */
public final class RootCheckErrorCallback extends ResponseCallback {

    @Override
    public void onResponse(ApiResponse response) {
    }
}
