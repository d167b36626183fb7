/*
 * Handles a successful daily-stats response. It parses the body into a Daily object and posts the
 * reward, unlock and friend counts to the main thread. It then sends the overview request and a
 * presence PUT. Finally it builds and connects the fragment's Google API client if needed, and
 * stores the last known location when fine-location permission is granted.
 */
package de.zalmenex.lifeslide.fragments;

import android.Manifest;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Daily;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.requests.PutRequest;
import http.types.CachePolicy;
import http.types.ResultCode;
import org.json.simple.JSONObject;

final class DailyCallback extends ResponseCallback {
    final BubbleFragment fragment;
    final boolean refresh;

    DailyCallback(BubbleFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    public void onResponse(ApiResponse response) throws Exception {
        // Parsing runs on the callback's thread; only the view updates are posted to the main
        // looper.
        final Daily daily = new GsonBuilder().create().fromJson(response.body, Daily.class);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                fragment.rewardText.setText(Integer.toString(daily.getReward()) + " lives");
                // The getCunlocks value goes before the slash and getUnlocks after it, so 2 and 5
                // give "2/5"; friends follow the same pattern.
                fragment.unlocksText.setText(Integer.toString(daily.getCunlocks()) + "/" + Integer.toString(daily.getUnlocks()));
                fragment.friendsText.setText(Integer.toString(daily.getCfriends()) + "/" + Integer.toString(daily.getFriends()));
            }
        });

        ApiRequest request = new ApiRequest("/v0.5/my/overview/");

        request.addCallback(200, new OverviewCallback(fragment, refresh));
        request.addCallback(ResultCode.OTHERWISE, new ErrorCallback(fragment, refresh));

        // With refresh, CachePolicy.REFRESH is set on the overview request; otherwise the request
        // keeps its default policy.
        if (refresh) {
            request.cachePolicy = CachePolicy.REFRESH;
        }

        fragment.apiClient.execute(request, true);

        JSONObject jsonBuilder = new JSONObject();
        // The presence body is an empty JSON object, "{}".
        PutRequest presenceRequest = new PutRequest("/v0.5/user/presence/", jsonBuilder.toJSONString());

        // A 200 lights the dashboard bell and a 418 clears it; no callback is registered for other
        // codes.
        presenceRequest.addCallback(200, new DashboardEnabledCallback(fragment));
        presenceRequest.addCallback(418, new DashboardDisabledCallback(fragment));

        fragment.apiClient.execute(presenceRequest, true);

        try {
            // The client is built once and reused; onConnectionFailed resets it to null so a later
            // response rebuilds it.
            if (fragment.googleApiClient == null && fragment.getContext() != null) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(fragment.getContext())
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) fragment)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) fragment)
                .addApi(LocationServices.API);
                fragment.googleApiClient = builder.build();
            }

            if (fragment.googleApiClient != null && !fragment.googleApiClient.isConnected()) {
                fragment.googleApiClient.connect();
            }

            // location changes only with permission and a client; otherwise the previous value
            // stays.
            if (RequestPermissionsActivity.isPermissionGranted(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && fragment.googleApiClient != null) {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(fragment.googleApiClient);

                fragment.location = lastLocation;
            }
        } catch (Exception x) {
            // The requests above have already been sent, so a failure in the location steps only
            // loses the location update.
            x.printStackTrace();
        }
    }
}
