/*
 * Passes the Facebook share dialog's outcome to MainPageFragment. Only onSuccess acts, by calling
 * loadStatus(true).
 */
package de.zalmenex.lifeslide.fragments;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * The result of a Facebook share: a finished share reloads the counters, which then hold what the
 * share earned. A cancelled or failed share changes nothing.
 */
final class ShareResultCallback implements FacebookCallback<Sharer.Result> {
    final MainPageFragment fragment;

    ShareResultCallback(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    public void onSuccess(Sharer.Result result) {
        fragment.loadStatus(true);
    }

    public void onCancel() {
    }

    public void onError(FacebookException error) {
        // The error is only printed to standard error, and the user sees no message.
        error.printStackTrace();
    }
}
