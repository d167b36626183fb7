package com.privinex.sdk.rest;

import android.net.Uri;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.network.ResponseListener;

import java.util.ArrayList;

/**
 * Loads the user's offer history, blocking, and posts it through handler: onSuccess gets a List
 * of Transaction. Run it on a worker thread.
 */
public final class SurveyAnswers$5 implements Runnable {
    final SurveyAnswers api;
    final String publisherId, adwallId, subId;
    final Handler handler;
    final ResponseListener listener;

    public SurveyAnswers$5(SurveyAnswers api, String publisherId, String adwallId, String subId,
                           Handler handler, ResponseListener listener) {
        this.api = api;
        this.publisherId = publisherId;
        this.adwallId = adwallId;
        this.subId = subId;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public final void run() {
        api.request("GET", SurveyAnswers.adwallUrl(publisherId, adwallId, "transactions") + "?subid=" + Uri.encode(subId),
                null, TypeToken.getParameterized(ArrayList.class, Transaction.class).getType(), handler, listener);
    }
}
