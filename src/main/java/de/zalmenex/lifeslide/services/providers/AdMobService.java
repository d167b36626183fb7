/*
 * Serves ads through the Google Mobile Ads SDK. Every display method, native sizes included,
 * builds a 50 dp banner on the main thread and stacks the caller's overlay above it, while two
 * listeners pass load, open, leave and close events to the LoadStateListener held in callbacks,
 * which attach can replace later. Interstitials go through initialize, createInterstitial and
 * loadInterstitial, which ServiceManager.initServices calls in that order.
 */
package de.zalmenex.lifeslide.services.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.callbacks.LoadStateListener;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.services.contract.AdService;

public final class AdMobService implements AdService {

    /**
     * A loaded banner reports onAdShown, and an opened banner reports onAdClicked to the
     * listener.
     */
    AdListener bannerListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // callbacks is read when the event fires, so a listener set later through attach
            // receives it.
            callbacks.onAdShown();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            callbacks.onAdClicked();
        }
    };

    /**
     * Leaving the app from the interstitial reports onAdLeftApplication, and closing it reports
     * onAdClosed.
     */
    private AdListener interstitialListener = new AdListener() {
        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            callbacks.onAdLeftApplication();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            callbacks.onAdClosed();
        }
    };

    AdView bannerView;
    AdRequest.Builder requestBuilder;

    private InterstitialAd interstitialAd;
    private NativeExpressAdView nativeAdView;

    LoadStateListener callbacks;
    Context context;

    public AdMobService(LoadStateListener callbacks, Context context) {
        if (this.callbacks == null)
            this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public final void initialize() {
        MobileAds.initialize(this.context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }

    @Override
    public final void createInterstitial() {
        // Must run before loadInterstitial, which uses interstitialAd without a null check.
        interstitialAd = new InterstitialAd(context);
        // The interstitial unit id comes only from string resources; the server-supplied ids are
        // used for the banner alone.
        interstitialAd.setAdUnitId(context.getString(R.string.intersticial_ad_unit_id));
        interstitialAd.setAdListener(interstitialListener);
    }

    @Override
    public final void loadInterstitial() {
        // Skips the request while a loaded ad is still waiting, so repeated calls do not replace
        // it.
        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public final void showBanner(final View view, final TextView overlay) {
        // View work is posted to the main looper, so this can be called from any thread; the
        // banner appears only once the post runs.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestBuilder = new AdRequest.Builder();
                bannerView = new AdView(context);

                // The same 50 dp full-width params go to the banner and the overlay, so the
                // overlay covers the banner exactly.
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 50));

                bannerView.setAdSize(new AdSize(320, 50));

                // Prefer the banner unit id delivered by the server
                if (context.getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE).getString("WIDGET_AMBID", null) != null)
                    bannerView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/" + context.getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE).getString("WIDGET_AMBID", null));
                else
                    bannerView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));

                bannerView.setAdListener(bannerListener);
                // view must be a RelativeLayout; the banner goes in at child index 0 and the
                // overlay at 1, so the overlay is drawn on top.
                bannerView.setLayoutParams(bannerParams);

                ((RelativeLayout) view).addView(bannerView, 0);
                // Loading starts once the banner is attached; bannerListener then reports
                // onAdShown when the ad arrives.
                bannerView.loadAd(requestBuilder.build());

                // overlay must not already have a parent, or addView throws inside the posted
                // runnable.
                overlay.setLayoutParams(bannerParams);
                ((RelativeLayout) view).addView(overlay, 1);
            }
        });
    }

    @Override
    public final void showNativeSmall(View view, TextView overlay) {
        // All native sizes reuse the banner, so the overlay always gets the 50 dp height.
        showBanner(view, overlay);
    }

    @Override
    public final void showNativeMedium(View view, TextView overlay) {
        showBanner(view, overlay);
    }

    @Override
    public final void showNativeLarge(View view, TextView overlay) {
        showBanner(view, overlay);
    }

    @Override
    public final void destroy() {
        // Null checks let destroy run before any ad was shown; only the banner last stored in
        // bannerView is destroyed.
        if (nativeAdView != null)
            nativeAdView.destroy();
        if (bannerView != null)
            bannerView.destroy();
    }

    @Override
    public final void attach(LoadStateListener callbacks, Activity context) {
        // Replaces the listener and context for later calls; an interstitial created earlier keeps
        // the context it was built with.
        this.callbacks = callbacks;
        this.context = context;
    }
}
