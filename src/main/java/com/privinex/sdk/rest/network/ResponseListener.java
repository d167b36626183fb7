package com.privinex.sdk.rest.network;

import com.privinex.sdk.rest.callback.ResponseCallback;

/**
 * The same two callbacks as ResponseCallback, under the name the history screen uses.
 */
public interface ResponseListener extends ResponseCallback {
}
