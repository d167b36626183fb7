/*
 * Before its own setup, every SDK screen points the shared AdLogger's api at a new AdApiClient for
 * the base url, built with this activity as its context.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.os.Bundle;

import com.seldara.android.SeldaRa;
import com.seldara.android.internal.network.AdApiClient;

/**
 * The base of the SDK's own screens. Their ad events go to the SDK's server.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdLogger.getInstance().api = new AdApiClient(this, SeldaRa.BASE_URL);
    }
}
