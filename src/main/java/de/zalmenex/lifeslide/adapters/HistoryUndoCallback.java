/*
 * Decides whether to delete a removed history entry on the server when its undo Snackbar is
 * dismissed. It holds the adapter, the entry and its former position so
 * OnRecordFailureRestoreCallback can put the entry back there if the delete fails.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;

import de.zalmenex.lifeslide.adapters.ObjectAdapters.History;
import http.types.ResultCode;
import http.requests.ApiRequest;
import http.requests.DeleteRequest;

public final class HistoryUndoCallback extends BaseTransientBottomBar.BaseCallback {

    final HistoryAdapter adapter;
    final History history;
    final int position;

    public HistoryUndoCallback(HistoryAdapter adapter, History history, int position) {
        this.adapter = adapter;
        this.history = history;
        this.position = position;
    }

    @Override
    public final void onDismissed(Object transientBottomBar, int event) {
        Snackbar snackbar = (Snackbar) transientBottomBar;
        // An action dismissal means the undo action was clicked, and HistoryUndoClickListener
        // reinserts the entry, so no request is sent. Timeout, manual and consecutive dismissals
        // commit the removal. Swipe and any other event send nothing.
        switch (event) {
            case Snackbar.Callback.DISMISS_EVENT_ACTION:
                break;
            case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
            case Snackbar.Callback.DISMISS_EVENT_MANUAL:
            case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                // The entry's id goes into the path. A 200 reply needs no further step; any other
                // result restores the entry in the list.
                ApiRequest recordRequest = new DeleteRequest("/v0.5/history/" + history.getId() + "/");
                recordRequest.addCallback(200, new OnRecordSuccessCallback(this));
                recordRequest.addCallback(ResultCode.OTHERWISE, new OnRecordFailureRestoreCallback(this));
                adapter.api.execute(recordRequest, false);
                break;
            case Snackbar.Callback.DISMISS_EVENT_SWIPE:
            default:
                break;
        }
        super.onDismissed(snackbar, event);
    }
}
