/*
 * Runs when the delete request for a history entry does not return 200. It reinserts the entry at
 * its former index and notifies the adapter, using the adapter, entry and position held by the
 * HistoryUndoCallback.
 */
package de.zalmenex.lifeslide.adapters;

import http.ApiResponse;
import http.callbacks.ResponseCallback;

final class OnRecordFailureRestoreCallback extends ResponseCallback {
    final HistoryUndoCallback undoCallback;

    OnRecordFailureRestoreCallback(HistoryUndoCallback undoCallback) {
        this.undoCallback = undoCallback;
    }

    @Override
    public final void onResponse(ApiResponse apiResponse) throws Exception {
        undoCallback.adapter.histories.add(undoCallback.position, undoCallback.history);
        undoCallback.adapter.notifyItemInserted(undoCallback.position);
    }
}
