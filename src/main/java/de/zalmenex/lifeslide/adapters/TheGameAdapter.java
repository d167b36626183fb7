/*
 * Lists game entries, each with an icon, a number and a bid count, colored by whether the bid
 * count is exactly one and by the selected theme. onCreateViewHolder chooses the layout from the
 * view type. getItemViewType returns 1 for every position, so every row gets a GameViewHolder, and
 * the header holder and layout are reachable only through another view type. onBindViewHolder
 * fills game holders only.
 */
package de.zalmenex.lifeslide.adapters;

import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.TheGame;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for game entries
 */
public final class TheGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the context for the theme preference and of the color resources.
     */
    private Fragment fragment;
    /**
     * Held by reference; every position in it is treated as a game entry.
     */
    private ArrayList<TheGame> games;

    /**
     * Public constructor for this TheGameAdapter object
     */
    public TheGameAdapter(Fragment fragment, ArrayList<TheGame> games) {
        this.fragment = fragment;
        this.games = games;
    }

    /**
     * Binds contents onto recycler's view
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders of any other type are left as inflated. The theme_colors preference is read on
        // every bind. With "1", a bid count of exactly 1 is teal_400; other themes use green_300;
        // any other count is red_300 under both. The same color goes to the icon filter and both
        // texts. A non-numeric preference throws here.
        if (holder instanceof GameViewHolder) {
            ((GameViewHolder) holder).iconView.setImageResource(games.get(position).getIcon());
            ((GameViewHolder) holder).numberView.setText(Integer.toString(games.get(position).getNumber()));
            ((GameViewHolder) holder).bidsView.setText(Integer.toString(games.get(position).getBids()));

            // colors depend on the selected theme
            if (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("theme_colors", "1")) == 1) {
                ((GameViewHolder) holder).iconView.setColorFilter(games.get(position).getBids() == 1 ? fragment.getResources().getColor(R.color.teal_400) : fragment.getResources().getColor(R.color.red_300), PorterDuff.Mode.SRC_IN);
                ((GameViewHolder) holder).numberView.setTextColor(games.get(position).getBids() == 1 ? fragment.getResources().getColor(R.color.teal_400) : fragment.getResources().getColor(R.color.red_300));
                ((GameViewHolder) holder).bidsView.setTextColor(games.get(position).getBids() == 1 ? fragment.getResources().getColor(R.color.teal_400) : fragment.getResources().getColor(R.color.red_300));
            } else {
                ((GameViewHolder) holder).iconView.setColorFilter(games.get(position).getBids() == 1 ? fragment.getResources().getColor(R.color.green_300) : fragment.getResources().getColor(R.color.red_300), PorterDuff.Mode.SRC_IN);
                ((GameViewHolder) holder).numberView.setTextColor(games.get(position).getBids() == 1 ? fragment.getResources().getColor(R.color.green_300) : fragment.getResources().getColor(R.color.red_300));
                ((GameViewHolder) holder).bidsView.setTextColor(games.get(position).getBids() == 1 ? fragment.getResources().getColor(R.color.green_300) : fragment.getResources().getColor(R.color.red_300));
            }
        }
    }

    /**
     * Returns the amount of theGames displayed
     */
    @Override
    public final int getItemCount() {
        // Counts every entry as a row, matching the single view type.
        return games.size();
    }

    /**
     * Returns a new view holder from a specific parent into which this theGame view will be added
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gives a game row from item_the_game; any other type falls through to the
        // header layout.
        switch (viewType) {
            case 1:
                View gameView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_the_game, parent, false);
                return new GameViewHolder(gameView);
            default:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_the_game_header, parent, false);
                return new HeaderViewHolder(headerView);
        }
    }

    /**
     * Returns the view type of every item, which is always a game entry
     */
    @Override
    public final int getItemViewType(int position) {
        // Always 1, so the default branch in onCreateViewHolder is never taken and every position
        // binds as a game entry.
        return 1;
    }

    /**
     * ViewHolder for TheGameAdapter
     */
    static final class GameViewHolder extends BaseViewHolder {
        private View rootView;
        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView numberView;
        private TextView bidsView;

        /**
         * Public constructor for this GameViewHolder object
         */
        public GameViewHolder(View view) {
            super(view);

            // Finds the row's views once; iconView, numberView and bidsView are all rewritten on
            // each bind.
            this.itemLayout = (LinearLayout) view.findViewById(R.id.item);

            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.numberView = (TextView) view.findViewById(R.id.number);
            this.bidsView = (TextView) view.findViewById(R.id.bids);

            this.rootView = view;
        }
    }

    /**
     * ViewHolder for TheGameAdapter Header Items
     */
    static final class HeaderViewHolder extends BaseViewHolder {
        private View rootView;
        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView numberView;
        private TextView bidsView;

        /**
         * Public constructor for this HeaderViewHolder object
         */
        public HeaderViewHolder(View view) {
            super(view);

            // Looks up the same ids as GameViewHolder, but in the header layout; nothing in this
            // adapter binds them.
            this.itemLayout = (LinearLayout) view.findViewById(R.id.item);

            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.numberView = (TextView) view.findViewById(R.id.number);
            this.bidsView = (TextView) view.findViewById(R.id.bids);

            this.rootView = view;
        }
    }
}
