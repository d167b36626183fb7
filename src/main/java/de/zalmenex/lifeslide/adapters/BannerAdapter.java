/*
 * Shows banner choices as RecyclerView rows, each with a name, an image sized from the banner's dp
 * width and height, a message, and a help icon. The fragment passed in drives image loading: it
 * must implement ImageLoadCallback, which decides whether the message shows and handles image
 * taps. Its activity must implement ShowcaseCallbacks to hear about the help tip. Both are reached
 * by casts, so a host lacking either interface fails with ClassCastException when a row binds or
 * the tip appears.
 */
package de.zalmenex.lifeslide.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.BannerSelection;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.callbacks.ImageLoadCallback;
import de.zalmenex.lifeslide.core.DisplayUtils;

import java.util.ArrayList;

public final class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the list reference the caller passed in, so additions through addBanner are visible to
     * that caller too.
     */
    public ArrayList<BannerSelection> banners;
    android.support.v4.app.Fragment fragment;

    public BannerAdapter(android.support.v4.app.Fragment fragment, ArrayList<BannerSelection> banners) {
        this.fragment = fragment;
        this.banners = banners;
    }

    /**
     * Looks up the row's subviews once per inflated view, so rebinding a recycled row skips
     * findViewById.
     */
    static final class BannerViewHolder extends BaseViewHolder {
        private ImageView adImage;
        private TextView bannerText;
        private TextView messageView;
        private View rootView;
        public RelativeLayout frameLayout;
        private RelativeLayout helpView;

        public BannerViewHolder(View v) {
            super(v);
            adImage = (ImageView) v.findViewById(R.id.adImage);
            bannerText = (TextView) v.findViewById(R.id.bannerText);
            messageView = (TextView) v.findViewById(R.id.message);
            frameLayout = (RelativeLayout) v.findViewById(R.id.frame_banner);
            helpView = (RelativeLayout) v.findViewById(R.id.help);
            rootView = v;
        }
    }

    /**
     * Clearing the image drawable during binding keeps a recycled row from showing a previous
     * banner's picture, and the message then shows or hides according to the fragment's readiness
     * check for this image view.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ((BannerViewHolder) viewHolder).bannerText.setText(banners.get(position).getName());
        ((BannerViewHolder) viewHolder).adImage.getLayoutParams().height = DisplayUtils.dpToPx(fragment.getActivity(), banners.get(position).getHeight());
        ((BannerViewHolder) viewHolder).adImage.getLayoutParams().width = DisplayUtils.dpToPx(fragment.getActivity(), banners.get(position).getWidth());
        ((BannerViewHolder) viewHolder).adImage.setImageDrawable(null);
        ((BannerViewHolder) viewHolder).helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v){
                // Reads the showcase_mask colour from the activity's current theme, so the overlay
                // matches whichever theme is applied.
                final TypedValue showcaseMask = new TypedValue();
                fragment.getActivity().getTheme().resolveAttribute(R.attr.showcase_mask, showcaseMask, true);
                final int showcaseMaskValue = showcaseMask.data;
                fragment.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public final void run() {
                        // Using the current time in milliseconds as the single-use id gives each
                        // tap a new id, so the library's shown-once record never blocks the tip
                        // and it appears on every tap.
                        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(fragment.getActivity())
                                .setTarget(((BannerViewHolder) viewHolder).helpView)
                                .withRectangleShape()
                                .setMaskColour(showcaseMaskValue)
                                .setDismissOnTouch(true)
                                .setDismissText(fragment.getString(R.string.showcase_got_it))
                                .setContentText(fragment.getString(R.string.showcase_adapter_publish_ad_1))
                                .singleUse(Long.toString(System.currentTimeMillis()))
                                .setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                                    // Display of the tip is reported to the activity as
                                    // completion.
                                    @Override
                                    public final void onShowcaseDisplayed() {
                                        ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseCompleted();
                                    }
                                    // A dismissal is reported to the activity as a skip.
                                    @Override
                                    public final void onShowcaseDismissed() {
                                        ((ShowcaseCallbacks) fragment.getActivity()).onShowcaseSkipped();
                                    }
                                }).show();
                    }
                });
            }
        });
        // Shows the message while the fragment reports the image as not ready, and hides it once it is.
        if (!((ImageLoadCallback) fragment).isImageReady(((BannerViewHolder) viewHolder).adImage)) {
            ((BannerViewHolder) viewHolder).messageView.setVisibility(View.VISIBLE);
        } else {
            ((BannerViewHolder) viewHolder).messageView.setVisibility(View.GONE);
        }
        ((BannerViewHolder) viewHolder).adImage.setOnClickListener(new View.OnClickListener() {
            // The position is captured at bind time, so a tap reads whatever banner sits at that
            // index then and passes its type along with this row's image and message views.
            @Override
            public final void onClick(View v){
                ((ImageLoadCallback)fragment).onImageBound(((BannerViewHolder) viewHolder).adImage, ((BannerViewHolder) viewHolder).messageView, banners.get(position).getType());
            }
        });
    }

    @Override
    public final int getItemCount() {
        return banners.size();
    }

    /**
     * Appends to the shared list; notifyDataSetChanged then rebinds every row, including the new
     * last one at index size minus one.
     */
    public final void addBanner(BannerSelection banner) {
        banners.add(banner);
        notifyItemChanged(0);
        notifyDataSetChanged();
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_selection, parent, false);
        return new BannerViewHolder(view);
    }
}
