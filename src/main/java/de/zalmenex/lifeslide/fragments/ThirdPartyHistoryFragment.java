/*
 * Shows the user's third-party history as a list, with the sum of all amounts in an animated
 * ticker. On resume, unless a showcase is active, loadHistory(true) sends a request that may be
 * served from cache. Whichever callback answers then calls loadHistory(false), so every resume
 * makes two loads: a quick cached one, then a normal one. Responses are parsed off the UI thread
 * and applied through runOnUiThread. The host activity must implement ResultCallbacks and
 * ShowcaseCallbacks, and tapping the help box shows a showcase around the total.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.robinhood.ticker.TickerView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ThirdPartyHistory;
import de.zalmenex.lifeslide.adapters.ThirdPartyHistoryAdapter;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.CachePolicy;
import http.types.ResultCode;
import http.requests.ApiRequest;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;
import java.util.Arrays;

public final class ThirdPartyHistoryFragment extends Fragment {
    TickerView totalView;
    private RecyclerView recyclerView;
    private ThirdPartyHistoryAdapter adapter;
    /**
     * Filled and cleared only by loadHistory callbacks; the adapter is built over this list and
     * redraws after notifyDataSetChanged.
     */
    private ArrayList<ThirdPartyHistory> items;
    private TextView emptyText;
    private ApiClient client;
    private RelativeLayout helpBox, selfBox;
    Activity activity;


    public ThirdPartyHistoryFragment() {
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_third_party_history, container, false);

        activity = getActivity();
        client = ApiClient.create(getContext(), "https://api.app.example/");

        adapter = new ThirdPartyHistoryAdapter(this, items);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        emptyText = (android.widget.TextView) rootView.findViewById(R.id.empty);
        totalView = (TickerView)rootView.findViewById(R.id.total);
        selfBox = (RelativeLayout) rootView.findViewById(R.id.self_box);

        helpBox = (RelativeLayout) rootView.findViewById(R.id.help_third_party);
        // Limits the ticker's animation alphabet to digits, which is all the total ever contains.
        totalView.setCharacterLists("0123456789");
        setHasOptionsMenu(true);

        // Set ShowCase to fit app theme
        TypedValue showcaseColor = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.showcase_mask, showcaseColor, true);
        final int maskColor = showcaseColor.data;

        helpBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The single-use id is the current time, so each tap uses a new id and the
                        // showcase can be shown again on every tap.
                        new MaterialShowcaseView.Builder(activity)
                                .setTarget(totalView)
                                .withRectangleShape()
                                .setMaskColour(maskColor)
                                .setDismissOnTouch(true)
                                .setDismissText(getString(R.string.showcase_got_it))
                                .setContentText(getString(R.string.showcase_fragment_third_party_history_page_1))
                                .singleUse(Long.toString(System.currentTimeMillis()))
                                .setListener(new IShowcaseListener() {
                                    // A displayed showcase is reported as completed, and a
                                    // dismissed one as skipped.
                                    @Override
                                    public void onShowcaseDisplayed() {
                                        ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                                    }

                                    @Override
                                    public void onShowcaseDismissed() {
                                        ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                                    }
                                })
                                .show();
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { }

    /**
     * Load history and update adapter.
     */
    private void loadHistory(final boolean fromResume) {
        ApiRequest history = new ApiRequest("/v0.5/provider/history/");

        history.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                Gson gson = new GsonBuilder().create();
                // Parses the response body as a JSON array of history entries and copies it into a
                // growable list.
                final ArrayList<ThirdPartyHistory> list = new ArrayList<>(Arrays.asList(gson.fromJson(response.body, ThirdPartyHistory[].class)));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update data
                        items.clear();
                        // Amounts are summed in an int, so a total past Integer.MAX_VALUE wraps to
                        // a negative number.
                        int sum = 0;
                        for (ThirdPartyHistory item : list) {
                            items.add(item);
                            sum = sum + item.getAmount();
                        }
                        adapter.notifyDataSetChanged();
                        // The cached pass sets the text without animation, and the later normal
                        // pass animates over 1.5 seconds.
                        totalView.setAnimationDuration(fromResume ? 0 : 1500);
                        // Setting a zero string of the same length first makes the ticker roll
                        // each digit up from 0; a sum of 1234 is shown as "0000", then "1234".
                        totalView.setText(Integer.toString(sum).replaceAll("[0-9]", "0"));
                        totalView.setText(Integer.toString(sum));
                        // An empty result shows the empty text and hides the box that holds the
                        // total; any entry does the reverse.
                        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        selfBox.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);

                        activity.setResult(Activity.RESULT_OK);
                    }
                });


                // The host's refresh runs only after the normal load, and the cached pass chains
                // into it. The recursion stops because the chained call passes false.
                if (!fromResume){((ResultCallbacks) activity).onRefresh();}
                if(fromResume)loadHistory(false);
            }
        });

        history.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) throws Exception {
                // Report connection failures.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only a status code of -1 raises the error toast; other failed
                        // connections end silently here.
                        if (response.statusCode == -1) {
                            ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                        }
                    }
                });
                ((ResultCallbacks)activity).onRefresh();
                // Unlike the success path, the host's refresh is called here after both the cached
                // and the normal attempt.
                if(fromResume)loadHistory(false);
            }
        });

        // Otherwise clear the list and show the empty placeholder.
        history.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // After clearing, isEmpty is always true, so the empty text shows and the
                        // total box hides.
                        items.clear();

                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        selfBox.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                        ((ResultCallbacks)activity).onRefresh();
                    }
                });
                // Even a cached answer in this branch leads to a second, uncached request.
                if(fromResume)loadHistory(false);
            }
        });

        // Allow cache if resuming.
        if(fromResume)history.cachePolicy = CachePolicy.CACHED;

        // Callbacks run on the client's response thread, which is why each one routes its view
        // changes through runOnUiThread.
        client.execute(history, false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Re-reads the host before the casts below and in the callbacks, which need it to
        // implement both callback interfaces.
        activity = getActivity();

        // Don't load history while the showcase is active.
        if(!((ShowcaseCallbacks)activity).isShowcaseActive()) loadHistory(true);
    }
}
