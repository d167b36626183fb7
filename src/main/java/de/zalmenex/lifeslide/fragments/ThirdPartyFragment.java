/*
 * Presents a grid of third-party entries: section headers plus tappable tiles that open video,
 * offer and offer-wall screens. onCreateView sets up an API client, an adapter over the shared
 * items list and a two-column grid. onResume rebuilds items and notifies the adapter each time the
 * fragment resumes. The host activity must implement ResultCallbacks, since onPause, onResume and
 * the offer taps cast it and call onRefresh or onCancel. The offer-wall object is created on the
 * first SeldaRa tap and reused by later taps.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.privinex.sdk.ui.OffersActivity;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.ThirdPartyHistoryActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ThirdParty;
import de.zalmenex.lifeslide.adapters.ThirdPartyAdapter;
import de.zalmenex.lifeslide.network.AuthInterceptor;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.interceptors.RequestInterceptor;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;

public class ThirdPartyFragment extends Fragment {

    private RecyclerView recyclerView;
    ThirdPartyAdapter adapter;
    /**
     * Emptied and refilled on every resume; the adapter is built over this list, so changes show
     * only after notifyDataSetChanged.
     */
    ArrayList<ThirdParty> items = new ArrayList<ThirdParty>();
    private View placeholder;
    Activity activity;
    private boolean limitReached;

    private ApiClient client;

    /**
     * Left null until the first SeldaRa tap, then kept, so the player id and metadata setup runs
     * once per fragment instance.
     */
    com.seldara.android.SeldaRa offerWall;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_third_party_page, container, false);

        activity = getActivity();

        // A new client is built each time the view is inflated, and both interceptors are attached
        // before anything can use it.
        client = ApiClient.create(getContext(), "https://api.app.example/");
        client.addInterceptor(new RequestInterceptor());
        client.addInterceptor(new AuthInterceptor(getContext()));

        adapter = new ThirdPartyAdapter(this, items);

        placeholder = rootView.findViewById(R.id.placeholder);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        // The first three items span two columns
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        // With the five entries built in onResume, positions 0 to 2 (header, Videos tile, second
        // header) each fill a whole row, and positions 3 and 4 (Ascend and SeldaRa) share one row.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < 3 ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(adapter);



        // Set ShowCase to fit app theme
        TypedValue showcaseColor = new TypedValue();
        // Passing true follows attribute references, so data holds the final value the theme gives
        // showcase_mask.
        activity.getTheme().resolveAttribute(R.attr.showcase_mask, showcaseColor, true);
        final int maskColor = showcaseColor.data;
        ShowcaseConfig sv = new ShowcaseConfig();
        sv.mDelay = 200;
        sv.mMaskColour = maskColor;


        // Without this the fragment's menu callbacks below are never called.
        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.third_party_menu, menu);
        menu.findItem(R.id.action_recent);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the history screen, then still returns the superclass result rather than consuming
        // the event.
        if (item.getItemId() == R.id.action_recent) activity.startActivity(new Intent(activity, ThirdPartyHistoryActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Casting fails with ClassCastException if the host activity does not implement
     * ResultCallbacks.
     */
    @Override
    public void onPause() {
        ((ResultCallbacks)activity).onRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!isAdded()) MainActivity.instance.selectDrawerItem(5);

        // Rebuild the list on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps repeated resumes from stacking duplicate entries.
                items.clear();

                //Re-create items.
                items.add(new ThirdParty(0, getString(R.string.fragment_third_party_header_videos), null));
                // This tile only shows a toast and opens nothing.
                items.add(new ThirdParty(R.drawable.ic_third_party_videos, "Videos", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastHelper.showToast(activity, R.string.implementing_feature);
                    }
                }));

                // Header rows use a 0 drawable and a null listener, so tapping them runs no
                // action.
                items.add(new ThirdParty(0, getString(R.string.fragment_third_party_header_dashboard), null));
                // Tells the host to cancel before leaving, then opens the offers screen with the
                // stored login id, or "0" when none is saved.
                items.add(new ThirdParty(R.drawable.ic_third_party_privinex, "Ascend", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ResultCallbacks)activity).onCancel();
                        Intent i = OffersActivity.newIntent(getContext(), "PUBLISHER_ID", "ADWALL_ID",
                                getContext().getSharedPreferences("LifeSlideLoginPreferences", 0).getString("LOGIN_CREDENTIALS_ID", "0"));
                        startActivity(i);
                    }
                }));

                items.add(new ThirdParty(R.drawable.ic_third_party_seldara, "SeldaRa", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ResultCallbacks)activity).onCancel();

                        // Because setup runs only here, a login id saved after the first tap is
                        // not passed to the offer wall by this fragment instance.
                        if(offerWall == null){


                            offerWall = com.seldara.android.SeldaRa.get();

                            offerWall.setPlayerId(getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                    .getString("LOGIN_CREDENTIALS_ID", "100"));

                            //Declare metaData so we can attach it to the user
                            com.seldara.android.PlayerMetaData.Builder metaData = new com.seldara.android.PlayerMetaData.Builder();

                            metaData.setText(getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                    .getString("LOGIN_CREDENTIALS_ID", "100"));

                            // parseInt throws NumberFormatException if the stored id is not a
                            // decimal integer; the default "100" parses to 100.
                            metaData.setNumber(Integer.parseInt(getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                    .getString("LOGIN_CREDENTIALS_ID", "100")));
                            // All five custom fields receive the same login id string.
                            metaData.setCustoms(getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                    .getString("LOGIN_CREDENTIALS_ID", "100"),
                                    getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                            .getString("LOGIN_CREDENTIALS_ID", "100"),
                                    getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                            .getString("LOGIN_CREDENTIALS_ID", "100"),
                                    getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                            .getString("LOGIN_CREDENTIALS_ID", "100"),
                                    getContext().getSharedPreferences("LifeSlideLoginPreferences", 0)
                                            .getString("LOGIN_CREDENTIALS_ID", "100"));

                            //Attach MetaData to User
                            offerWall.setPlayerMetaData(metaData.build());

                        }
                        // Runs on every tap, including the first one right after setup.
                        offerWall.showOfferWall(getContext());
                    }
                }));

                // Refreshes the grid first, then lets the host run its own refresh step.
                adapter.notifyDataSetChanged();
                ((ResultCallbacks)activity).onRefresh();
            }
        });

        // Checked after the rebuild above has already run, so the toast appears over the new
        // entries.
        if(limitReached) ToastHelper.showToast(getActivity(), R.string.fragment_third_party_limit);
    }
}
