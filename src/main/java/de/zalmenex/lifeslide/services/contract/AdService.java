/*
 * Contract each ad provider implements, so ServiceManager can keep them in one list and forward
 * setup, interstitial loading, banner and native display, and teardown to whichever provider is
 * selected.
 */
package de.zalmenex.lifeslide.services.contract;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import de.zalmenex.lifeslide.callbacks.LoadStateListener;

public interface AdService {

    void attach(LoadStateListener callbacks, Activity context);

    void createInterstitial();

    void showNativeLarge(View view, TextView overlay);

    void loadInterstitial();

    void showNativeMedium(View view, TextView overlay);

    void destroy();

    void showNativeSmall(View view, TextView overlay);

    void showBanner(View view, TextView overlay);

    void initialize();
}
