/*
 * Shows payouts in a RecyclerView, one card per payout with a colored status strip, status text,
 * amount, email and short date. The adapter keeps the fragment and the caller's list by reference.
 * onCreateViewHolder inflates item_payout into a PayoutViewHolder, and onBindViewHolder fills it
 * from the list entry at the given position. Binding also resets the margins and the click
 * listener, because holders are reused for other rows.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Payout;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.core.DisplayUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * RecyclerView Adapter for payouts
 */
public final class PayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies the context for the dp conversion and the localized status strings, so rows can
     * only be bound while the fragment is attached.
     */
    private Fragment fragment;
    /**
     * Held by reference, not copied, so binding and getItemCount see the caller's current
     * contents; the caller must notify the adapter after changing it.
     */
    private ArrayList<Payout> payouts;

    private http.ApiClient api;

    /**
     * Public constructor for this PayoutAdapter object
     */
    public PayoutAdapter(Fragment fragment, ArrayList<Payout> payouts) {
        this.fragment = fragment;
        this.payouts = payouts;
        this.api = http.ApiClient.create(fragment.getContext(), "https://api.rewards.example/");
    }

    /**
     * Binds contents onto recycler's view
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // we must adjust last item margin manually
        if (position == payouts.size() - 1) {
            // The last row gets 8dp on all four sides, so the list ends with a bottom gap. Both
            // branches set every margin because a recycled holder may have been the last row
            // before.
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            // The cast holds because onCreateViewHolder inflates against the RecyclerView as
            // parent, which gives the item RecyclerView.LayoutParams.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((PayoutViewHolder) holder).itemLayout.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            ((PayoutViewHolder) holder).itemLayout.setLayoutParams(layoutParams);
        } else {
            // Other rows get no bottom margin; the next row's 8dp top margin spaces them, so
            // neighbours sit 8dp apart rather than 16dp.
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((PayoutViewHolder) holder).itemLayout.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, 0);
            ((PayoutViewHolder) holder).itemLayout.setLayoutParams(layoutParams);
        }

        // decide item background color and status text
        switch (payouts.get(position).getState()) {
            // State codes are 0 pending (orange), 1 processed (teal) and 2 canceled (red). Any
            // other value matches no case, so the strip and status text keep whatever the holder
            // showed before.
            case 0:
                ((PayoutViewHolder) holder).decorator.setBackgroundResource(R.color.orange_500);
                ((PayoutViewHolder) holder).statusView.setText(fragment.getString(R.string.adapter_payout_pending));
                break;
            case 1:
                ((PayoutViewHolder) holder).decorator.setBackgroundResource(R.color.teal_500);
                ((PayoutViewHolder) holder).statusView.setText(fragment.getString(R.string.adapter_payout_processed));
                break;
            case 2:
                ((PayoutViewHolder) holder).decorator.setBackgroundResource(R.color.red_500);
                ((PayoutViewHolder) holder).statusView.setText(fragment.getString(R.string.adapter_payout_canceled));
                break;
        }

        ((PayoutViewHolder) holder).amountView.setText(Integer.valueOf(payouts.get(position).getAmount()).toString());
        ((PayoutViewHolder) holder).emailView.setText(payouts.get(position).getEmail());
        ((PayoutViewHolder) holder).dateView.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(payouts.get(position).getDate()));

        ((PayoutViewHolder) holder).itemLayout.setOnClickListener(null);
    }

    /**
     * Returns the amount of payouts displayed
     */
    @Override
    public final int getItemCount() {
        // Reads the live list size on every call.
        return payouts.size();
    }

    /**
     * Returns a new view holder from a specific parent into which this payout view will be added
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching; RecyclerView adds the view itself, and the parent only
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payout, parent, false);
        return new PayoutViewHolder(itemView);
    }

    /**
     * ViewHolder for PayoutAdapter
     */
    static final class PayoutViewHolder extends BaseViewHolder {
        private View rootView;
        private RelativeLayout itemLayout;
        private View decorator;
        private TextView statusView;
        private TextView amountView;
        private TextView emailView;
        private TextView dateView;

        /**
         * Public constructor for this PayoutViewHolder object
         */
        public PayoutViewHolder(View view) {
            super(view);

            // Looks up each child view once per holder, so binding avoids repeated searches.
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.item);

            this.decorator = view.findViewById(R.id.decorator);
            this.statusView = (TextView) view.findViewById(R.id.status);

            this.amountView = (TextView) view.findViewById(R.id.amount);
            this.emailView = (TextView) view.findViewById(R.id.email);
            this.dateView = (TextView) view.findViewById(R.id.date);

            this.rootView = view;
        }
    }
}
