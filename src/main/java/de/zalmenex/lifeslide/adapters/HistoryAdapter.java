/*
 * Binds a list of History entries to cards in a RecyclerView. Each entry's type code picks the
 * card's colour, title, text, icon and click behaviour, and the strings in its parsed metadata
 * fill the text. The list is public and shared: the undo and restore classes in this package
 * insert entries back into it and notify the adapter, and the referral and payout click listeners
 * read it when tapped. A type 2 card also starts a HistoryCountDownTimer that rewrites its
 * description every second. The ApiClient built here is the one HistoryUndoCallback sends its
 * delete requests through.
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
import de.zalmenex.lifeslide.adapters.ObjectAdapters.History;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.core.DisplayUtils;
import http.ApiClient;

import java.util.ArrayList;

public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One client per adapter, created in the constructor. HistoryUndoCallback reaches it through
     * this field to run the delete request for a removed entry.
     */
    ApiClient api;
    /**
     * Entries in display order, so list index i is adapter position i. Other classes in this
     * package add to it directly and then call notifyItemInserted, which keeps positions in step
     * with the list.
     */
    public ArrayList<History> histories;
    /**
     * Host fragment, used for the context and string lookups. HistoryCountDownTimer also checks
     * its isAdded before each write.
     */
    Fragment fragment;

    /**
     * Keeps the caller's list object itself, not a copy. Later changes to it show after the
     * matching notify call.
     */
    public HistoryAdapter(Fragment fragment, ArrayList<History> histories) {
        this.fragment = fragment;
        this.histories = histories;
        this.api = ApiClient.create(fragment.getContext(), "https://api.service.example/");
    }

    @Override
    public final int getItemCount() {
        return this.histories.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        // viewType is ignored, so every entry uses the same layout.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Only the last card gets an 8 dp bottom margin; the others get 0, so the next card's 8 dp
        // top margin is the only gap between cards. Both branches set all four margins because a
        // recycled holder may still carry the other case's values. For example, if dpToPx returns
        // 16 for 8 dp, the last card gets 16,16,16,16 and every other card gets 16,16,16,0.
        if (position == histories.size() - 1) {
            int px8 = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) ((HistoryViewHolder) viewHolder).itemLayout.getLayoutParams();
            itemLayoutParams.setMargins(px8, px8, px8, px8);
            ((HistoryViewHolder) viewHolder).itemLayout.setLayoutParams(itemLayoutParams);
        } else {
            int px8 = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) ((HistoryViewHolder) viewHolder).itemLayout.getLayoutParams();
            itemLayoutParams.setMargins(px8, px8, px8, 0);
            ((HistoryViewHolder) viewHolder).itemLayout.setLayoutParams(itemLayoutParams);
        }

        // Each card is bound collapsed, as a recycled holder may come from an expanded card.
        ((HistoryViewHolder) viewHolder).lDescriptionView.setVisibility(View.GONE);

        // Type codes handled here are 0 to 5. Each case sets the colour bar, title, description,
        // icon, dropdown visibility and click listener, so nothing from a previously bound entry
        // is left showing.
        switch (this.histories.get(position).getType()) {
            // Referral and payout cards are the only expandable ones. Their listener captures this
            // holder and reads its position when clicked.
            case 0:
                ((HistoryViewHolder) viewHolder).decorator.setBackgroundResource(R.color.teal_500);
                ((HistoryViewHolder) viewHolder).nameView.setText(R.string.adapter_history_new_referral);
                ((HistoryViewHolder) viewHolder).descriptionView.setText(
                        fragment.getString(R.string.adapter_history_you_have_a_new_referral) +
                                histories.get(position).getParsedMetadata().get(0)
                );
                ((HistoryViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_menu_referral);
                ((HistoryViewHolder) viewHolder).dropdownView.setVisibility(View.VISIBLE);
                ((HistoryViewHolder) viewHolder).itemLayout.setOnClickListener(new ReferralClickListener(this, viewHolder));
                break;
            // metadata[0] is the card title and metadata[1] goes inside the incomes text. The
            // listener is cleared because a recycled holder may still hold a referral or payout
            // listener.
            case 3:
                ((HistoryViewHolder) viewHolder).decorator.setBackgroundResource(R.color.purple_500);
                ((HistoryViewHolder) viewHolder).nameView.setText(histories.get(position).getParsedMetadata().get(0));
                ((HistoryViewHolder) viewHolder).descriptionView.setText(
                        fragment.getString(R.string.adapter_history_incomes) + " " +
                                histories.get(position).getParsedMetadata().get(1) + " " +
                                fragment.getString(R.string.adapter_history_with_this_code)
                );
                ((HistoryViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_menu_instant_payment);
                ((HistoryViewHolder) viewHolder).dropdownView.setVisibility(View.GONE);
                ((HistoryViewHolder) viewHolder).itemLayout.setOnClickListener(null);
                break;
            // Fixed daily-challenge title; metadata[0] is the count placed between the incomes and
            // lives strings.
            case 4:
                ((HistoryViewHolder) viewHolder).decorator.setBackgroundResource(R.color.grey_500);
                ((HistoryViewHolder) viewHolder).nameView.setText(fragment.getString(R.string.header_daily_challenge));
                ((HistoryViewHolder) viewHolder).descriptionView.setText(
                        fragment.getString(R.string.adapter_history_incomes) + " " +
                                histories.get(position).getParsedMetadata().get(0) + " " +
                                fragment.getString(R.string.adapter_history_lives)
                );
                ((HistoryViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_menu_instant_payment);
                ((HistoryViewHolder) viewHolder).dropdownView.setVisibility(View.GONE);
                ((HistoryViewHolder) viewHolder).itemLayout.setOnClickListener(null);
                break;
            // Same layout as type 4 apart from the red colour and the ranking title.
            case 5:
                ((HistoryViewHolder) viewHolder).decorator.setBackgroundResource(R.color.red_500);
                ((HistoryViewHolder) viewHolder).nameView.setText(fragment.getString(R.string.header_ranking));
                ((HistoryViewHolder) viewHolder).descriptionView.setText(
                        fragment.getString(R.string.adapter_history_incomes) + " " +
                                histories.get(position).getParsedMetadata().get(0) + " " +
                                fragment.getString(R.string.adapter_history_lives)
                );
                ((HistoryViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_menu_instant_payment);
                ((HistoryViewHolder) viewHolder).dropdownView.setVisibility(View.GONE);
                ((HistoryViewHolder) viewHolder).itemLayout.setOnClickListener(null);
                break;
            // metadata[0] starts the title, metadata[1] is the income amount, and metadata[2] is a
            // whole number of seconds until the next update. The description ends with the
            // next-update label and a space, where the timer writes the time left.
            case 2:
                ((HistoryViewHolder) viewHolder).decorator.setBackgroundResource(R.color.blue_500);
                ((HistoryViewHolder) viewHolder).nameView.setText(
                        histories.get(position).getParsedMetadata().get(0) + " " +
                                fragment.getString(R.string.adapter_history_last_incomes)
                );
                ((HistoryViewHolder) viewHolder).descriptionView.setText(
                        fragment.getString(R.string.adapter_history_incomes) + " " +
                                histories.get(position).getParsedMetadata().get(1) + " " +
                                fragment.getString(R.string.adapter_history_last_day) + "\r\n" +
                                fragment.getString(R.string.adapter_history_next_update) + " "
                );
                ((HistoryViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_menu_instant_payment);
                ((HistoryViewHolder) viewHolder).dropdownView.setVisibility(View.GONE);
                ((HistoryViewHolder) viewHolder).itemLayout.setOnClickListener(null);
                // metadata[2] is read as seconds and multiplied by 1000; for example, "3600" gives
                // a 3,600,000 ms countdown. The description passed in is the text before the line
                // break. The timer checks for it to tell whether the view still shows this entry.
                // A non-numeric value makes parseLong throw NumberFormatException during the bind.
                new HistoryCountDownTimer(
                        this,
                        Long.parseLong(histories.get(position).getParsedMetadata().get(2)) * 1000,
                        ((HistoryViewHolder) viewHolder).descriptionView,
                        fragment.getString(R.string.adapter_history_incomes) + " " +
                                histories.get(position).getParsedMetadata().get(1) + " " +
                                fragment.getString(R.string.adapter_history_last_day)
                ).start();
                break;
            // metadata[0] is the payout destination, used in both the title and the text, and
            // metadata[1] is the amount, followed by the dollar string. PayoutClickListener builds
            // its longer text from the same two values.
            case 1:
                ((HistoryViewHolder) viewHolder).decorator.setBackgroundResource(R.color.orange_500);
                ((HistoryViewHolder) viewHolder).nameView.setText(
                        histories.get(position).getParsedMetadata().get(0) + " " +
                                fragment.getString(R.string.adapter_history_payout)
                );
                ((HistoryViewHolder) viewHolder).descriptionView.setText(
                        fragment.getString(R.string.adapter_history_sent) + " " +
                                histories.get(position).getParsedMetadata().get(1) + fragment.getString(R.string.adapter_history_dollar) + " " +
                                fragment.getString(R.string.adapter_history_to) + " " +
                                histories.get(position).getParsedMetadata().get(0)
                );
                ((HistoryViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_menu_instant_payment);
                ((HistoryViewHolder) viewHolder).dropdownView.setVisibility(View.VISIBLE);
                ((HistoryViewHolder) viewHolder).itemLayout.setOnClickListener(new PayoutClickListener(this, viewHolder));
                break;
        }
    }

    /**
     * Looks up the card's child views once per inflated layout. lDescriptionView's visibility acts
     * as the expanded flag that the click listeners toggle. dropdownView, descriptionView and
     * lDescriptionView are package-visible so those listeners can reach them.
     */
    static final class HistoryViewHolder extends BaseViewHolder {
        private View rootView;
        private RelativeLayout itemLayout;
        View lDescriptionView;
        TextView descriptionView;
        ImageView dropdownView;
        private TextView nameView;
        private View decorator;
        private ImageView iconView;

        public HistoryViewHolder(View v) {
            super(v);
            // onBindViewHolder casts this view's layout params to RecyclerView.LayoutParams, which
            // holds only while R.id.item is the root of the item layout.
            this.itemLayout = (RelativeLayout) v.findViewById(R.id.item);
            this.decorator = v.findViewById(R.id.decorator);
            this.nameView = (TextView) v.findViewById(R.id.name);
            this.descriptionView = (TextView) v.findViewById(R.id.description);
            this.lDescriptionView = v.findViewById(R.id.ldescription);
            this.iconView = (ImageView) v.findViewById(R.id.icon);
            this.dropdownView = (ImageView) v.findViewById(R.id.dropdown);
            this.rootView = v;
        }
    }
}
