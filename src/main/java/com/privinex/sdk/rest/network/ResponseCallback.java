/*
 * Declares callbacks for a response with status, data and API code, or a failure.
 */
package com.privinex.sdk.rest.network;

public interface ResponseCallback {
    void onResponse(int statusCode, Object data, int apiCode);
    void onFailure();
}
