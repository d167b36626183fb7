package de.zalmenex.lifeslide.adapters;

import network.ApiResponse;
import network.callbacks.ResponseCallback;

/**
 * Registered for a 200 reply to the history request. The entry is already out of the list, so
 * nothing is done locally.
 */
final class OnRecordSuccessCallback extends ResponseCallback {

    final HistoryUndoCallback undoCallback;

    OnRecordSuccessCallback(HistoryUndoCallback undoCallback) {
        this.undoCallback = undoCallback;
    }

    @Override
    public final void onSuccess(ApiResponse apiResponse) throws Exception {
    }
}
