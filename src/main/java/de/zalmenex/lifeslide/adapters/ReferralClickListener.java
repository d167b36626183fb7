/*
 * Toggles a referral history card, each time it is tapped, between the one-line notice written at
 * bind time and a longer congratulation ending in the reward text. The expanded state is
 * lDescriptionView's visibility, which is flipped last so the dropdown and text steps can read the
 * state from before the tap. metadata[0] is the user string placed between the user and added-you
 * strings.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.zalmenex.lifeslide.R;

final class ReferralClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;
    final RecyclerView.ViewHolder viewHolder;

    ReferralClickListener(HistoryAdapter adapter, RecyclerView.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        // The holder's position now, as entries above it may have been removed or put back since
        // the bind. This check skips the toggle if the entry is no longer in the list.
        int position = viewHolder.getAdapterPosition();
        // The expanded text is congrats, a space, the user label, metadata[0] with no spaces
        // around it, the added-you text, a space and the reward text. The collapsed text matches
        // what onBindViewHolder writes for type 0.
        if (position >= 0 && position < adapter.histories.size() && adapter.histories.get(position) != null) {
            ((HistoryAdapter.HistoryViewHolder) viewHolder).dropdownView.setVisibility(
                    ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.getVisibility() == View.GONE ? View.INVISIBLE : View.VISIBLE
            );
            ((HistoryAdapter.HistoryViewHolder) viewHolder).descriptionView.setText(
                    ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.getVisibility() == View.GONE ? (adapter.fragment.getString(R.string.adapter_history_congrats) + " " + adapter.fragment.getString(R.string.adapter_history_user) + adapter.histories.get(position).getParsedMetadata().get(0) + adapter.fragment.getString(R.string.adapter_history_added_you_as_referral)) + " " + adapter.fragment.getString(R.string.adapter_history_reward) : (adapter.fragment.getString(R.string.adapter_history_you_have_a_new_referral) + adapter.histories.get(position).getParsedMetadata().get(0))
            );
            ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.setVisibility(
                    ((HistoryAdapter.HistoryViewHolder) viewHolder).lDescriptionView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE
            );
        }
    }
}
