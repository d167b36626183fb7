/*
 * Feeds a RecyclerView from a list of ThirdParty entries. Positions 0 and 2 show as title-only
 * headers, and every other position shows as a clickable row with a title and icon. The type
 * chosen by getItemViewType decides which holder onCreateViewHolder inflates, and onBindViewHolder
 * then fills it according to the holder's class. A click on a row is passed to the click listener
 * stored on that list entry, so the list's order decides which entries render as headers.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ThirdParty;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;

import java.util.ArrayList;

public final class ThirdPartyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment fragment;
    /**
     * Package-visible list read on every bind and every click. The adapter keeps the caller's
     * reference, so changes to it show only once the affected rows are bound again.
     */
    ArrayList<ThirdParty> items;

    public ThirdPartyAdapter(Fragment fragment, ArrayList<ThirdParty> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates an item row. Any other value, including the 0 returned for header
        // positions, inflates a header.
        switch(viewType) {
            case 1:
                return new ThirdPartyItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_third_party, parent, false));
            default:
                return new ThirdPartyHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_third_party_header, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The holder's class, not the position, decides how to bind, which matches the choice made
        // in onCreateViewHolder.
        if(vh instanceof ThirdPartyItemHolder) {
            ThirdPartyItemHolder holder = (ThirdPartyItemHolder)vh;
            holder.nameView.setText(items.get(position).getTitle());
            holder.iconView.setImageResource(items.get(position).getIcon());
            // A new listener is set on every bind, replacing the one left from the view's previous
            // position when the row is recycled.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The position captured at bind time is checked again at click time, because
                    // the list may have shrunk or gained null entries since binding.
                    if(position < items.size())
                        if(items.get(position) != null)
                            items.get(position).getmOnClickListener().onClick(v);
                }
            });
        }
        else if(vh instanceof ThirdPartyHeaderHolder)
            ((ThirdPartyHeaderHolder)vh).titleView.setText(items.get(position).getTitle());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    // Positions 0 and 2 are section headers (view type 0), everything else is an item (view type 1)
    @Override
    public final int getItemViewType(int position) {
        // Any position other than 0 and 2, including positions past the end of the list, yields
        // item type 1.
        boolean isHeader = false;
        if(position == 0)
            isHeader = true;
        else if(position == 2)
            isHeader = true;
        if(isHeader)
            return 0;
        return 1;
    }

    /**
     * Looks up the clickable container, the title text and the icon once for each inflated row.
     */
    static final class ThirdPartyItemHolder extends BaseViewHolder {
        private RelativeLayout itemLayout;
        private TextView nameView;
        private ImageView iconView;
        private View itemView;

        public ThirdPartyItemHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.item);
            this.nameView = (TextView)itemView.findViewById(R.id.name);
            this.iconView = (ImageView)itemView.findViewById(R.id.icon);
            this.itemView = itemView;
        }
    }

    /**
     * Looks up the container and the title view once for each inflated header.
     */
    static final class ThirdPartyHeaderHolder extends BaseViewHolder {
        private RelativeLayout itemLayout;
        private TextView titleView;
        private View itemView;

        public ThirdPartyHeaderHolder(View itemView) {
            super(itemView);
            this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.item);
            this.titleView = (TextView)itemView.findViewById(R.id.title);
            this.itemView = itemView;
        }
    }
}
