/*
 * Shows dashboard entries fetched from the backend in a list, with an empty-state text and a menu
 * item that opens a support e-mail. onCreateView wires the adapter to the shared dashboards list.
 * Each onResume starts a cached load, and whichever callback handles it then issues a second,
 * uncached load. Result callbacks update the list and views through runOnUiThread and tell the
 * hosting activity, which must implement ResultCallbacks, that a refresh finished.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.DashboardAdapter;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Dashboard;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.ResultCode;
import http.types.CachePolicy;
import http.requests.ApiRequest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The DashboardFragment is a class which displays the dashboard entries loaded from the backend.
 */
public final class DashboardFragment extends android.support.v4.app.Fragment {

    /**
     * All Dashboard Objects to which the adapter can access
     */
    private ArrayList<Dashboard> dashboards = new ArrayList<>();
    /**
     * Define the recyclerView element into which you want to write the Items
     */
    private RecyclerView recyclerView;
    /**
     * Define the self made Adapter (DashboardAdapter)
     */
    private DashboardAdapter adapter;
    /**
     * The TextView only displayed if there are no entries
     */
    private TextView emptyView;
    /**
     * The Activity hosting this fragment
     */
    private Activity activity;
    /**
     * The ApiClient connects the communication between the client and the server
     */
    private ApiClient apiClient;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        activity = getActivity();

        // A new client is built on every view creation; it is kept in a field because
        // loadDashboard uses it.
        this.apiClient = ApiClient.create(getContext(), "https://api.app-backend.example/");

        // The adapter holds the same list instance that the load callbacks clear and refill, so it
        // must not be replaced with a new list.
        adapter = new DashboardAdapter(this, dashboards);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        emptyView = (TextView) rootView.findViewById(R.id.empty);

        // Without this, onCreateOptionsMenu is never called and the support mail item does not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Load the Dashboard on Backend and display the elements in the Adapter
     */
    private void loadDashboard(final boolean refresh) {
        // With refresh true, the request is sent with the CACHED policy, and any outcome triggers
        // loadDashboard(false) with the request's default policy. A resume therefore shows cached
        // data first, then the result of the second request.
        ApiRequest request = new ApiRequest("/v0.5/dashboard/");
        request.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                // Parses the body as a JSON array; only an array of Dashboard objects is accepted,
                // and an empty array leaves the list empty.
                final ArrayList<Dashboard> list = new ArrayList<>(Arrays.asList(gson.fromJson(response.body, Dashboard[].class)));
                activity.runOnUiThread(new Runnable() {  // Get ready to force a RefreshView
                    @Override
                    public void run() {
                        dashboards.clear(); // Clear for refreshing
                        for (Dashboard dashboard : list) {
                            dashboards.add(dashboard);
                        }
                        // notifyDataSetChanged is used because the whole list was replaced, not
                        // single items.
                        adapter.notifyDataSetChanged(); // Refresh view
                        emptyView.setVisibility(dashboards.isEmpty() ? View.VISIBLE : View.GONE);
                        activity.setResult(Activity.RESULT_OK);
                        // The null check covers a fragment that was detached before the response
                        // arrived; the flag is written only after the second, uncached load.
                        if (!refresh && getContext() != null) {
                            PreferenceEditors.getDataEditor(getContext()).putBoolean("DATA_DASHBOARD", false).commit();
                        }
                    }
                });
                // onRefresh is called here from the callback itself, not via runOnUiThread, so it
                // can run before the posted list update.
                if (!refresh) {
                    ((ResultCallbacks) activity).onRefresh();
                }
                // Only the first, cached pass recurses, and the second passes false, so one resume
                // issues at most two requests.
                if (refresh)
                    loadDashboard(false);
            }
        });
        request.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {  // If there was a error with
            // the Internet connection
            @Override
            public void onResponse(final ApiResponse response) throws Exception {
                activity.runOnUiThread(new Runnable() {  // Get ready to force a RefreshView
                    @Override
                    public void run() {
                        // The toast appears only for status code -1; other connection failures are
                        // silent apart from onRefresh.
                        if (response.statusCode == -1) {
                            ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                        }
                    }
                });
                ((ResultCallbacks) activity).onRefresh();
                if (refresh)
                    loadDashboard(false);
            }
        });
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {  // If there was a Error
            @Override
            public void onResponse(ApiResponse response) {
                activity.runOnUiThread(new Runnable() {  // Get ready to force a RefreshView
                    @Override
                    public void run() {
                        // On any other result, the list is emptied, so the empty view becomes
                        // visible.
                        dashboards.clear(); // Clear for refreshing
                        adapter.notifyDataSetChanged(); // Refresh view
                        emptyView.setVisibility(dashboards.isEmpty() ? View.VISIBLE : View.GONE);
                        if (getContext() != null){
                            PreferenceEditors.getDataEditor(getContext()).putBoolean("DATA_DASHBOARD", false).commit();
                        }
                        ((ResultCallbacks) activity).onRefresh();
                    }
                });
                if (refresh)
                    loadDashboard(false);
            }
        });

        // The cache policy must be set before execute, since the request is handed off there.
        if (refresh)
            request.cachePolicy = CachePolicy.CACHED;
        apiClient.execute(request, false);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does not call super, so nothing is written into outState.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send_mail) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-support.example"});
            // The subject is the support string followed by the stored login user in parentheses,
            // or by the default user string if none is stored.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fragment_dashboard_support) + "(" + getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_USER", getString(R.string.fragment_dashboard_user))+")");
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.fragment_dashboard_send_mail)));
            } catch (ActivityNotFoundException ex) {
                ToastHelper.showToast(activity, R.string.fragment_dashboard_there_are_not_mailclients);
            }
        }
        // The super result is returned even when the mail item was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The callbacks read this field, so it is refreshed on every resume before the load
        // starts.
        activity = getActivity();
        loadDashboard(true);
    }
}
