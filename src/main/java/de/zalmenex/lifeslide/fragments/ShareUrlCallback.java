/*
 * On a 200 answer, chooses which of two buttons is visible from the current Facebook login state.
 */
package de.zalmenex.lifeslide.fragments;

import android.view.View;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * Sharing on Facebook is offered (200): shows the share button when a Facebook login exists, the
 * Facebook login button otherwise.
 */
final class ShareUrlCallback extends ResponseCallback {
    final MainPageFragment fragment;

    ShareUrlCallback(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    public void onResponse(ApiResponse response) {
        // The login state is read once on the calling thread, and that captured value is used on
        // the UI thread.
        final boolean loggedIn = MainPageFragment.isFacebookLoggedIn();
        fragment.activity.runOnUiThread(new Runnable() {
            public void run() {
                // INVISIBLE, not GONE, keeps the hidden button's space, so the layout does not
                // shift when the buttons swap.
                fragment.shareButton.setVisibility(loggedIn ? View.VISIBLE : View.INVISIBLE);
                fragment.loginButton.setVisibility(loggedIn ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }
}
