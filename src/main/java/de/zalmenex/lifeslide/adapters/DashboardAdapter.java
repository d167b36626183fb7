/*
 * Renders dashboard entries as cards whose title, short description, full description and
 * timestamp are parsed as HTML. Tapping a card toggles its full description and the dropdown
 * indicator, and a long press on an entry that canUpdate opens the app's Play Store page. Margins
 * are set per row so adjacent cards don't double their gap.
 */
package de.zalmenex.lifeslide.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Dashboard;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.core.DisplayUtils;

import java.util.ArrayList;

public final class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keeps the caller's list reference; the adapter never adds to or removes from it.
     */
    private ArrayList<Dashboard> items;
    android.support.v4.app.Fragment fragment;

    public DashboardAdapter(android.support.v4.app.Fragment fragment, ArrayList<Dashboard> items) {
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Caches the card's subviews once per inflated view.
     */
    static final class DashboardViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView sdescriptionView;
        private TextView descriptionView;
        private TextView timestampView;
        private ImageView dropdownView;
        private LinearLayout itemLayout;
        private View rootView;

        public DashboardViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.item);
            titleView = (TextView) view.findViewById(R.id.title);
            sdescriptionView = (TextView) view.findViewById(R.id.sdescription);
            descriptionView = (TextView) view.findViewById(R.id.description);
            timestampView = (TextView) view.findViewById(R.id.timestamp);
            dropdownView = (ImageView) view.findViewById(R.id.dropdown);
            rootView = view;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The last item also gets a bottom margin
        if( position == (items.size()-1) ) {
            // Example with three items: positions 0 and 1 get 8dp left, top and right with no
            // bottom, while position 2 also gets 8dp at the bottom, so each gap between cards is a
            // single 8dp top margin.
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ((DashboardViewHolder) holder).itemLayout.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            ((DashboardViewHolder) holder).itemLayout.setLayoutParams(params);
        } else {
            // Both branches reset all four margins because a recycled view may still carry the
            // last row's bottom margin.
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ((DashboardViewHolder) holder).itemLayout.getLayoutParams();
            params.setMargins(margin, margin, margin, 0);
            ((DashboardViewHolder) holder).itemLayout.setLayoutParams(params);
        }
        ((DashboardViewHolder) holder).titleView.setText(Html.fromHtml(items.get(position).getTitle()));
        ((DashboardViewHolder) holder).sdescriptionView.setText(Html.fromHtml(items.get(position).getSdescription()));
        ((DashboardViewHolder) holder).descriptionView.setText(Html.fromHtml(items.get(position).getDescription()));
        ((DashboardViewHolder) holder).timestampView.setText(Html.fromHtml(items.get(position).getTimestamp()));
        ((DashboardViewHolder) holder).dropdownView.setVisibility(View.VISIBLE);
        ((DashboardViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
            // Each tap flips the description between GONE and VISIBLE; the dropdown line runs
            // first so it reads the old state, turning INVISIBLE as the description opens and
            // VISIBLE as it closes.
            @Override
            public final void onClick(View v) {
                ((DashboardViewHolder) holder).dropdownView.setVisibility(((DashboardViewHolder) holder).descriptionView.getVisibility() == View.GONE ? View.INVISIBLE : View.VISIBLE);
                ((DashboardViewHolder) holder).descriptionView.setVisibility(((DashboardViewHolder) holder).descriptionView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Clearing the listener for entries that cannot update stops a recycled card from keeping
        // a previous entry's long-press action.
        if(items.get(position).canUpdate()) {
            ((DashboardViewHolder) holder).itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.zalmenex.lifeslide"));
                    fragment.startActivity(intent);
                    // Returning false leaves the long press unconsumed, so lifting the finger can
                    // still run the tap listener and toggle the description.
                    return false;
                }
            });
        } else {
            ((DashboardViewHolder) holder).itemLayout.setOnLongClickListener(null);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Inflates item_dashboard unattached, since RecyclerView adds the view to the list itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard, parent, false);
        return new DashboardViewHolder(view);
    }
}
