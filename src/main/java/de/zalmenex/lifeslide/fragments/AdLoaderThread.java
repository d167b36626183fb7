/*
 * Picks an ad format off the UI thread. If one was picked, it posts the ad view setup to the UI
 * thread. It then always sends the daily-stats request, whose callbacks fill the fragment's views.
 */
package de.zalmenex.lifeslide.fragments;

import http.requests.ApiRequest;
import http.types.ResultCode;

final class AdLoaderThread extends Thread {
    final BubbleFragment fragment;
    final boolean refresh;

    AdLoaderThread(BubbleFragment fragment) {
        this.fragment = fragment;

        refresh = false;
    }

    public void run() {
        // pickAd sets fragment.layoutType, which AdOverlayRunnable reads; on false no ad view is
        // built, but the daily request below still runs.
        if (fragment.pickAd()) {
            try {
                fragment.getActivity().runOnUiThread(new AdOverlayRunnable(this));
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

        ApiRequest request = new ApiRequest("/v0.5/my/daily/");

        request.addCallback(200, new DailyCallback(fragment, refresh));
        request.addCallback(ResultCode.OTHERWISE, new DailyFailCallback(fragment, refresh));

        fragment.apiClient.execute(request, false);
    }
}
