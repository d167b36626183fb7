/*
 * The counterpart of PresenceCallback for the rejected answer: the dashboard icon goes back to the
 * plain bell and DATA_DASHBOARD is saved as false.
 */
package de.zalmenex.lifeslide.fragments;

import android.view.MenuItem;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * Presence answered 418: resets the bell and clears the stored flag.
 */
final class PresenceRejectedCallback extends ResponseCallback {
    final MainPageFragment fragment;

    PresenceRejectedCallback(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(ApiResponse response) throws Exception {
        // Without a created menu nothing happens, and the stored flag stays unchanged.
        if (fragment.menu != null) {
            // findItem returns null when the menu has no dashboard action, and then nothing
            // changes.
            final MenuItem item = fragment.menu.findItem(R.id.action_dashboard);

            if (item != null) {
                // The response can arrive on another thread, so the icon and the flag are changed
                // together on the UI thread.
                fragment.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        item.setIcon(R.drawable.ic_bell);

                        // commit writes to disk synchronously, so the UI thread waits briefly
                        // until the false flag is stored.
                        PreferenceEditors.getDataEditor(fragment.activity)
                        .putBoolean("DATA_DASHBOARD", false)
                        .commit();
                    }
                });
            }
        }
    }
}
