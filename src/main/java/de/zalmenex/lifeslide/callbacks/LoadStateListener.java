package de.zalmenex.lifeslide.callbacks;

/**
 * Told by an ad service what its ads do. The ad services report a shown banner or native ad as
 * onLoadCancelled, a click on it as onLoadFailed, leaving the app from an interstitial as
 * onLoadStarted and a closed interstitial as onLoadFinished.
 */
public interface LoadStateListener {

    void onLoadStarted();

    void onLoadFinished();

    void onLoadFailed();

    void onLoadCancelled();
}
