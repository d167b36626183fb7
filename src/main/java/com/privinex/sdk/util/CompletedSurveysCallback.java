/*
 * onSuccess gets an empty list, never null, when SdkWrapper receives no data. onFailure carries no
 * detail.
 */
package com.privinex.sdk.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives the surveys completed since the last check, each map holding survey name to the
 * currency it earned.
 */
public interface CompletedSurveysCallback {
    void onSuccess(ArrayList<Map<String, String>> completedSurveys);

    void onFailure();
}
