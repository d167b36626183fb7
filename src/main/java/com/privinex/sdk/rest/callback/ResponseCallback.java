/*
 * data can be a parsed list, raw reply text, an exception message or null. Check its type before
 * casting.
 */
package com.privinex.sdk.rest.callback;

/**
 * Outcome of one of the SDK's server calls, delivered on the main thread. statusCode is the HTTP
 * status, or 0 when the server could not be reached.
 */
public interface ResponseCallback {
    void onSuccess(int statusCode, Object data);

    void onFailure(int statusCode, Object data);
}
