package com.privinex.sdk.ui;

/**
 * Implemented by the activities that host SurveyListFragment.
 */
public interface SurveyListInteractionListener {
    /**
     * The server has no survey for this user.
     */
    void onSurveysNotFound();
}
