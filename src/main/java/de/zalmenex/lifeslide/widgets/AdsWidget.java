/*
 * Renders an ad image into each home-screen widget when login credentials are stored. For each
 * widget id, updateAds picks one of three image views from a stored size type and requests an ad
 * name from the API with that type and the last GPS fix. It then downloads the image on a worker
 * thread and joins it before publishing the RemoteViews. onAppWidgetOptionsChanged stores the type
 * from the widget's minimum height and then refreshes that widget. The instance fields carry one
 * widget's state between the response callback, the download thread and the final update, so they
 * are cleared at the top of each loop pass.
 */
package de.zalmenex.lifeslide.widgets;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.network.AuthInterceptor;
import de.zalmenex.lifeslide.core.PreferenceEditors;

import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.CachePolicy;
import http.requests.ApiRequest;
import http.interceptors.RequestInterceptor;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class AdsWidget extends AppWidgetProvider {
    private ApiClient apiClient;

    // Widget
    private Bitmap adBitmap;
    /**
     * Ad name taken from the response's "ad" key; it forms both the image path and the click
     * postback path.
     */
    private String adImageUrl;
    /**
     * Layout view id chosen from the stored type; the visibility switch, the click intent and the
     * bitmap all target this one view.
     */
    private int adViewId;
    /**
     * Value sent as the t query parameter; it mirrors the stored type for 1, 2 and 3.
     */
    private int adType;

    // Location
    private Location location;

    /**
     * Exceptions from the update are printed rather than propagated out of the broadcast.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateAds(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            // Fail silently
            e.printStackTrace();
        }
    }

    /**
     * Works synchronously on the calling thread: execute returns the response directly and the
     * download thread is joined, so each widget is published only after its ad has been fetched.
     */
    private void updateAds(Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check if user is logged in, if not show no Ads
        SharedPreferences loginPreferences = context.getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE);
        // An empty or missing credentials id counts as logged out; returning here leaves every
        // widget as it is.
        if (loginPreferences.getString("LOGIN_CREDENTIALS_ID", "").equals(""))
            return;

        // Create HTTP-Client
        apiClient = ApiClient.create(context, "https://api.vendor.example/");
        // A new client with the request and auth interceptors is built on every update call.
        apiClient.addInterceptor(new RequestInterceptor());
        apiClient.addInterceptor(new AuthInterceptor(context));

        // The last known fix, where the location permission is granted
        if (RequestPermissionsActivity.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Only the GPS provider's cached fix is read; it can be null, and then no location
            // arguments are sent.
            location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // Ads count for remote Ads
        Set<String> lifeslideAds = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("ads_list_ls", null);
        int remoteAdsCount = 0;
        // The count is taken only when the ads_lifeslide flag (default true) is set and the stored
        // set exists; otherwise it stays 0.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ads_lifeslide", true))
            if (lifeslideAds != null)
                remoteAdsCount = lifeslideAds.size();

        // Requesting several Ads
        for (final int appWidgetId : appWidgetIds) {
            // A fresh RemoteViews per widget, plus the cleared URL and bitmap, keeps one widget
            // from showing the previous widget's ad when its own request fails.
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ads);
            adImageUrl = null;
            adBitmap = null;

            // This text stays visible until the end of the pass replaces it with the no-ads
            // message or an empty string.
            views.setTextViewText(R.id.log, context.getString(R.string.activity_ads_widget_requesting_ad));

            // Defining Ad Type
            int adsType = context.getSharedPreferences("LifeSlideWidgetPreferences", Context.MODE_PRIVATE).getInt("WIDGET_ADS_TYPE", 1);
            // Each of types 1, 2 and 3 shows one view and hides the other two; the default 1
            // applies when no type has been stored yet.
            switch (adsType) {
                case 1:
                    adViewId = R.id.lsViewB;
                    views.setViewVisibility(R.id.lsViewM, View.GONE);
                    views.setViewVisibility(R.id.lsViewLa, View.GONE);
                    adType = 1;
                    break;
                case 2:
                    adViewId = R.id.lsViewM;
                    views.setViewVisibility(R.id.lsViewB, View.GONE);
                    views.setViewVisibility(R.id.lsViewLa, View.GONE);
                    adType = 2;
                    break;
                case 3:
                    adViewId = R.id.lsViewLa;
                    views.setViewVisibility(R.id.lsViewB, View.GONE);
                    views.setViewVisibility(R.id.lsViewM, View.GONE);
                    adType = 3;
                    break;
            }
            views.setViewVisibility(adViewId, View.VISIBLE);

            // Build the ad request
            String locationArg = "";
            if (location != null) {
                // For a fix at 52.5, 13.4 with 20 m accuracy this gives
                // &lat=52.5&lon=13.4&acc=20.0, appended after t=2 when the type is 2.
                locationArg = "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&acc=" + location.getAccuracy();
            }
            final ApiRequest request = new ApiRequest("/v0.5/ads/?t=" + adType + locationArg);
            // The check after execute reads adImageUrl, and only this callback sets it for this widget.
            request.addCallback(200, new ResponseCallback() {

                @Override
                public void onResponse(ApiResponse response) {
                    // Parsing result
                    Map<String, String> result;
                    try {
                        // If parsing fails, the error is printed and adImageUrl stays null.
                        result = (Map<String, String>) new org.json.simple.parser.JSONParser().parse(response.body);
                        // A missing "ad" key also leaves adImageUrl null, which the check after
                        // execute treats as no ad.
                        adImageUrl = result.get("ad");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Refresh needed?
            if (System.currentTimeMillis() - context.getSharedPreferences("LifeSlideWidgetPreferences", Context.MODE_PRIVATE).getLong("WIDGET_REFRESH_" + context.getSharedPreferences("LifeSlideWidgetPreferences", Context.MODE_PRIVATE).getInt("WIDGET_ADS_TYPE", 1), 0) > 30000) {
                // The timestamp is kept per stored type under WIDGET_REFRESH_<type>. Once more
                // than 30000 ms have passed since it, it is reset to now and the request uses
                // CachePolicy.REFRESH. A second update 10 s later keeps the default policy.
                PreferenceEditors.getWidgetEditor(context).putLong("WIDGET_REFRESH_" + context.getSharedPreferences("LifeSlideWidgetPreferences", Context.MODE_PRIVATE).getInt("WIDGET_ADS_TYPE", 1), System.currentTimeMillis()).commit();
                request.cachePolicy = CachePolicy.REFRESH;
            }

            try {
                ApiResponse response = apiClient.execute(request, true);

                // Both checks are needed: a 200 reply whose body fails to parse still leaves
                // adImageUrl null.
                if (response.statusCode == 200 && adImageUrl != null) {
                    try {
                        // Loading bitmap in own thread
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The ad name is appended as a path to the image host; the
                                    // same name plus a trailing slash forms the click target.
                                    URL url = new URL("https://images.vendor.example/" + adImageUrl);
                                    try (InputStream stream = url.openConnection().getInputStream()) {
                                        // decodeStream returns null for data it cannot decode,
                                        // which leaves the widget on the no-ads text.
                                        adBitmap = BitmapFactory.decodeStream(stream);
                                    }

                                    if (adBitmap != null) {
                                        Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse("https://postback.vendor.example/href/" + adImageUrl + "/"));
                                        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Request code 0 is used for every widget; the differing
                                        // data URI keeps intents for different ads distinct.
                                        PendingIntent pIntent = PendingIntent.getActivity(context, 0, click, PendingIntent.FLAG_IMMUTABLE);
                                        views.setOnClickPendingIntent(adViewId, pIntent);
                                        views.setImageViewBitmap(adViewId, adBitmap);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                        // Joining makes the download finish before adBitmap is read below; the
                        // separate thread keeps the network call off the calling thread while the
                        // update still waits for it.
                        thread.join();

                    } catch (Exception e) {
                        // Fail silently
                        e.printStackTrace();
                    }
                }

                // adBitmap is null when there was no ad, the download failed or the image could
                // not be decoded; each case shows the no-ads message.
                if (adBitmap == null) {
                    views.setTextViewText(R.id.log, context.getString(R.string.activity_ads_widget_there_are_no_ads));
                } else {
                    views.setTextViewText(R.id.log, "");
                }

                // Any failure in the request or download is caught below, so the loop still goes
                // on to the remaining widgets.
                appWidgetManager.updateAppWidget(appWidgetId, views);

            } catch (Exception e) {
                // Fail silently
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Choose the ad type from the widget height
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Thresholds on minimum height: 120 gives type 1, 200 gives type 2 and 300 gives type 3.
        // The key is shared, so resizing one widget changes the type that every ad widget reads.
        if (minHeight < 160) {
            PreferenceEditors.getWidgetEditor(context).putInt("WIDGET_ADS_TYPE", 1).commit();
        } else if (minHeight < 285) {
            PreferenceEditors.getWidgetEditor(context).putInt("WIDGET_ADS_TYPE", 2).commit();
        } else {
            PreferenceEditors.getWidgetEditor(context).putInt("WIDGET_ADS_TYPE", 3).commit();
        }

        // commit has already written the new type, so updateAds reads it; only the resized widget
        // is refreshed here.
        updateAds(context, appWidgetManager, new int[]{appWidgetId});
    }
}
