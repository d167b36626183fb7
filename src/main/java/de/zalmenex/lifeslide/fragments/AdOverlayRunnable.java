/*
 * Runs on the UI thread to rebuild the fragment's ad area. It clears adLayout, creates a fresh
 * overlay TextView and asks the shared ad manager to show the format chosen by
 * BubbleFragment.pickAd. It then fetches the advertiser config. Exceptions are caught and printed.
 */
package de.zalmenex.lifeslide.fragments;

import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;

final class AdOverlayRunnable implements Runnable {
    final AdLoaderThread loader;

    AdOverlayRunnable(AdLoaderThread loader) {
        this.loader = loader;
    }

    public void run() {
        try {
            // Clearing first keeps a single ad view in the layout across repeated loadAd calls.
            loader.fragment.adLayout.removeAllViews();

            loader.fragment.overlayText = new TextView(loader.fragment.getContext());

            // The overlay becomes a centred, transparent, clickable layer only when shouldRefresh
            // with false returns false; OverlayClickListener later turns it into a dark message.
            if (!loader.fragment.adManager.shouldRefresh(loader.fragment.getContext(), false)) {
                loader.fragment.overlayText.setGravity(Gravity.CENTER);
                loader.fragment.overlayText.setBackgroundResource(R.color.transparent);
                loader.fragment.overlayText.setOnClickListener(new OverlayClickListener(this));
            }

            BubbleFragment fragment = loader.fragment;
            RelativeLayout adLayout = loader.fragment.adLayout;
            TextView overlayText = loader.fragment.overlayText;

            // layoutType comes from pickAd: 1 is a banner, 2 a medium native ad, 3 a large native
            // ad, and any other value a small native ad.
            switch (fragment.layoutType) {
                case 1: {
                    fragment.adManager.showBanner(adLayout, overlayText);

                    break;
                }

                case 2: {
                    fragment.adManager.showNativeMedium(adLayout, overlayText);

                    break;
                }

                case 3: {
                    fragment.adManager.showNativeLarge(adLayout, overlayText);

                    break;
                }

                default: {
                    fragment.adManager.showNativeSmall(adLayout, overlayText);

                    break;
                }
            }

            fragment.adManager.fetchAdvertiserConfig();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
