/*
 * Shows the user's ads as cards with a name, click and view counts, an image sized from the ad's
 * own dimensions, and an on/off switch. Toggling the switch sends a PUT to the publish endpoint
 * with status 1 or 0. A 200 reply stores the new enabled state and shows a toast; the callback
 * registered under code 0 flips the switch back. Tapping the name, counts or image opens
 * PublishAdActivity with the ad as JSON under the "ad" extra. Both response callbacks do their
 * work through runOnUiThread, because they change views and the list.
 */
package de.zalmenex.lifeslide.adapters;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.PublishAdActivity;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ManageAds;
import de.zalmenex.lifeslide.adapters.viewholders.BaseViewHolder;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.PutRequest;
import org.json.simple.JSONObject;

import java.util.ArrayList;

public final class ManageAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Ads in display order. The caller's list object is kept, and the 200 callback writes the new
     * enabled state into its entries.
     */
    ArrayList<ManageAds> ads;
    Fragment fragment;
    /**
     * Built once per adapter; every switch toggle runs its publish request through it.
     */
    ApiClient api;

    public ManageAdsAdapter(Fragment fragment, ArrayList<ManageAds> ads) {
        this.fragment = fragment;
        this.ads = ads;
        this.api = ApiClient.create(fragment.getActivity(), "https://api.service.example/");
    }

    @Override
    public final int getItemCount() {
        return this.ads.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View adView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad_card, viewGroup, false);
        return new AdViewHolder(adView);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Same margin rule as the history cards: only the last card keeps an 8 dp bottom margin.
        if (position == ads.size() - 1) {
            int px8 = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) ((AdViewHolder) viewHolder).itemLayout.getLayoutParams();
            itemLayoutParams.setMargins(px8, px8, px8, px8);
            ((AdViewHolder) viewHolder).itemLayout.setLayoutParams(itemLayoutParams);
        } else {
            int px8 = DisplayUtils.dpToPx(fragment.getContext(), 8);
            RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) ((AdViewHolder) viewHolder).itemLayout.getLayoutParams();
            itemLayoutParams.setMargins(px8, px8, px8, 0);
            ((AdViewHolder) viewHolder).itemLayout.setLayoutParams(itemLayoutParams);
        }

        ((AdViewHolder) viewHolder).nameView.setText(ads.get(position).getName());
        ((AdViewHolder) viewHolder).balanceView.setText(fragment.getString(R.string.adapter_manager_ads_clicks) + ": " + ads.get(position).getClicks() + "/" + ads.get(position).getMax() + "\n" + fragment.getString(R.string.adapter_manager_ads_views) + ": " + ads.get(position).getViews());

        // Detach the listener of a recycled view so that setting the state does not publish another ad
        ((AdViewHolder) viewHolder).statusSwitch.setOnCheckedChangeListener(null);
        ((AdViewHolder) viewHolder).statusSwitch.setChecked(ads.get(position).isEnabled());

        ((AdViewHolder) viewHolder).imageView.getLayoutParams().height = DisplayUtils.dpToPx(fragment.getActivity(), ads.get(position).getHeight());
        ((AdViewHolder) viewHolder).imageView.getLayoutParams().width = DisplayUtils.dpToPx(fragment.getActivity(), ads.get(position).getWidth());

        // The image is requested by ad id from the image host, and Glide loads it into this card's
        // image view.
        Glide.with(fragment.getContext()).load("https://images.service.example/" + ads.get(position).getId()).into(((AdViewHolder) viewHolder).imageView);

        ((AdViewHolder) viewHolder).statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                JSONObject object = new JSONObject();
                // The body is {"status":1} to publish the ad or {"status":0} to stop it.
                object.put("status", isChecked ? 1 : 0);

                // position is the index captured at bind time, so the request names the ad this
                // card showed then.
                PutRequest publishRequest = new PutRequest("/ads/publish/" + ads.get(position).getId() + "/", object.toJSONString());
                publishRequest.addCallback(200, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse apiResponse) {
                        // The ad's new state and the toast are posted to the activity's UI thread.
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                ads.get(position).setEnabled(isChecked);
                                if (isChecked) {
                                    ToastHelper.showToast(fragment.getActivity(), R.string.adapter_manager_ads_ad_enabled);
                                } else {
                                    ToastHelper.showToast(fragment.getActivity(), R.string.adapter_manager_ads_ad_disabled);
                                }
                            }
                        });
                    }
                });
                // Kept so the failure path can re-attach this same listener after reverting the
                // switch.
                final CompoundButton.OnCheckedChangeListener checkedListener = this;
                publishRequest.addCallback(0, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse apiResponse) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // Revert the switch without triggering another request
                                ((AdViewHolder) viewHolder).statusSwitch.setOnCheckedChangeListener(null);
                                ((AdViewHolder) viewHolder).statusSwitch.setChecked(!isChecked);
                                ((AdViewHolder) viewHolder).statusSwitch.setOnCheckedChangeListener(checkedListener);
                                // Runs after the switch is back on its old state and the listener
                                // is attached again, so the card and the stored ad agree.
                                ToastHelper.showToast(fragment.getActivity(), R.string.an_error_ocurred);
                            }
                        });
                    }
                });
                api.execute(publishRequest, false);
            }
        });

        View.OnClickListener adClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // position is the bind-time index, so this check skips the tap if the list has
                // shrunk below it since the bind.
                if (position < ads.size() && ads.get(position) != null) {
                    Intent intent = new Intent(fragment.getContext(), PublishAdActivity.class);
                    // A new Gson instance serializes the ad as it is now, including any enabled
                    // state the switch changed after the bind.
                    intent.putExtra("ad", new Gson().toJson(ads.get(position)));
                    fragment.startActivity(intent);
                }
            }
        };

        ((AdViewHolder) viewHolder).nameView.setOnClickListener(adClickListener);
        ((AdViewHolder) viewHolder).balanceView.setOnClickListener(adClickListener);
        ((AdViewHolder) viewHolder).imageView.setOnClickListener(adClickListener);
    }

    /**
     * Looks up the card's views once per inflated layout. itemLayout must be the item's root view
     * for the RecyclerView.LayoutParams cast in onBindViewHolder to hold.
     */
    static final class AdViewHolder extends BaseViewHolder {
        private RelativeLayout itemLayout;
        private View rootView;

        private TextView nameView;
        private TextView balanceView;
        private ImageView imageView;
        private SwitchCompat statusSwitch;

        public AdViewHolder(View v) {
            super(v);
            this.itemLayout = (RelativeLayout) v.findViewById(R.id.item);
            this.nameView = (TextView) v.findViewById(R.id.name);
            this.balanceView = (TextView) v.findViewById(R.id.balance);
            this.statusSwitch = (SwitchCompat) v.findViewById(R.id.status);
            this.imageView = (ImageView) v.findViewById(R.id.image);
            this.rootView = v;
        }
    }
}
