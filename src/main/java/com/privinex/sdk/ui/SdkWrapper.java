/*
 * Static facade that forwards to the SurveyAnswers singleton and adapts its generic callback to
 * CompletedSurveysCallback.
 */
package com.privinex.sdk.ui;

import android.content.Context;

import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.rest.callback.ResponseCallback;
import com.privinex.sdk.util.CompletedSurveysCallback;

import java.util.ArrayList;
import java.util.Map;

/**
 * The SDK's calls for the screens that host its fragments.
 */
public final class SdkWrapper {

    /**
     * Private constructor: the class offers only static calls.
     */
    private SdkWrapper() {
    }

    /**
     * Asks which surveys the user completed since the last check; the callback runs on the main
     * thread.
     */
    public static void getCompletedSurveys(Context context, String publisherId, String adwallId, String subId,
                                           final CompletedSurveysCallback callback) {
        SurveyAnswers.getInstance().fetchCompletedSurveys(publisherId, adwallId, subId, new ResponseCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(int statusCode, Object data) {
                // Null data, as after a 404 to the GET, becomes an empty list, so the receiver
                // never gets null. Otherwise the Gson result is cast, matching the type
                // fetchCompletedSurveys asks for.
                callback.onSuccess(data == null ? new ArrayList<Map<String, String>>() : (ArrayList<Map<String, String>>) data);
            }

            @Override
            public void onFailure(int statusCode, Object data) {
                // The status code and data are dropped; the receiver only learns that the call
                // failed.
                callback.onFailure();
            }
        });
    }
}
