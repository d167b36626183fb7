/*
 * Handles a 409 promo-code response by showing the reuse toast, then hiding the progress bar
 * through onRefresh, which posts the change to the UI thread whatever thread this runs on.
 */
package de.zalmenex.lifeslide.activities.navigation;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.core.ToastHelper;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class PromoReuseCallback extends ResponseCallback {

    final PromoCodeClickListener listener;

    PromoReuseCallback(PromoCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(ApiResponse response) throws Exception {
        ToastHelper.showToast(listener.activity, R.string.activity_navigation_drawer_promo_reuse);

        listener.activity.onRefresh();
    }
}
