/*
 * Handles a 200 reply to a history delete by doing nothing, so the entry stays out of the list,
 * where it was already removed.
 */
package de.zalmenex.lifeslide.adapters;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class OnRecordSuccessCallback extends ResponseCallback {

    final HistoryUndoCallback undoCallback;

    OnRecordSuccessCallback(HistoryUndoCallback undoCallback) {
        this.undoCallback = undoCallback;
    }

    @Override
    public final void onResponse(ApiResponse apiResponse) throws Exception {
    }
}
