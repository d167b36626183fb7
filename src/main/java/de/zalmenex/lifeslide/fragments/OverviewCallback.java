/*
 * Handles a successful overview response. It shows the sum of getOwn and getRefs in the animated
 * ticker, caches that total in STATUS_AVAILABLE and restarts the countdown from the server's time.
 * It then either asks the host to refresh or, when refresh is set, reloads the ad.
 */
package de.zalmenex.lifeslide.fragments;

import android.os.CountDownTimer;

import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.My;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class OverviewCallback extends ResponseCallback {
    final BubbleFragment fragment;
    final boolean refresh;

    OverviewCallback(BubbleFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    public void onResponse(ApiResponse response) {
        final My overview = new GsonBuilder().create().fromJson(response.body, My.class);

        fragment.activity.runOnUiThread(new Runnable() {
            public void run() {
                fragment.totalTicker.setAnimationDuration(1500);
                // Example: own 12 and refs 5 show "17" and store "17", which onCreateView displays
                // first next time.
                fragment.totalTicker.setText(Integer.toString(overview.getOwn() + overview.getRefs()));

                // Skipped once the fragment is detached; the ticker is still updated.
                if (fragment.getContext() != null) {
                    PreferenceEditors.getStatusEditor(fragment.getContext())
                    .putString("STATUS_AVAILABLE", Integer.toString(overview.getOwn() + overview.getRefs()))
                    .commit();
                }

                CountDownTimer timer = fragment.countdownTimer;

                // The old timer is cancelled first so only the new one writes to countdownText.
                if (timer != null) {
                    try {
                        timer.cancel();
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }

                // getTime is treated as seconds, so 90 becomes 90,000 ms. start() returns the
                // timer itself, so the field holds the running instance.
                fragment.countdownTimer = new CountdownTimer(fragment, overview.getTime() * 1000L, fragment.countdownText, "").start();
            }
        });

        // Exactly one of the two branches runs: onRefresh when refresh is false, loadAd when it is
        // true.
        if (!refresh) {
            ((ResultCallbacks) fragment.activity).onRefresh();
        }

        if (refresh) {
            fragment.loadAd();
        }
    }
}
