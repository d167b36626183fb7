package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.HistoryAdapter;
import de.zalmenex.lifeslide.adapters.HistoryUndoCallback;
import de.zalmenex.lifeslide.adapters.HistoryUndoClickListener;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.History;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.TimedHistory;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.ResultCode;
import http.types.CachePolicy;
import http.requests.ApiRequest;

import java.util.ArrayList;

/**
 * The HistoryFragment is a class which displays the history entries loaded from the backend.
 */
public class HistoryFragment extends android.support.v4.app.Fragment {

    private RecyclerView recyclerView; // the recyclerView element

    /**
     * The Adapter is connected to the recyclerView and takes care of the value inserts
     */
    private HistoryAdapter adapter;
    /**
     * The TextView only displayed if there are no entries
     */
    private TextView emptyView;
    /**
     * The Activity hosting this fragment
     */
    private Activity activity;
    /**
     * All History Objects to which the adapter can access
     */
    private ArrayList<History> histories = new ArrayList<>();
    /**
     * The ApiClient connects the communication between the client and the server
     */
    private ApiClient apiClient;
    /**
     * Swipe Callback Configuration
     */
    private ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.RIGHT) {

        /**
         * The Swipe Action Code: removes the item and offers an undo via Snackbar
         * @param viewHolder The ViewHolder from which the Item is Swipe removed
         * @param direction The direction from witch you slide
         */
        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is read before the item is removed, so the undo listener and callback
            // capture the index the item had.
            HistoryAdapter historyAdapter = adapter;
            RecyclerView view = recyclerView;
            int position = viewHolder.getAdapterPosition();
            History history = historyAdapter.histories.get(position);
            BaseTransientBottomBar bar = Snackbar.a(view).a(new HistoryUndoClickListener(historyAdapter, position, history));
            HistoryUndoCallback undoCallback = new HistoryUndoCallback(historyAdapter, history, position);
            // bar.mCallbacks may be null here, so it is created before undoCallback is added to it.
            if (bar.mCallbacks == null) {
                bar.mCallbacks = new ArrayList<>();
            }
            bar.mCallbacks.add(undoCallback);
            ((Snackbar) bar).show();
            // Removed only after the listener and callback have captured history and position.
            historyAdapter.histories.remove(position);
            historyAdapter.notifyItemRemoved(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_page, container, false);
        activity = getActivity();
        // Each onCreateView builds a new client for the same base address.
        this.apiClient = ApiClient.create(getContext(), "https://api.app-backend.example/");
        adapter = new HistoryAdapter(this, histories);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Must follow the adapter and recyclerView setup, because the swipe handler reads both
        // fields.
        new android.support.v7.widget.helper.ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        return rootView;
    }

    /**
     * Load the History on Backend and display the elements in the Adapter
     */
    private void loadHistory(final boolean refresh) {
        // Same two-pass scheme as the dashboard: a CACHED request first, then loadHistory(false)
        // from whichever handler fires.
        ApiRequest request = new ApiRequest("/v1.0.0/history/");
        request.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                final TimedHistory timedHistory = gsonBuilder.create().fromJson(response.body, TimedHistory.class);
                activity.runOnUiThread(new Runnable() {  // Get ready to force a RefreshView
                    @Override
                    public void run() {
                        // Cleared in place; the adapter was created with this same list instance.
                        histories.clear(); // Clear for refreshing
                        for (History history : timedHistory.getItems()) {

                            if (history.getType() == 2) {  // For this type, attaches the api timestamp onto the metadata list
                                ArrayList<String> jsonMetaList = history.getParsedMetadata();
                                // The response's getTime() value is appended as a decimal string
                                // at the end of the metadata list, and the whole list is written
                                // back as JSON.
                                jsonMetaList.add(Long.toString(timedHistory.getTime()));
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                history.setMetadata(gson.toJson(jsonMetaList));
                            }
                            histories.add(history);
                        }
                        adapter.notifyDataSetChanged(); // Refresh view
                        emptyView.setVisibility(histories.isEmpty() ? View.VISIBLE : View.GONE);

                    }
                });
                // On success, onRefresh is reported only after the second pass.
                if (!refresh) {
                    ((ResultCallbacks) activity).onRefresh();
                }
                if (refresh)
                    loadHistory(false);
            }
        });
        request.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {  // If there was a error with
            // the Internet connection
            @Override
            public void onResponse(final ApiResponse response) throws Exception {
                activity.runOnUiThread(new Runnable() {  // Get ready to force a RefreshView
                    @Override
                    public void run() {
                        // The toast appears only for statusCode -1.
                        if (response.statusCode == -1) {
                            ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                        }
                    }
                });
                ((ResultCallbacks) activity).onRefresh();
                // On connection failure, onRefresh is reported on both passes.
                if (refresh)
                    loadHistory(false);
            }
        });
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {  // If there was a Error
            @Override
            public void onResponse(ApiResponse response) {
                activity.runOnUiThread(new Runnable() {  // Get ready to force a RefreshView
                    @Override
                    public void run() {
                        // On other results the current entries are kept; only the empty view is
                        // re-evaluated, and onRefresh runs on both passes.
                        emptyView.setVisibility(histories.isEmpty() ? View.VISIBLE : View.GONE);
                        ((ResultCallbacks) activity).onRefresh();
                    }
                });
                if (refresh)
                    loadHistory(false);
            }
        });

        // Only the first pass uses CACHED.
        if (refresh)
            request.cachePolicy = CachePolicy.CACHED;
        apiClient.execute(request, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not added, MainActivity.instance.selectDrawerItem(3) runs before the load
        // starts.
        if (!this.isAdded()) MainActivity.instance.selectDrawerItem(3);
        activity = getActivity();
        // The activity is re-read and a two-pass reload starts on every resume.
        loadHistory(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty body that does not call super, so no state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
