/*
 * onResponse does nothing, so a successful answer changes no view and no stored value.
 */
package de.zalmenex.lifeslide.fragments;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * The ads status (the device id and the chosen ad formats) was stored: the server's 200 is only an
 * acknowledgement, and nothing on the page depends on it.
 */
final class AdsStatusCallback extends ResponseCallback {
    AdsStatusCallback(MainPageFragment fragment) {
    }

    public void onResponse(ApiResponse response) {
    }
}
