/*
 * Handles any non-200 overview response. It shows a generic error toast only when statusCode is
 * -1, asks the host to refresh, and reloads the ad when refresh is set.
 */
package de.zalmenex.lifeslide.fragments;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class ErrorCallback extends ResponseCallback {
    final BubbleFragment fragment;
    final boolean refresh;

    ErrorCallback(BubbleFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    public void onResponse(final ApiResponse response) throws Exception {
        fragment.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Other failure codes show no toast.
                if (response.statusCode == -1) {
                    ToastHelper.showToast(fragment.activity, R.string.generic_an_error_ocurred);
                }
            }
        });

        ((ResultCallbacks) fragment.activity).onRefresh();

        // With refresh, loadAd starts a new AdLoaderThread, which sends the daily and overview
        // requests again.
        if (refresh) {
            fragment.loadAd();
        }
    }
}
