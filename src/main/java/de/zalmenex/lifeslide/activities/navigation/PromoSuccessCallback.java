/*
 * Handles a 201 promo-code response: it shows the success toast, schedules a reload of the main
 * page on the UI thread through PromoSuccessRunnable, and hides the progress bar until that reload
 * shows it again.
 */
package de.zalmenex.lifeslide.activities.navigation;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.core.ToastHelper;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class PromoSuccessCallback extends ResponseCallback {

    final PromoCodeClickListener listener;

    PromoSuccessCallback(PromoCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(ApiResponse response) throws Exception {
        ToastHelper.showToast(listener.activity, R.string.activity_navigation_drawer_promo_ok);

        listener.activity.runOnUiThread(new PromoSuccessRunnable(this));

        listener.activity.onRefresh();
    }
}
