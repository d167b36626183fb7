/*
 * Serves ads through the StartApp SDK, which the constructor initializes with the splash ad
 * disabled. showBanner adds an SDK banner, while the three native methods request one native ad
 * through the shared nativeAd, inflate a small, medium or large layout, fill it from that ad and
 * place it under the caller's overlay. Each path reports onAdShown when content is received or
 * placed and onAdClicked on a click to the LoadStateListener in callbacks; failed loads report
 * nothing. initialize and destroy do nothing, so setup is complete once the object exists.
 */
package de.zalmenex.lifeslide.services.providers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.callbacks.LoadStateListener;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.services.contract.AdService;

import java.util.ArrayList;

public final class StartAppService implements AdService {

    private StartAppAd interstitialAd;
    /**
     * One native ad holder serves all three native methods; each load callback reads its ads from
     * this shared holder.
     */
    StartAppNativeAd nativeAd;

    LoadStateListener callbacks;
    Context context;

    /**
     * Set when an interstitial arrives; a failed load leaves it unchanged.
     */
    boolean adLoaded;

    public StartAppService(LoadStateListener callbacks, Context context) {
        if (this.callbacks == null)
            this.callbacks = callbacks;
        this.context = context;

        // SDK setup happens here rather than in initialize, so it runs as soon as ServiceManager
        // builds its provider list, even when this provider is not selected.
        StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();

        nativeAd = new StartAppNativeAd(context);
    }

    @Override
    public final void createInterstitial() {
        // Must run before loadInterstitial, which uses this object without a null check.
        interstitialAd = new StartAppAd(context);
    }

    @Override
    public final void loadInterstitial() {
        // Only success is recorded, in adLoaded; callbacks receives no interstitial events from
        // this provider.
        interstitialAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                adLoaded = true;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                // Ad failed to load
            }
        });
    }

    @Override
    public final void showBanner(View view, TextView overlay) {
        // A received banner reports onAdShown and a click reports onAdClicked. A failed
        // load reports nothing.
        Banner banner = new Banner(context, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                callbacks.onAdShown();
            }

            @Override
            public void onFailedToReceiveAd(View view) {
            }

            @Override
            public void onClick(View view) {
                callbacks.onAdClicked();
            }
        });

        // Only the overlay receives these 50 dp full-width params; the banner is added without
        // params set here.
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 50));
        overlay.setLayoutParams(bannerParams);
        ((RelativeLayout) view).addView(banner, 0);
        ((RelativeLayout) view).addView(overlay, 1);
        // The banner is shown after it and the overlay are in the layout, with the overlay at
        // child index 1 drawn above it; view must be a RelativeLayout.
        banner.showBanner();
    }

    @Override
    public final void showNativeSmall(final View view, final TextView overlay) {
        // Requests one ad with automatic bitmap download, so the image getters below have images
        // to return in onReceiveAd.
        NativeAdPreferences adPreferences = new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2)
                .setSecondaryImageSize(2);
        nativeAd.loadAd(adPreferences, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // An empty list adds nothing and fires no callback, the same outcome as a failed
                // load.
                final ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
                if (!ads.isEmpty()) {
                    // item_3p_little must be a RelativeLayout holding icon, title, description and
                    // native_ad views, or the cast or a lookup fails.
                    RelativeLayout linearLayout = (RelativeLayout) View.inflate(context, R.layout.item_3p_little, null);

                    ((ImageView) linearLayout.findViewById(R.id.icon)).setImageBitmap(ads.get(0).getSecondaryImageBitmap());
                    ((TextView) linearLayout.findViewById(R.id.title)).setText(ads.get(0).getTitle());
                    ((TextView) linearLayout.findViewById(R.id.description)).setText(ads.get(0).getDescription());

                    // A click is passed to the SDK first, then onAdClicked is reported.
                    linearLayout.findViewById(R.id.native_ad).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ads.get(0).sendClick(context);
                            callbacks.onAdClicked();
                        }
                    });

                    // The ad row wraps its content, while the overlay gets a fixed 74 dp height
                    // laid over it.
                    RelativeLayout.LayoutParams nativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 74));
                    linearLayout.setLayoutParams(nativeParams);
                    overlay.setLayoutParams(linearParams);
                    ((RelativeLayout) view).addView(linearLayout, 0);
                    ((RelativeLayout) view).addView(overlay, 1);

                    // onAdShown is reported after the views are added and before the impression is
                    // sent to the SDK.
                    callbacks.onAdShown();

                    ads.get(0).sendImpression(context);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
    }

    @Override
    public final void showNativeMedium(final View view, final TextView overlay) {
        // Same request as showNativeSmall except primary image size code 4 instead of 2, since
        // this layout also shows the primary image as its logo.
        NativeAdPreferences adPreferences = new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(4)
                .setSecondaryImageSize(2);
        nativeAd.loadAd(adPreferences, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // An empty list adds nothing and fires no callback.
                final ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
                if (!ads.isEmpty()) {
                    // item_3p_medium shows icon, logo, title and rating with no description. The
                    // rating keeps the first three characters of Float.toString, which truncates
                    // rather than rounds: 3.75 gives "3.75" then "3.7", and 4.0 stays "4.0".
                    RelativeLayout linearLayout = (RelativeLayout) View.inflate(context, R.layout.item_3p_medium, null);

                    ((ImageView) linearLayout.findViewById(R.id.icon)).setImageBitmap(ads.get(0).getSecondaryImageBitmap());
                    ((ImageView) linearLayout.findViewById(R.id.logo)).setImageBitmap(ads.get(0).getImageBitmap());
                    ((TextView) linearLayout.findViewById(R.id.title)).setText(ads.get(0).getTitle());
                    ((TextView) linearLayout.findViewById(R.id.rating)).setText(
                            Float.toString(ads.get(0).getRating()).length() == 1 ?
                                    ads.get(0).getRating() + ".0" :
                                    Float.toString(ads.get(0).getRating()).substring(0, 3));

                    ((RelativeLayout) linearLayout.findViewById(R.id.native_ad)).setOnClickListener(new View.OnClickListener() {
                        // The SDK gets the click first, then the listener hears onAdClicked.
                        @Override
                        public void onClick(View v) {
                            ads.get(0).sendClick(context);
                            callbacks.onAdClicked();
                        }
                    });

                    RelativeLayout.LayoutParams nativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The overlay is fixed at 256 dp for the medium layout.
                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 256));
                    linearLayout.setLayoutParams(nativeParams);
                    overlay.setLayoutParams(linearParams);
                    ((RelativeLayout) view).addView(linearLayout, 0);
                    ((RelativeLayout) view).addView(overlay, 1);

                    callbacks.onAdShown();

                    ads.get(0).sendImpression(context);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
    }

    @Override
    public final void showNativeLarge(final View view, final TextView overlay) {
        // Same request as showNativeMedium; only the inflated layout and the overlay height
        // differ.
        NativeAdPreferences adPreferences = new NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(4)
                .setSecondaryImageSize(2);
        nativeAd.loadAd(adPreferences, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                final ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
                if (!ads.isEmpty()) {
                    // item_3p_large shows icon, logo, title, description and rating; the rating
                    // uses the same three-character truncation as showNativeMedium.
                    RelativeLayout linearLayout = (RelativeLayout) View.inflate(context, R.layout.item_3p_large, null);

                    ((ImageView) linearLayout.findViewById(R.id.icon)).setImageBitmap(ads.get(0).getSecondaryImageBitmap());
                    ((ImageView) linearLayout.findViewById(R.id.logo)).setImageBitmap(ads.get(0).getImageBitmap());
                    ((TextView) linearLayout.findViewById(R.id.title)).setText(ads.get(0).getTitle());
                    ((TextView) linearLayout.findViewById(R.id.description)).setText(ads.get(0).getDescription());
                    ((TextView) linearLayout.findViewById(R.id.rating)).setText(
                            Float.toString(ads.get(0).getRating()).length() == 1 ?
                                    ads.get(0).getRating() + ".0" :
                                    Float.toString(ads.get(0).getRating()).substring(0, 3));

                    ((RelativeLayout) linearLayout.findViewById(R.id.native_ad)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ads.get(0).sendClick(context);
                            callbacks.onAdClicked();
                        }
                    });

                    RelativeLayout.LayoutParams nativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The overlay is fixed at 272 dp for the large layout.
                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 272));
                    linearLayout.setLayoutParams(nativeParams);
                    overlay.setLayoutParams(linearParams);
                    ((RelativeLayout) view).addView(linearLayout, 0);
                    ((RelativeLayout) view).addView(overlay, 1);

                    callbacks.onAdShown();

                    // The impression is sent only after onAdShown, once the views are in place.
                    ads.get(0).sendImpression(context);
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        });
    }

    /**
     * Nothing is released here; banner and native views already added stay in the caller's layout.
     */
    @Override
    public final void destroy() {
    }

    @Override
    public final void attach(LoadStateListener callbacks, Activity context) {
        this.callbacks = callbacks;
        this.context = context;
    }

    @Override
    public void initialize() {
    }
}
