/*
 * Shows referred-user entries, one card each with an upper-cased username, a referral count, a
 * rounded total with its two rounded parts, and a decorator strip whose color is derived from the
 * row's data. onCreateViewHolder inflates item_referred into a ReferredViewHolder.
 * onBindViewHolder fills it, resets its margins for recycling, and wires the help area to a
 * showcase hint. The hint reports its display and dismissal to the hosting activity through
 * ShowcaseCallbacks.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Referred;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.core.ColorPalette;
import de.zalmenex.lifeslide.core.DisplayUtils;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for referred users
 */
public final class ReferredAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; binding and getItemCount read it directly.
     */
    private ArrayList<Referred> referred;

    /**
     * Supplies the context, the strings and the activity that shows hints; that activity must
     * implement ShowcaseCallbacks.
     */
    Fragment fragment;

    /**
     * Public constructor for this ReferredAdapter object
     */
    public ReferredAdapter(Fragment fragment, ArrayList<Referred> referred) {
        this.fragment = fragment;
        this.referred = referred;
    }

    /**
     * Binds contents onto recycler's view
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // we must adjust last item margin manually
        if (position == referred.size() - 1) {
            // The last row gets 8dp on every side, and others drop the bottom margin so neighbours
            // sit 8dp apart. Both branches set all four margins, so a recycled holder never keeps
            // the other case's bottom margin.
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((ReferredViewHolder) holder).itemLayout.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            ((ReferredViewHolder) holder).itemLayout.setLayoutParams(layoutParams);
        } else {
            int margin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((ReferredViewHolder) holder).itemLayout.getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, 0);
            ((ReferredViewHolder) holder).itemLayout.setLayoutParams(layoutParams);
        }

        // pick the decorator color from the palette by hashing total and username
        ColorPalette palette = ColorPalette.instance;
        // The seed is the rounded sum followed by the username: amount 10.4 and ramount 2.3 round
        // to 13, so user "bob" gives "13bob". The same data always hashes to the same palette
        // entry, so a row keeps its color across rebinds until its total or name changes. The
        // total text below is also the sum rounded once, so with these numbers it reads 13 while
        // the two parts read 10 and 2.
        String colorSeed = (int) Math.round(referred.get(position).getAmount() + referred.get(position).getRamount()) + referred.get(position).getUsername();
        ((ReferredViewHolder) holder).decoratorView.setBackgroundColor(palette.colors.get(Math.abs(colorSeed.hashCode()) % palette.colors.size()).intValue());

        ((ReferredViewHolder) holder).usernameView.setText(referred.get(position).getUsername().toUpperCase());
        ((ReferredViewHolder) holder).countView.setText(Integer.toString(referred.get(position).getRefs()));
        ((ReferredViewHolder) holder).totalView.setText(Integer.toString((int) Math.round(referred.get(position).getAmount() + referred.get(position).getRamount())));
        ((ReferredViewHolder) holder).userView.setText(Integer.toString((int) Math.round(referred.get(position).getAmount())));
        ((ReferredViewHolder) holder).refsView.setText(Integer.toString((int) Math.round(referred.get(position).getRamount())));

        // show a showcase hint when the help button is clicked
        ((ReferredViewHolder) holder).helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The click already runs on the UI thread, so runOnUiThread runs the block at
                // once. getActivity must be non-null when the help area is tapped.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        final TypedValue value = new TypedValue();
                        fragment.getActivity().getTheme().resolveAttribute(R.attr.showcase_mask, value, true);
                        int maskColor = value.data;

                        // The hint highlights the count view with one fixed text. A time-based
                        // single-use id gives each tap a new id, so the hint is not suppressed
                        // after its first showing.
                        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(fragment.getActivity())
                                .setTarget(((ReferredViewHolder) holder).countView)
                                .withRectangleShape()
                                .setMaskColour(maskColor)
                                .setDismissOnTouch(true)
                                .setDismissText(fragment.getString(R.string.showcase_got_it))
                                .setContentText(fragment.getString(R.string.showcase_adapter_referred_1))
                                .singleUse(Long.toString(System.currentTimeMillis()))
                                .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                                    @Override
                                    public final void onShowcaseDisplayed() {
                                        // Display counts as completed and dismissal as skipped for
                                        // the activity. Either callback is dropped silently if the
                                        // fragment is detached by then.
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
                    }
                });
            }
        });
    }

    /**
     * Returns the amount of referred displayed
     */
    @Override
    public final int getItemCount() {
        return referred.size();
    }

    /**
     * Returns a new view holder from a specific parent into which this referred view will be added
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, which gives the item the
        // RecyclerView.LayoutParams that the margin cast in onBindViewHolder relies on.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referred, parent, false);
        return new ReferredViewHolder(itemView);
    }

    /**
     * ViewHolder for Referred objects
     */
    static final class ReferredViewHolder extends BaseViewHolder {
        private View rootView;
        private RelativeLayout itemLayout;

        private View decoratorView;
        private TextView usernameView;
        private TextView totalView;
        private TextView userView;
        private TextView refsView;
        /**
         * Shows the referral count from getRefs and is the view the help hint highlights.
         */
        private TextView countView;
        private LinearLayout helpLayout;

        /**
         * Public constructor for this ReferredViewHolder object
         */
        public ReferredViewHolder(View view) {
            super(view);

            this.itemLayout = (RelativeLayout) view.findViewById(R.id.item);

            this.decoratorView = view.findViewById(R.id.decorator);
            this.usernameView = (TextView) view.findViewById(R.id.username);
            this.totalView = (TextView) view.findViewById(R.id.total);
            this.userView = (TextView) view.findViewById(R.id.user);
            this.refsView = (TextView) view.findViewById(R.id.refs);
            this.countView = (TextView) view.findViewById(R.id.count);
            // Tap target for the hint; the hint itself highlights countView, not this layout.
            this.helpLayout = (LinearLayout) view.findViewById(R.id.help);

            this.rootView = view;
        }
    }
}
