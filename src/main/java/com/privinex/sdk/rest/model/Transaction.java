/*
 * Gson fills these fields from each history entry, and leaves a field null when its key is absent.
 * The views read the name, description, payout and timestamp.
 */
package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of the offer history. A completed offer has no click id; an open one
 * keeps the click id of the visit that is not credited yet.
 */
public class Transaction {
    @SerializedName("offer_name") public String offerName;
    @SerializedName("offer_id") public String offerId;
    /**
     * Null when the JSON has no click_id.
     */
    @SerializedName("click_id") public String clickId;
    @SerializedName("description") public String description;
    /**
     * When the offer was clicked or credited, "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    @SerializedName("timestamp") public String timestamp;
    /**
     * Hours since the click.
     */
    @SerializedName("hours") public int hours;
    /**
     * TransactionView shows this after a plus sign, as it comes, with no number parsing.
     */
    @SerializedName("currency_adjustment") public String currencyAdjustment;

    public String getDescription() {
        return description;
    }

    public String getOfferName() {
        return offerName;
    }
}
