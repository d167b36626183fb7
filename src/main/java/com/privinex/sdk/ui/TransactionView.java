/*
 * Binds a credited Transaction to its row: the name, the payout with a plus sign, and the date
 * converted from server time.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.util.IoUtils;

/**
 * A completed offer of the history (layout adscend_list_item_transaction).
 */
public class TransactionView extends LinearLayout {

    public TransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(Transaction transaction) {
        ((TextView) findViewById(R.id.adscend_transaction_name)).setText(transaction.getOfferName());
        ((TextView) findViewById(R.id.adscend_transaction_payout)).setText("+" + transaction.currencyAdjustment);
        ((TextView) findViewById(R.id.adscend_transaction_date)).setText(IoUtils.formatDate(transaction.timestamp, "MM/dd/yyyy"));
    }
}
