/*
 * Handles a 406 answer to a promo-code request by showing the incompatible-code toast, then hiding
 * the progress bar through onRefresh, which posts that change to the UI thread.
 */
package de.zalmenex.lifeslide.activities.navigation;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.core.ToastHelper;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class PromoIncompatibleCallback extends ResponseCallback {

    final PromoCodeClickListener listener;

    PromoIncompatibleCallback(PromoCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(ApiResponse response) throws Exception {
        ToastHelper.showToast(listener.activity, R.string.activity_navigation_drawer_promo_incompatible);

        listener.activity.onRefresh();
    }
}
