/*
 * Applies the result of a survey fetch to SurveyListFragment by writing straight into its
 * package-private fields and views, so it needs that fragment's view to exist. Both outcomes clear
 * loading and hide the progress bar; failure also shows the retry controls.
 */
package com.privinex.sdk.ui.fragment;

import android.view.View;

import com.privinex.sdk.rest.callback.ResponseCallback;
import com.privinex.sdk.rest.model.Survey;

import java.net.HttpURLConnection;
import java.util.List;

final class SurveyCallback implements ResponseCallback {
    final SurveyListFragment fragment;

    SurveyCallback(SurveyListFragment surveyListFragment) {
        this.fragment = surveyListFragment;
    }

    @Override
    public final void onSuccess(int statusCode, Object object) {
        // A 404 arrives as success but means no surveys; the host is told through
        // onSurveysNotFound and the list is left as it was.
        if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            this.fragment.loading = false;
            if (this.fragment.interactionListener != null) {
                this.fragment.interactionListener.onSurveysNotFound();
            }
        } else {
            // The payload is taken as a list of Survey and appended to the adapter's backing list,
            // so callers clear that list first when reloading.
            List<Survey> surveys = (List) object;
            this.fragment.surveys.addAll(surveys);
            this.fragment.adapter.notifyDataSetChanged();
            if (this.fragment.surveys.size() == 0) {
                this.fragment.notAvailableText.setVisibility(View.VISIBLE);
            } else {
                this.fragment.notAvailableText.setVisibility(View.GONE);
                if (this.fragment.getActivity() != null) {
                    this.fragment.getActivity().setTitle("Choose From Available Surveys");
                }
            }
        }

        this.fragment.loading = false;
        this.fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onFailure(int statusCode, Object object) {
        this.fragment.loading = false;
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.retryButton.setVisibility(View.VISIBLE);
        this.fragment.failedText.setVisibility(View.VISIBLE);
        this.fragment.whoopsImage.setVisibility(View.VISIBLE);
    }
}
