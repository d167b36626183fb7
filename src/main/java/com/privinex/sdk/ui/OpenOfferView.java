/*
 * Row view for an uncredited offer, inflated from XML. The two-argument constructor serves
 * inflation, and onFinishInflate finds the support button once the children exist.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;

/**
 * An open offer of the history, not credited yet (layout adscend_list_item_open_offer), with the
 * button that asks support for the missing credits.
 */
public class OpenOfferView extends LinearLayout {
    /**
     * Public so that the list code can attach the click handler. Null until onFinishInflate runs.
     */
    public Button supportButton;

    public OpenOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        supportButton = findViewById(R.id.adscend_open_offer_support);
    }

    /**
     * Looks the text views up on every bind; only the button is cached.
     */
    public void setModel(Transaction transaction) {
        ((TextView) findViewById(R.id.adscend_open_offer_name)).setText(transaction.getOfferName());
        ((TextView) findViewById(R.id.adscend_open_offer_description)).setText(transaction.getDescription());
    }
}
