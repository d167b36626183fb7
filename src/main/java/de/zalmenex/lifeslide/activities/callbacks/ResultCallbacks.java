/*
 * Callback contract for delivering a string result, a cancellation, or a refresh request.
 */
package de.zalmenex.lifeslide.activities.callbacks;

public interface ResultCallbacks {
    void onResult(String result);
    void onCancel();
    void onRefresh();
}
