package io.presage.network;

/**
 * Receives the outcome of HttpClientWrapper.execute. onSuccess gets the body text only when the response
 * code is 200.
 */
public interface NetworkCallback {
    void onFailure();

    void onSuccess(String response);
}
