/*
 * Handles any promo-code response status other than 201, 409 and 406 by showing the invalid-code
 * toast, then hiding the progress bar through onRefresh, which posts to the UI thread.
 */
package de.zalmenex.lifeslide.activities.navigation;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.core.ToastHelper;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class PromoInvalidCallback extends ResponseCallback {

    final PromoCodeClickListener listener;

    PromoInvalidCallback(PromoCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(ApiResponse response) throws Exception {
        ToastHelper.showToast(listener.activity, R.string.activity_navigation_drawer_promo_invalid);

        listener.activity.onRefresh();
    }
}
