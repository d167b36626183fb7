/*
 * Shows a ranked list that a menu item toggles between the self and refs endpoints. Each resume
 * loads the cache first: loadRanks(true) sends a request with the CACHED policy, and whichever
 * result callback fires calls loadRanks(false) once, which does not chain further. Results refill
 * the ranks list that the adapter reads, and the empty view follows its size. After each
 * successful network load, a one-item showcase is started on the placeholder view. The host
 * activity must implement ResultCallbacks and ShowcaseCallbacks, which receive refresh, title,
 * cancel and showcase notices.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Rank;
import de.zalmenex.lifeslide.adapters.RankAdapter;
import de.zalmenex.lifeslide.core.ToastHelper;
import j.a.a.a.f;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.types.CachePolicy;
import http.types.ResultCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class RankFragment extends Fragment {

    private RecyclerView recyclerView;
    private RankAdapter adapter;

    private LinearLayoutManager layoutManager;

    /**
     * Shared with the adapter and only ever cleared and refilled in place, so the adapter's
     * reference stays valid.
     */
    private ArrayList<Rank> ranks = new ArrayList<>();

    /**
     * Chooses endpoint, title, menu icon and getRankMode; false selects the self ranking.
     */
    private boolean showingReferrals;

    private ApiClient apiClient;

    private TextView emptyView;

    private f showcaseView;

    /**
     * Re-read in onResume so callbacks use the current host.
     */
    Activity activity;

    private View placeholderView;

    public RankFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);

        activity = getActivity();

        apiClient = ApiClient.getInstance(getContext(),
                "https://api.backend.example/");

        adapter = new RankAdapter(this, ranks);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        emptyView = (TextView) view.findViewById(R.id.empty);
        placeholderView = view.findViewById(R.id.placeholder);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }

    private void loadRanks(final boolean fromCache) {
        // Example: with showingReferrals false the request goes to "/v0.5/rank/self/".
        String uri = !showingReferrals ? "/v0.5/rank/self/" : "/v0.5/rank/refs/";

        ApiRequest request = new ApiRequest(uri);

        request.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // The body must be a JSON array of Rank objects; it is parsed before anything is
                // posted to the UI thread.
                Gson gson = new GsonBuilder().create();

                final ArrayList<Rank> ranksJSON = new ArrayList<>(Arrays.asList(
                        gson.fromJson(response.body, Rank[].class)));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling together on the UI thread keeps the list and
                        // notifyDataSetChanged in step.
                        ranks.clear();

                        for (Rank item : ranksJSON)
                            ranks.add(item);

                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(ranks.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });

                // Only the network pass reports onRefresh and starts the showcase; a cached
                // success does neither.
                if (!fromCache) {
                    ((ResultCallbacks) activity).onRefresh();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The showcase_mask theme attribute is resolved so tv.data holds the
                            // mask colour.
                            TypedValue tv = new TypedValue();
                            activity.getTheme().resolveAttribute(
                                    R.attr.showcase_mask,
                                    tv, true
                            );

                            ShowcaseConfig config = new ShowcaseConfig();
                            config.mDelay = 200;
                            config.mMaskColour = tv.data;

                            // The string joins a fixed prefix, the login id stored in
                            // LifeSlideLoginPreferences ("0" when none is stored) and this class's
                            // name, so it differs per stored login.
                            showcaseView = new f(activity, "jk56kfadh5asd" +
                                    getContext().getSharedPreferences("LifeSlideLoginPreferences",
                                            Context.MODE_PRIVATE)
                                            .getString("LOGIN_CREDENTIALS_ID", "0") +
                                    RankFragment.this.getClass().getName());

                            showcaseView.mConfig = config;

                            showcaseView.mOnItemShownListener = new MaterialShowcaseSequence.OnSequenceItemShownListener() {
                                @Override
                                public void onShow(MaterialShowcaseView target, int position) {
                                    try {
                                        // Looked up with getDeclaredMethod and setAccessible so it
                                        // can be invoked even when not public; any failure is
                                        // printed and the item keeps its default touch behaviour.
                                        Method setDismiss = target.getClass().getDeclaredMethod(
                                                "setDismissOnTouch", boolean.class);
                                        setDismiss.setAccessible(true);
                                        setDismiss.invoke(target, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The one item, position 0, reports the start, and its dismissal
                                    // the finish. The hosting activity must implement ShowcaseCallbacks.
                                    if (position == 0)
                                        ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                                }
                            };

                            showcaseView.f = new f.a() {
                                @Override
                                public void a(int position) {
                                    if (position == 0)
                                        ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                                }
                            };

                            // The only item, anchored on the placeholder view with the page text
                            // and a "got it" label.
                            showcaseView.addSequenceItem(placeholderView,
                                    getString(R.string.showcase_fragment_rank_page_0),
                                    getString(R.string.showcase_got_it));
                            showcaseView.start();
                        }
                    });
                }

                // A cached success hands over to exactly one network load.
                if (fromCache)
                    loadRanks(false);
            }
        });

        // Handles the CON_FAILED result code; onRefresh is reported on both passes here.
        request.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) throws Exception {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error toast appears only for status code -1.
                        if (response.statusCode == -1) {
                            ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                        }
                    }
                });

                ((ResultCallbacks) activity).onRefresh();

                if (fromCache)
                    loadRanks(false);
            }
        });

        // Any other outcome keeps the current list and only updates the empty view.
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(ranks.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });

                if (!fromCache)
                    ((ResultCallbacks) activity).onRefresh();

                if (fromCache)
                    loadRanks(false);
            }
        });

        // Only the first pass of the pair reads from cache.
        if (fromCache)
            request.cachePolicy = CachePolicy.CACHED;

        apiClient.execute(request, false);
    }

    /**
     * Returns 0 while referrals are shown and 1 for the self ranking.
     */
    public int getRankMode() {
        return showingReferrals ? 0 : 1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reports the title for the current mode each time the menu is built.
        inflater.inflate(R.menu.rank_menu, menu);
        ((ResultCallbacks) activity)
                .onResult(getString(showingReferrals ?
                        R.string.fragment_rank_comunity_manager :
                        R.string.fragment_rank_adiction_level));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // This runs on the UI thread, where runOnUiThread executes the block at once, so the flag
        // flips before loadRanks below reads it.
        if (item.getItemId() == R.id.action_rank) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showingReferrals = !showingReferrals;

                    ((ResultCallbacks) activity)
                            .onResult(getString(showingReferrals ?
                                    R.string.fragment_rank_comunity_manager :
                                    R.string.fragment_rank_adiction_level));

                    item.setIcon(showingReferrals ?
                            R.drawable.ic_menu_instant_payment : R.drawable.ic_menu_referral);
                }
            });

            ((ResultCallbacks) activity).onCancel();
            // A mode switch fetches from the network directly, skipping the cached pass.
            loadRanks(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isAdded())
            MainActivity.instance.selectDrawerItem(1);

        activity = getActivity();

        // No load starts while a showcase is active.
        if (!((ShowcaseCallbacks) activity).isShowcaseActive())
            loadRanks(true);
    }

    /**
     * Empty body without calling super, so nothing is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
