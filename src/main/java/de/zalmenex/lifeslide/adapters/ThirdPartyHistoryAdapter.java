/*
 * Feeds a RecyclerView from a list of ThirdPartyHistory entries, using a single row type that
 * shows each entry's provider and integer amount. While binding, it sets margins of 8 dp,
 * converted to pixels with the fragment's context, on each row's container. The last row gets a
 * margin on all four sides, while every earlier row drops the bottom margin, so neighbouring rows
 * are separated only by the next row's top margin.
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
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ThirdPartyHistory;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.core.DisplayUtils;

import java.util.ArrayList;

public final class ThirdPartyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment fragment;
    private ArrayList<ThirdPartyHistory> items;

    public ThirdPartyHistoryAdapter(Fragment fragment, ArrayList<ThirdPartyHistory> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ignores viewType, because every row uses the same layout.
        return new ThirdPartyHistoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_third_party_history, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Margins are set again on every bind, because a recycled view may previously have held
        // the last row. With 5 items, only position 4 gets the bottom margin.
        if(position == items.size() - 1) {
            int margins = DisplayUtils.dpToPx(fragment.getContext(), 8);
            ((RecyclerView.LayoutParams)((ThirdPartyHistoryHolder)vh).itemLayout.getLayoutParams()).setMargins(margins, margins, margins, margins);
            ((ThirdPartyHistoryHolder)vh).itemLayout.setLayoutParams(((ThirdPartyHistoryHolder)vh).itemLayout.getLayoutParams());
        }
        else {
            int margins = DisplayUtils.dpToPx(fragment.getContext(), 8);
            ((RecyclerView.LayoutParams)((ThirdPartyHistoryHolder)vh).itemLayout.getLayoutParams()).setMargins(margins, margins, margins, 0);
            ((ThirdPartyHistoryHolder)vh).itemLayout.setLayoutParams(((ThirdPartyHistoryHolder)vh).itemLayout.getLayoutParams());
        }
        ((ThirdPartyHistoryHolder)vh).providerView.setText(items.get(position).getProvider());
        ((ThirdPartyHistoryHolder)vh).totalView.setText(Integer.toString(items.get(position).getAmount()));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row container, the provider text and the total text once for each inflated row.
     */
    static final class ThirdPartyHistoryHolder extends BaseViewHolder {
        private RelativeLayout itemLayout;
        private TextView providerView;
        private TextView totalView;
        private View itemView;

        public ThirdPartyHistoryHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.item);
            this.providerView = (TextView)itemView.findViewById(R.id.provider);
            this.totalView = (TextView)itemView.findViewById(R.id.total);
            this.itemView = itemView;
        }
    }
}
