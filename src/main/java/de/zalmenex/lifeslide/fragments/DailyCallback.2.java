package de.zalmenex.lifeslide.fragments;

import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.adapters.ObjectAdapters.Daily;
import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * Fills the reward, unlock and friend counters from the daily stats response.
 */
final class DailyCallback extends ResponseCallback {
    final LockscreenFragment2 fragment;

    DailyCallback(LockscreenFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(ApiResponse response) throws Exception {
        final Daily daily = new GsonBuilder().create().fromJson(response.body, Daily.class);
        // Skipped once the fragment is detached, since getActivity would then have nothing to post
        // to.
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    DailyCallback.this.fragment.rewardView.setText(Integer.toString(daily.getReward()));
                    // Shown as done/total: cunlocks 3 and unlocks 10 show "3/10".
                    DailyCallback.this.fragment.unlocksView.setText(Integer.toString(daily.getCunlocks()) + "/" + Integer.toString(daily.getUnlocks()));
                    DailyCallback.this.fragment.friendsView.setText(Integer.toString(daily.getCfriends()) + "/" + Integer.toString(daily.getFriends()));
                }
            });
        }
    }
}
