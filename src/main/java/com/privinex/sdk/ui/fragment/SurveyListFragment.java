/*
 * Shows available surveys in a grid for a host that must implement SurveyListInteractionListener.
 * Creating the view starts AdIdTask, which reads the advertising ID off the main thread. When the
 * task finishes, the fragment either reports to MarketResearchActivity or calls loadSurveys, which
 * sends the ID and optional parameters to SurveyAnswers; SurveyCallback then fills the shared
 * list, adapter and status views. Returning from a tapped survey fetches completed surveys,
 * announces them in toasts and reloads the list.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.sdk.R2;
import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.ui.MarketResearchActivity;
import com.privinex.sdk.ui.SdkWrapper;
import com.privinex.sdk.ui.SurveyListInteractionListener;
import com.privinex.sdk.ui.SurveyView;
import com.privinex.sdk.util.CompletedSurveysCallback;
import com.privinex.sdk.util.IoUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * the fragment showing the market research offers
 *
 * @see MarketResearchActivity
 * @see SurveyListInteractionListener
 */
public class SurveyListFragment extends Fragment {
    /**
     * interface variable for the listening host activity
     */
    protected SurveyListInteractionListener interactionListener;

    /**
     * When it equals "1", ignoring case, the fragment does not fetch surveys itself once the ID
     * loads but hands over to its MarketResearchActivity host.
     */
    public String marketResearchFlag;

    /**
     * Request code for survey pages opened from the grid; onActivityResult acts only on this code.
     */
    int REQUEST_CODE_SURVEY_AND_POE = 1;

    private String adId;
    private AdIdTask adIdTask;
    private Hashtable<String, String> optionalParams = new Hashtable<>();
    ArrayList<Survey> surveys;
    /**
     * True from the start of loadSurveys until SurveyCallback answers; survey taps are ignored
     * meanwhile.
     */
    boolean loading;

    ProgressBar progressBar;
    TextView failedText;
    Button retryButton;
    ImageView whoopsImage;
    TextView notAvailableText;
    SurveyAdapter adapter;

    private final String tag = IoUtils.makeLogTag(getClass().getSimpleName());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // check that the activity hosting this fragment implemented the interaction listener
        if (context instanceof SurveyListInteractionListener) {
            this.interactionListener = (SurveyListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SurveyListInteractionListener");
        }
    }

    /**
     * Cancelling with interruption stops the ID lookup where it can, and AsyncTask then skips
     * onPostExecute, so no fetch starts for a detached fragment; adIdTask is created in
     * onCreateView, which must have run first.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.interactionListener = null;
        adIdTask.cancel(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View view = inflater.inflate(R2.layout.adscend_fragment_survey_list, parent, false);

        GridView gridView = (GridView) view.findViewById(R2.id.adscend_fragment_survey_list_collectionview);
        notAvailableText = (TextView) view.findViewById(R2.id.adscend_fragment_survey_list_not_available);
        progressBar = (ProgressBar) view.findViewById(R2.id.adscend_fragment_survey_list_progressbar);
        retryButton = (Button) view.findViewById(R2.id.adscend_fragment_survey_list_retrybtn);
        failedText = (TextView) view.findViewById(R2.id.adscend_fragment_survey_list_failed);
        whoopsImage = (ImageView) view.findViewById(R2.id.adscend_fragment_survey_list_whoops);

        ViewGroup logoRoot = (ViewGroup) view.findViewById(R2.id.adscend_logo_root);
        logoRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://adnetwork.example/publishers")));
            }
        });

        // A new list each time the view is made; the adapter wraps this same list, so
        // SurveyCallback's additions appear once it notifies the adapter.
        this.surveys = new ArrayList<>();
        this.adapter = new SurveyAdapter(getContext(), surveys);
        gridView.setAdapter(adapter);

        // Surveys are fetched only after this task finishes, because loadSurveys needs adId to be
        // set.
        this.adIdTask = new AdIdTask();
        this.adIdTask.execute();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSurveys();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        if (getArguments() != null) {
            String optionalParamsString = getArguments().getString("request_optional_params");
            if (optionalParamsString != null) {
                Gson gson = new Gson();
                // The optional parameters arrive as a JSON object in the arguments; Gson fills a
                // raw Hashtable from it, so each value has whatever type Gson chose for it.
                optionalParams = gson.fromJson(optionalParamsString, Hashtable.class);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result for this request code, whatever its result code, triggers the
        // completed-survey check using the static IDs on SurveyAnswers.
        if (requestCode == REQUEST_CODE_SURVEY_AND_POE) {
            SdkWrapper.getCompletedSurveys(this.getContext(), SurveyAnswers.publisherId, SurveyAnswers.adwallId, SurveyAnswers.subId,
                    new CompletedSurveysCallback() {
                        @Override
                        public void onSuccess(ArrayList<Map<String, String>> completedSurveys) {
                            Iterator<Map.Entry<String, String>> it;
                            for (Map<String, String> map : completedSurveys) {
                                it = map.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = it.next();
                                    // Each key/value pair in every returned map gets its own short
                                    // toast, e.g. a map with two entries shows two toasts in turn.
                                    Toast.makeText(getContext(), pair.getKey()
                                            + " has been completed with currency " + pair.getValue(), Toast.LENGTH_SHORT).show();
                                    it.remove();
                                }
                            }

                            // The list is emptied before loadSurveys because SurveyCallback
                            // appends; otherwise each survey would show twice.
                            surveys.clear();
                            adapter.notifyDataSetChanged();
                            loadSurveys();
                        }

                        @Override
                        public void onFailure() {
                            Log.d("PriviNexWrapper", "getCompletedSurveys onFailure()");
                        }
                    });
        }
    }

    /**
     * Needs adId set by AdIdTask and the views bound in onCreateView; an empty ID, the fallback
     * when the lookup fails, leaves out the device key.
     */
    private void loadSurveys() {
        this.loading = true;

        Hashtable<String, String> params = new Hashtable<>();
        if (adId.length() > 0) {
            params.put("device", adId);
        }
        // Optional parameters are added after the device entry, so a "device" key among them
        // replaces the advertising ID.
        params.putAll(optionalParams);

        // Shows the spinner and hides the failure controls, so a retry starts from a clean screen.
        this.progressBar.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.GONE);
        this.failedText.setVisibility(View.GONE);
        this.whoopsImage.setVisibility(View.GONE);

        SurveyAnswers.getInstance().fetchSurveys(getContext(), SurveyAnswers.publisherId, SurveyAnswers.profileId, SurveyAnswers.subId, params,
                new SurveyCallback(this));
    }

    /**
     * AsyncTask to load the device's Google Play Services Ad ID,
     * falling back to an empty string if it cannot be retrieved
     */
    final class AdIdTask extends AsyncTask {
        private AdIdTask() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchAdId();
        }

        /**
         * Runs on the background thread and writes adId directly; any exception, including
         * unavailable services, leaves an empty string instead.
         */
        private String fetchAdId() {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SurveyListFragment.this.getContext());
                adId = adInfo.getId();
            } catch (Exception e) {
                Log.d(tag, "Could not retrieve Google Services AdID");
                adId = "";
            }
            return adId;
        }

        @Override
        protected void onPostExecute(Object s) {
            // A flag of "1" requires the host to be a MarketResearchActivity, since it is cast to
            // one here.
            if (marketResearchFlag != null && marketResearchFlag.equalsIgnoreCase("1")) {
                MarketResearchActivity parent = (MarketResearchActivity) SurveyListFragment.this.getActivity();
                parent.onAdvertisingIdLoaded();
            } else if (!isCancelled()) {
                loadSurveys();
            }
        }
    }

    final class SurveyAdapter extends ArrayAdapter<Survey> {
        public SurveyAdapter(Context context, ArrayList<Survey> surveys) {
            // Layout resource 0 is passed because getView inflates each row itself.
            super(context, 0, surveys);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows handed back by the grid are reused, with only the model and click listener
            // rebound.
            SurveyView surveyView = (SurveyView) convertView;
            if (surveyView == null) {
                surveyView = (SurveyView) LayoutInflater.from(getContext()).inflate(R2.layout.adscend_surveys_list_item, null);
            }

            // setup survey model
            surveyView.setModel(getItem(position));

            // open the survey's click URL unless surveys are being loaded
            surveyView.clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during a fetch are ignored, since the list may be cleared and refilled
                    // meanwhile.
                    if (loading) return;
                    Survey model = SurveyAdapter.this.getItem(position);
                    Log.d("clicked url: ", model.clickURL);
                    // Opened for a result so that returning from the survey page runs the
                    // completed-survey check in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(model.clickURL)), REQUEST_CODE_SURVEY_AND_POE);
                }
            });

            return surveyView;
        }
    }
}
