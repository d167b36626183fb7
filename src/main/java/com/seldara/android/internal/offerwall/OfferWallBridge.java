/*
 * One bridge serves one wall session. The wall reports when it opens and when it redirects. If the
 * user left for an offer, onWallClosed asks the server asynchronously and posts any completion to
 * the main thread, where onOfferCompleted counts it and reports the new total. setEnabled(false)
 * stops both the check and the counting.
 */
package com.seldara.android.internal.offerwall;

import com.seldara.android.internal.AdUtils;
import com.seldara.android.internal.data.Offer;
import com.seldara.android.internal.network.AdApiClient;
import com.seldara.android.internal.network.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Follows one wall session's offers for the wall's listener: once the wall closes after the
 * user left it for an offer, it asks the server whether an offer of this session was completed.
 * Each completion moves the progress, the number of offers completed in the session, on.
 */
final class OfferWallBridge {
    private final AdApiClient api;
    private final String sessionId;
    private final ProgressSink progress;
    private boolean enabled = true;
    private boolean redirected;
    private int completed;

    OfferWallBridge(AdApiClient api, String sessionId, ProgressSink progress) {
        this.api = api;
        this.sessionId = sessionId;
        this.progress = progress;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void onWallOpened() {
        // Each opening resets the flag, so only a redirect from the current visit leads to a
        // check.
        redirected = false;
    }

    void onRedirect() {
        redirected = true;
    }

    void onOfferCompleted(Offer.OfferCompletion completion) {
        if (enabled) {
            // Pre-increment: the first completion reports 1, the second 2.
            progress.onProgress(++completed);
        }
    }

    void onWallClosed() {
        if (!enabled || !redirected) {
            return;
        }
        // Cleared before the request, so closing the wall again without a new redirect sends no
        // second request.
        redirected = false;
        api.getApiService().checkOfferCompletion(sessionId).enqueue(new Callback<ApiResponse<Offer.OfferCompletion>>() {
            @Override
            public void onResponse(Call<ApiResponse<Offer.OfferCompletion>> call,
                                   Response<ApiResponse<Offer.OfferCompletion>> response) {
                ApiResponse<Offer.OfferCompletion> body = response.body();
                if (body != null && body.data != null) {
                    AdUtils.runOnMainThread(() -> onOfferCompleted(body.data));
                }
            }

            // A failed request is dropped, and nothing checks again until the next redirect and
            // close.
            @Override
            public void onFailure(Call<ApiResponse<Offer.OfferCompletion>> call, Throwable t) {
            }
        });
    }

    interface ProgressSink {
        void onProgress(int progress);
    }
}
