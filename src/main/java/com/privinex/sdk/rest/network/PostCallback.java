/*
 * Unlike ResponseCallback, a failure carries a String message, not an arbitrary object.
 */
package com.privinex.sdk.rest.network;

/**
 * Outcome of a bodiless POST or of a postback lookup; statusCode is 0 when the call failed.
 */
public interface PostCallback {
    void onSuccess(int statusCode, Object data);

    void onFailure(int statusCode, String message);
}
