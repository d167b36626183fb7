/*
 * Four callbacks with no arguments. The ad service calls the one that matches an event, and the
 * listener decides what each one triggers.
 */
package de.zalmenex.lifeslide.callbacks;

/**
 * Told by an ad service what its ads do: a banner or native ad shown, a click on it, leaving the
 * app from an interstitial, and a closed interstitial.
 */
public interface LoadStateListener {

    void onAdLeftApplication();

    void onAdClosed();

    void onAdClicked();

    void onAdShown();
}
