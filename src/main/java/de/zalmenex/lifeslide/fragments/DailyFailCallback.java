/*
 * Handles any non-200 daily response. It leaves the reward, unlock and friend fields unchanged and
 * then takes the same steps DailyCallback takes after its view update: the overview request, the
 * presence PUT and the location lookup. Keeping both classes in step keeps the failure path equal
 * to the success path.
 */
package de.zalmenex.lifeslide.fragments;

import android.Manifest;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.requests.PutRequest;
import http.types.CachePolicy;
import http.types.ResultCode;
import org.json.simple.JSONObject;

final class DailyFailCallback extends ResponseCallback {
    final BubbleFragment fragment;
    final boolean refresh;

    DailyFailCallback(BubbleFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    public void onResponse(ApiResponse response) throws Exception {
        // The overview request is sent whatever the daily status was, so the total and countdown
        // still load.
        ApiRequest request = new ApiRequest("/v0.5/my/overview/");

        request.addCallback(200, new OverviewCallback(fragment, refresh));
        request.addCallback(ResultCode.OTHERWISE, new ErrorCallback(fragment, refresh));

        // refresh selects CachePolicy.REFRESH exactly as in DailyCallback.
        if (refresh) {
            request.cachePolicy = CachePolicy.REFRESH;
        }

        fragment.apiClient.execute(request, true);

        JSONObject jsonBuilder = new JSONObject();
        // The body is the empty JSON object "{}"; 200 and 418 are the only statuses with
        // callbacks.
        PutRequest presenceRequest = new PutRequest("/v0.5/user/presence/", jsonBuilder.toJSONString());

        presenceRequest.addCallback(200, new DashboardEnabledCallback(fragment));
        presenceRequest.addCallback(418, new DashboardDisabledCallback(fragment));

        fragment.apiClient.execute(presenceRequest, true);

        try {
            // Builds the shared client stored on the fragment only when none exists yet.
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

            // Requires ACCESS_FINE_LOCATION; without it fragment.location keeps its old value.
            if (RequestPermissionsActivity.isPermissionGranted(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && fragment.googleApiClient != null) {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(fragment.googleApiClient);

                fragment.location = lastLocation;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
