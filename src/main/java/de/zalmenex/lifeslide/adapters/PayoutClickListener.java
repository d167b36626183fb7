/*
 * Toggles a payout history card between its short and long text each time it is tapped. The
 * expanded flag is lDescriptionView's visibility. While it is GONE, a tap expands the card: it
 * shows the longer amount-sent text and hides the dropdown arrow as INVISIBLE, which keeps the
 * arrow's space so the layout does not shift. Otherwise the tap returns the card to the text
 * onBindViewHolder wrote. Both texts use metadata[0] as the destination and metadata[1] as the
 * amount.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.zalmenex.lifeslide.R;

final class PayoutClickListener implements View.OnClickListener {

    final HistoryAdapter adapter;
    final RecyclerView.ViewHolder viewHolder;

    PayoutClickListener(HistoryAdapter adapter, RecyclerView.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        // The holder's position now, as entries above it may have been removed or put back since
        // the bind. This check skips the toggle if the entry is no longer in the list.
        int position = viewHolder.getAdapterPosition();
        // The dropdown and text steps read lDescriptionView's visibility before the last step
        // flips it. If the flip ran earlier, both would show the opposite of the new state.
        if (position >= 0 && position < adapter.histories.size() && adapter.histories.get(position) != null) {
            ((HistoryAdapter.HistoryViewHolder) viewHolder).dropdownView.setVisibility(
                    ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.getVisibility() == View.GONE ? View.INVISIBLE : View.VISIBLE
            );
            ((HistoryAdapter.HistoryViewHolder) viewHolder).descriptionView.setText(
                    ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.getVisibility() == View.GONE ? (adapter.fragment.getString(R.string.adapter_history_amount_sended) + " " + adapter.histories.get(position).getParsedMetadata().get(1) + adapter.fragment.getString(R.string.adapter_history_dollar) + " " + adapter.fragment.getString(R.string.adapter_history_to_your_account_of) + " "  + adapter.histories.get(position).getParsedMetadata().get(0)) : (adapter.fragment.getString(R.string.adapter_history_sent) + " " + adapter.histories.get(position).getParsedMetadata().get(1) + adapter.fragment.getString(R.string.adapter_history_dollar) + " " + adapter.fragment.getString(R.string.adapter_history_to) + " " + adapter.histories.get(position).getParsedMetadata().get(0))
            );
            ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.setVisibility(
                    ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE
            );
        }
    }
}
