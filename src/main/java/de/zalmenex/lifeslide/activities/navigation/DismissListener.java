/*
 * Runs when the promo-code dialog closes by any means: hides the progress bar through onRefresh,
 * then clears the ApiSession state for this activity.
 */
package de.zalmenex.lifeslide.activities.navigation;

import android.content.DialogInterface;

import de.zalmenex.lifeslide.core.ApiSession;

final class DismissListener implements DialogInterface.OnDismissListener {

    final NavigationActivity activity;

    DismissListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.onRefresh();
        // Reset ApiSession
        ApiSession.clearSession(activity);
    }
}
