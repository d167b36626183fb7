/*
 * Plain fields that Gson fills from each element of the survey-list JSON array. SurveyView shows
 * the name and the currency.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one survey of the survey list.
 */
public class Survey {
    @SerializedName("name") public String name;
    /**
     * The currency the survey earns.
     */
    @SerializedName("currency") public String currency;
    /**
     * Opened in the browser to take the survey.
     */
    @SerializedName("click_url") public String clickURL;
}
