/*
 * Handles the positive presence answer for MainPageFragment. On the UI thread it switches the
 * dashboard menu icon to the noticed bell and saves DATA_DASHBOARD as true.
 * PresenceRejectedCallback undoes both.
 */
package de.zalmenex.lifeslide.fragments;

import android.view.MenuItem;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * Presence answered 200: lights the bell and stores the flag for later menu rebuilds.
 */
final class PresenceCallback extends ResponseCallback {
    final MainPageFragment fragment;

    PresenceCallback(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(ApiResponse response) {
        // Without a created menu nothing happens, and the stored flag stays unchanged.
        if (fragment.menu != null) {
            // findItem returns null when the current menu has no dashboard action, and then
            // nothing happens.
            final MenuItem item = fragment.menu.findItem(R.id.action_dashboard);

            if (item != null) {
                // Menu items must be changed on the UI thread, and the response can arrive on
                // another thread.
                fragment.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        item.setIcon(R.drawable.ic_bell_noticed);

                        // The flag is written inside the Runnable, so it is saved only together
                        // with the icon change.
                        PreferenceEditors.getDataEditor(fragment.activity)
                        .putBoolean("DATA_DASHBOARD", true)
                        .commit();
                    }
                });
            }
        }
    }
}
