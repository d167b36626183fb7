/*
 * Shows a leaderboard in which each row has a 1-based place, an icon chosen from the entry's type
 * (0 gives the referral icon, anything else the instant payment icon), the upper-cased username, a
 * total and a colored decorator strip. The top three rows also show a tinted cup logo inside a
 * pulsing circle. Tapping that circle opens a showcase hint whose text depends on the row and on
 * the fragment's rank mode. Colors come from static tables split into one half per theme, and
 * themeIndex, read once in the constructor, picks the half. Showcase events go to the hosting
 * activity through ShowcaseCallbacks.
 */
package de.zalmenex.lifeslide.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Rank;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.fragments.RankFragment;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for RankFragment
 */
public final class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be a RankFragment for the circle hints; a failed cast there is caught and printed. Its
     * activity must implement ShowcaseCallbacks for the hint callbacks.
     */
    private Fragment fragment;
    private ArrayList<Rank> ranks;
    /**
     * Zero-based theme: the preference "1" gives 0 and "2" gives 1, selecting the first or second
     * half of each color table. A changed preference only affects adapters built afterwards.
     */
    private int themeIndex;

    /**
     * Two halves of 10 colors, one per theme, indexed as themeIndex * 10 + position. Theme "2",
     * position 2 gives index 12, amber_300. Positions 10 and up take the last color of their half.
     */
    private static final ArrayList<Integer> decoratorColors = new ArrayList<Integer>(){{
        add(R.color.gold);
        add(R.color.silver);
        add(R.color.bronze);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.yellow_400);
        add(R.color.grey_50);
        add(R.color.amber_300);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);
        add(R.color.teal_500);

    }};
    /**
     * Circle colors, three per theme, indexed as themeIndex * 3 + position for positions 0 to 2.
     * Theme "1" gives gold, silver and bronze, while theme "2" gives transparent circles.
     */
    private static final ArrayList<Integer> circleColors = new ArrayList<Integer>(){{
        add(R.color.gold);
        add(R.color.silver);
        add(R.color.bronze);
        add(R.color.transparent);
        add(R.color.transparent);
        add(R.color.transparent);
    }};
    /**
     * Cup logo colors with the same three-per-theme layout. Theme "1" uses black_cup_transparent
     * for all three, and theme "2" uses yellow_500, grey_100 and amber_400. Position 1 under theme
     * "2" therefore reads index 4, grey_100.
     */
    private static final ArrayList<Integer> logoColors = new ArrayList<Integer>(){{
        add(R.color.black_cup_transparent);
        add(R.color.black_cup_transparent);
        add(R.color.black_cup_transparent);
        add(R.color.yellow_500);
        add(R.color.grey_100);
        add(R.color.amber_400);
    }};

    /**
     * Public constructor for this RankAdapter object
     */
    public RankAdapter(Fragment fragment, ArrayList<Rank> ranks) {
        this.fragment = fragment;
        this.ranks = ranks;
        // A non-numeric preference throws NumberFormatException here, before any row is bound. A
        // number outside 1 and 2 gives table indices out of range, and the bind-time catch blocks
        // absorb the resulting exceptions.
        this.themeIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("theme_colors", "1")) - 1;
    }

    /**
     * Binds contents onto recycler's view
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // we must adjust last item margin manually
        if (position == ranks.size() - 1) {
            // The last row gets 8dp all round, and other rows drop the bottom margin so neighbours
            // sit 8dp apart. Both branches set all four margins on every bind because holders are
            // recycled.
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((RankViewHolder) holder).itemLayout.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            ((RankViewHolder) holder).itemLayout.setLayoutParams(layoutParams);
        } else {
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((RankViewHolder) holder).itemLayout.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, 0);
            ((RankViewHolder) holder).itemLayout.setLayoutParams(layoutParams);
        }

        // show rankings logo (cup)
        if (position < 3) {
            try {
                int logoColor = ContextCompat.getColor(fragment.getActivity(), logoColors.get(themeIndex * (logoColors.size() / 2) + position));
                Color.argb(64, Color.red(logoColor), Color.green(logoColor), Color.blue(logoColor));
                int circleColor = ContextCompat.getColor(fragment.getActivity(), circleColors.get(themeIndex * (circleColors.size() / 2) + position));
                // The tint keeps the circle color's RGB but sets alpha to 64 of 255, about a
                // quarter opacity; SRC_IN then paints that tint in the shape of the circle's
                // background drawable.
                int circleTint = Color.argb(64, Color.red(circleColor), Color.green(circleColor), Color.blue(circleColor));

                // color cup logo and circle
                ((RankViewHolder) holder).logoView.setColorFilter(ContextCompat.getColor(fragment.getContext(), logoColors.get(themeIndex * (logoColors.size() / 2) + position)));
                ((RankViewHolder) holder).circleLayout.getBackground().setColorFilter(circleTint, PorterDuff.Mode.SRC_IN);

                // animate circle
                Animation pulse = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.heart_pulse);
                ((RankViewHolder) holder).circleLayout.startAnimation(pulse);
            } catch (Exception ex) {
                // Any failure in coloring or animating is printed and binding continues. The logo
                // and circle are still made visible below, keeping whatever colors they had
                // before.
                ex.printStackTrace();
            }

            ((RankViewHolder) holder).logoView.setVisibility(View.VISIBLE);
            ((RankViewHolder) holder).circleLayout.setVisibility(View.VISIBLE);
        } else {
            ((RankViewHolder) holder).logoView.setVisibility(View.GONE);
            ((RankViewHolder) holder).circleLayout.setVisibility(View.GONE);
        }

        // add decorative color
        try {
            ((RankViewHolder) holder).decoratorView.setBackgroundResource(decoratorColors.get(themeIndex * (decoratorColors.size() / 2) + Math.min(position, decoratorColors.size() / 2 - 1)));
        } catch (Exception ex) {
            // If the lookup fails, the strip keeps its previous background; the text fields below
            // are still bound.
            ex.printStackTrace();
        }

        ((RankViewHolder) holder).iconView.setImageResource(ranks.get(position).getType() == 0 ? R.drawable.ic_menu_referral : R.drawable.ic_menu_instant_payment);
        ((RankViewHolder) holder).usernameView.setText(ranks.get(position).getUsername().toUpperCase());
        ((RankViewHolder) holder).totalView.setText(Integer.toString(ranks.get(position).getTotal()));
        ((RankViewHolder) holder).positionView.setText(Integer.toString(position + 1));
        ((RankViewHolder) holder).rootView.setTag("pos:" + Integer.toString(position));

        ((RankViewHolder) holder).circleLayout.setOnClickListener(new View.OnClickListener() {
            // Uses the position captured at bind time. The switch handles only positions 0 to 2,
            // which are the rows where the circle is visible.
            @Override
            public final void onClick(final View v) {
                try {
                    final TypedValue value = new TypedValue();
                    // Reads the showcase_mask attribute from the activity theme, following
                    // references, so the mask color matches the current theme.
                    fragment.getActivity().getTheme().resolveAttribute(R.attr.showcase_mask, value, true);
                    int maskColor = value.data;

                    // Each case builds the same rectangular showcase on the circle and differs
                    // only in the string resource: page 1, 2 or 3 for places 1, 2 or 3.
                    switch (position) {
                        case 0:
                            // The text is the resource split at blank lines, taking the paragraph
                            // at getRankMode(); rank mode 1 shows the second paragraph. A mode
                            // with no matching paragraph throws, and the outer catch prints it.
                            // The single-use id is the current time, so each tap gets a fresh id
                            // and the hint can appear again.
                            new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(fragment.getActivity())
                                    .setTarget(((RankViewHolder) holder).circleLayout)
                                    .withRectangleShape()
                                    .setMaskColour(maskColor)
                                    .setDismissText(fragment.getString(R.string.showcase_got_it))
                                    .setDismissOnTouch(true)
                                    .setContentText(fragment.getString(R.string.showcase_fragment_rank_page_1).split("\n\n")[((RankFragment) fragment).getRankMode()])
                                    .singleUse(Long.toString(System.currentTimeMillis()))
                                    .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                                        @Override
                                        public final void onShowcaseDisplayed() {
                                            // Display is reported to the activity as completed.
                                            // The null checks skip the callback if the fragment
                                            // has lost its activity by then.
                                            if (fragment != null && fragment.getActivity() != null) {
                                                ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseCompleted();
                                            }
                                        }

                                        @Override
                                        public final void onShowcaseDismissed() {
                                            // Dismissal is reported to the activity as skipped,
                                            // under the same null checks.
                                            if (fragment != null && fragment.getActivity() != null) {
                                                ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseSkipped();
                                            }
                                        }
                                    })
                                    .show();
                            break;
                        case 1:
                            // Second-place hint, built exactly as in case 0 but with the page 2
                            // text.
                            new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(fragment.getActivity())
                                    .setTarget(((RankViewHolder) holder).circleLayout)
                                    .withRectangleShape()
                                    .setMaskColour(maskColor)
                                    .setDismissText(fragment.getString(R.string.showcase_got_it))
                                    .setDismissOnTouch(true)
                                    .setContentText(fragment.getString(R.string.showcase_fragment_rank_page_2).split("\n\n")[((RankFragment) fragment).getRankMode()])
                                    .singleUse(Long.toString(System.currentTimeMillis()))
                                    .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                                        @Override
                                        public final void onShowcaseDisplayed() {
                                            if (fragment != null && fragment.getActivity() != null) {
                                                ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseCompleted();
                                            }
                                        }

                                        @Override
                                        public final void onShowcaseDismissed() {
                                            if (fragment != null && fragment.getActivity() != null) {
                                                ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseSkipped();
                                            }
                                        }
                                    })
                                    .show();
                            break;
                        case 2:
                            // Third-place hint, with the page 3 text.
                            new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(fragment.getActivity())
                                    .setTarget(((RankViewHolder) holder).circleLayout)
                                    .withRectangleShape()
                                    .setMaskColour(maskColor)
                                    .setDismissText(fragment.getString(R.string.showcase_got_it))
                                    .setDismissOnTouch(true)
                                    .setContentText(fragment.getString(R.string.showcase_fragment_rank_page_3).split("\n\n")[((RankFragment) fragment).getRankMode()])
                                    .singleUse(Long.toString(System.currentTimeMillis()))
                                    .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                                        @Override
                                        public final void onShowcaseDisplayed() {
                                            if (fragment != null && fragment.getActivity() != null) {
                                                ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseCompleted();
                                            }
                                        }

                                        @Override
                                        public final void onShowcaseDismissed() {
                                            if (fragment != null && fragment.getActivity() != null) {
                                                ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseSkipped();
                                            }
                                        }
                                    })
                                    .show();
                            break;
                    }
                } catch (Exception ex) {
                    // Any failure while building the hint, such as a fragment that is not a
                    // RankFragment, is printed and the tap shows nothing.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the amount of ranks displayed
     */
    @Override
    public final int getItemCount() {
        return ranks.size();
    }

    /**
     * Returns a new view holder from a specific parent into which this rank view will be added
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false);
        return new RankViewHolder(itemView);
    }

    /**
     * ViewHolder for RankAdapter
     */
    final static class RankViewHolder extends BaseViewHolder {
        private View rootView;

        private RelativeLayout itemLayout;
        private RelativeLayout circleLayout;
        private LinearLayout contentLayout;

        private View decoratorView;
        private ImageView iconView;
        private ImageView logoView;

        private TextView positionView;
        private TextView usernameView;
        private TextView totalView;

        /**
         * Public constructor for this RankViewHolder object
         */
        public RankViewHolder(final View view) {
            super(view);

            this.itemLayout = (RelativeLayout) view.findViewById(R.id.item);
            // The circle carries both the pulse animation and the click handler for the hint.
            this.circleLayout = (RelativeLayout) view.findViewById(R.id.circle);
            this.contentLayout = (LinearLayout) view.findViewById(R.id.content);

            this.decoratorView = view.findViewById(R.id.decorator);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            // Tinted from logoColors and shown only for the top three rows.
            this.logoView = (ImageView) view.findViewById(R.id.logo);

            // Shows the 1-based place, set from position + 1 on each bind.
            this.positionView = (TextView) view.findViewById(R.id.pos);
            this.usernameView = (TextView) view.findViewById(R.id.username);
            this.totalView = (TextView) view.findViewById(R.id.total);

            this.rootView = view;
        }
    }
}
