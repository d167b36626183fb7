/*
 * Lists the user's referrals from "/v0.5/my/referrals/", sorted by rounded total amount, and shows
 * their count in the toolbar title. Each resume runs a cached request, and every callback of that
 * pass chains one network request. Results refill the referrals list shared with the adapter. The
 * host must be MainActivity and implement ResultCallbacks. The menu item opens
 * ManageReferralActivity.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import de.zalmenex.lifeslide.activities.ManageReferralActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Referred;
import de.zalmenex.lifeslide.adapters.ReferredAdapter;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.types.CachePolicy;
import http.types.ResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class ReferralsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ReferredAdapter adapter;

    /**
     * Shared with the adapter and refilled in place, never replaced.
     */
    private ArrayList<Referred> referrals = new ArrayList<>();

    private ApiClient apiClient;

    /**
     * Toolbar title as it was at view creation, used as the fixed base for the count suffix.
     */
    private String title;

    private Activity activity;
    private TextView emptyView;

    public ReferralsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_referrals, container, false);

        activity = getActivity();
        apiClient = ApiClient.getInstance(getContext(),
                "https://api.backend.example/");

        adapter = new ReferredAdapter(this, referrals);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = (TextView) view.findViewById(R.id.empty);

        // Requires MainActivity as host with a toolbar title already set.
        title = ((MainActivity) activity).toolbar.getTitle().toString();

        setHasOptionsMenu(true);

        return view;
    }

    private void loadReferrals(final boolean fromCache) {
        ApiRequest request = new ApiRequest("/v0.5/my/referrals/");
        request.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                Gson gson = new GsonBuilder().create();
                final ArrayList<Referred> myreferrals =
                        new ArrayList<>(Arrays.asList(gson.fromJson(response.body, Referred[].class)));

                // Descending by rounded amount plus ramount: totals 2.4 and 5.6 round to 2 and 6,
                // compare returns 6 - 2 = 4, so the 5.6 entry comes first; equal rounded totals
                // keep server order because the sort is stable.
                Collections.sort(myreferrals, new Comparator<Referred>() {
                            @Override
                            public int compare(Referred entry1, Referred entry2) {
                                return (int)(Math.round(entry2.getAmount() + entry2.getRamount()) -
                                        Math.round(entry1.getAmount() + entry1.getRamount()));
                            }
                        }
                );

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        referrals.clear();

                        for (Referred item : myreferrals)
                            referrals.add(item);

                        // The title is rebuilt from the saved base, e.g. base "Referrals" with 3
                        // items gives "Referrals #3", so repeated loads never stack suffixes.
                        adapter.notifyDataSetChanged();

                        ((MainActivity) activity).toolbar.setTitle(
                                title
                                + " #"
                                + referrals.size());
                        emptyView.setVisibility(referrals.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });

                // Only the network pass reports a refresh on success.
                if (!fromCache) {
                    ((ResultCallbacks) activity).onRefresh();
                }

                // A cached success triggers exactly one network load.
                if (fromCache)
                    loadReferrals(false);
            }
        });

        // Toast only for status code -1; onRefresh is reported on both passes.
        request.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) throws Exception {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.statusCode == -1) {
                            ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                        }
                    }
                });

                ((ResultCallbacks) activity).onRefresh();

                if (fromCache)
                    loadReferrals(false);
            }
        });

        // Any other outcome keeps the current list and reports a refresh from the UI thread on
        // both passes.
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(referrals.isEmpty() ? View.VISIBLE : View.GONE);
                        ((ResultCallbacks) activity).onRefresh();
                    }
                });

                if (fromCache)
                    loadReferrals(false);
            }
        });

        // Only the first pass of the pair uses the cache.
        if (fromCache)
            request.cachePolicy = CachePolicy.CACHED;

        apiClient.execute(request, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.referrals_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the referral management screen; the list here reloads when this fragment resumes.
        if (item.getItemId() == R.id.action_admin_referral) {
            activity.startActivity(new Intent(activity, ManageReferralActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isAdded())
            MainActivity.instance.selectDrawerItem(6);

        activity = getActivity();

        // Every resume runs the cache pass and then one network pass.
        loadReferrals(true);
    }

    /**
     * Empty body without calling super, so nothing is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
