/*
 * Acts as the Snackbar action: it puts a removed history entry back at its former index and
 * notifies the adapter of the insert. The index must lie within 0 to the list size, or
 * ArrayList.add throws IndexOutOfBoundsException.
 */
package de.zalmenex.lifeslide.adapters;

import android.view.View;

import de.zalmenex.lifeslide.adapters.ObjectAdapters.History;

public final class HistoryUndoClickListener implements View.OnClickListener {

    final HistoryAdapter adapter;
    final int position;
    final History history;

    public HistoryUndoClickListener(HistoryAdapter adapter, int position, History history) {
        this.adapter = adapter;
        this.position = position;
        this.history = history;
    }

    @Override
    public final void onClick(View v) {
        adapter.histories.add(position, history);
        adapter.notifyItemInserted(position);
    }
}
