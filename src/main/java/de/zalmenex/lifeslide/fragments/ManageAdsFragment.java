/*
 * Lists the user's own ads in a RecyclerView and opens the publish screen from a floating button.
 * Each onResume calls loadAds(true). That first pass asks for the cached response, and whichever
 * callback answers then issues one more request with updateLive false. The loading animation is
 * stopped through the host's ResultCallbacks, so the host activity must implement that interface.
 * The ads list is handed to the adapter once and is cleared and refilled in place on the UI
 * thread.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.PublishAdActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.ManageAdsAdapter;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ManageAds;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.types.CachePolicy;
import http.types.ResultCode;

import java.util.ArrayList;
import java.util.Arrays;

public class ManageAdsFragment extends Fragment {
    /**
     * The content of the activity
     */
    private ApiClient apiClient;
    private Activity activity;
    private RecyclerView recyclerView;
    private ManageAdsAdapter adapter;
    private TextView emptyView;
    private FloatingActionButton addButton;

    /**
     * The arraylist variable for storing the ad objects
     */
    private ArrayList<ManageAds> ads = new ArrayList<>();

    /**
     * Creates the view elements
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manage_ads, container, false);
        activity = getActivity();
        apiClient = ApiClient.getInstance(getContext(), "https://api.backend.example/");
        // The adapter receives this same list object, which is why loadAds changes ads in place
        // and then notifies the adapter.
        adapter = new ManageAdsAdapter(this, ads);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        emptyView = (TextView) rootView.findViewById(R.id.empty);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PublishAdActivity.class));
            }
        });

        return rootView;
    }

    /**
     * Loads the user's ads from the server; a live update is followed by a second request
     */
    private void loadAds(final boolean updateLive) {
        ApiRequest request = new ApiRequest("/v0.5/ads/my/");
        request.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                // Parse server response
                Gson gson = new GsonBuilder().create();
                // The body must be a JSON array that Gson can map to ManageAds[]. For example,
                // "[]" gives an empty list and the empty view becomes visible.
                final ArrayList<ManageAds> list = new ArrayList<>(Arrays.asList(gson.fromJson(response.body, ManageAds[].class)));

                // Notify adapter
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Add data to adapter array
                        ads.clear();
                        // Clearing before refilling means a cached pass followed by the live pass
                        // leaves only the live result on screen.
                        for (ManageAds data : list) {
                            ads.add(data);
                        }
                        adapter.notifyDataSetChanged();

                        // Empty view
                        emptyView.setVisibility(ads.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });

                // Disable loading animation
                if (!updateLive) {
                    ((ResultCallbacks) activity).onRefresh();
                }

                // Update
                if (updateLive) { loadAds(false); }
            }
        });
        request.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) throws Exception {
                // Show toast
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast appears only for status -1, but the loading animation stops on
                        // every connection failure.
                        if (response.statusCode == -1) {
                            ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                        }
                    }
                });

                // Disable loading animation
                ((ResultCallbacks) activity).onRefresh();

                // Update live
                if (updateLive) { loadAds(false); }
            }
        });
        // Any other reply keeps whatever is listed, such as the ads from the cached pass, and only
        // updates the empty view and stops the animation.
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Update adapter
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty view
                        emptyView.setVisibility(ads.isEmpty() ? View.VISIBLE : View.GONE);

                        // Disable loading animation bar
                        ((ResultCallbacks) activity).onRefresh();
                    }
                });

                // Update live
                if (updateLive) { loadAds(false); }
            }
        });
        // Only the first pass reads the cache; the follow-up with false leaves cachePolicy
        // unchanged.
        if (updateLive) { request.cachePolicy = CachePolicy.CACHED; }

        apiClient.execute(request, false);
    }

    /**
     * Runs custom code after the super method
     */
    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not attached, drawer item 8 is selected on the static MainActivity
        // instance.
        if (!isAdded()) { MainActivity.instance.selectDrawerItem(8); }
        activity = getActivity();
        // Every resume starts a cached pass followed by one more request.
        loadAds(true);
    }

    /**
     * Keeps no state
     *
     * @param outState A bundle with the states
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
