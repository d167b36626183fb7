/*
 * Shows the user's totals in home-screen widgets and opens the main activity when one is tapped.
 * For each widget, updateAmounts applies a compact or expanded layout from a stored info type,
 * attaches the launch intent and publishes it. It then fetches the overview from the API, fills
 * the total, referral and available counts, and publishes again on a 200 reply.
 * onAppWidgetOptionsChanged stores the info type from the minimum height and refreshes only the
 * changed widget. Nothing runs when no login credentials id is stored.
 */
package de.zalmenex.lifeslide.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.network.AuthInterceptor;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.My;
import de.zalmenex.lifeslide.core.PreferenceEditors;

import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.interceptors.RequestInterceptor;

public class AmountWidget extends AppWidgetProvider {
    private ApiClient apiClient;

    /**
     * Exceptions from the update are printed rather than propagated.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            updateAmounts(context, appWidgetManager, appWidgetIds);
        } catch (Exception e) {
            // Fail silently
            e.printStackTrace();
        }
    }

    /**
     * Blocks on each widget's request in turn; the client and its request and auth interceptors
     * are rebuilt on every call.
     */
    private void updateAmounts(Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check if user is logged in, if not show no amounts
        SharedPreferences loginPreferences = context.getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE);
        // An empty or missing credentials id counts as logged out; widgets are then left as they
        // are.
        if (loginPreferences.getString("LOGIN_CREDENTIALS_ID", "").equals(""))
            return;

        // Create HTTP-Client
        apiClient = ApiClient.create(context, "https://api.vendor.example/");
        apiClient.addInterceptor(new RequestInterceptor());
        apiClient.addInterceptor(new AuthInterceptor(context));

        for (final int appWidgetId : appWidgetIds) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_info);

            int infoType = context.getSharedPreferences("LifeSlideWidgetPreferences", Context.MODE_PRIVATE).getInt("WIDGET_INFO_TYPE", 1);
            // Type 1 hides the container and type 2 shows it; any other value leaves the layout's
            // own default.
            switch (infoType) {
                case 1:
                    views.setViewVisibility(R.id.container, View.GONE);
                    break;
                case 2:
                    views.setViewVisibility(R.id.container, View.VISIBLE);
                    break;
            }

            try {
                Intent amounts = new Intent(Intent.ACTION_MAIN);
                amounts.addCategory(Intent.CATEGORY_LAUNCHER);
                amounts.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The main activity is named explicitly by package and class. Every widget uses
                // request code 0 with the same intent, so they share one PendingIntent.
                amounts.setComponent(new ComponentName("de.zalmenex.lifeslide", "de.zalmenex.lifeslide.activities.MainActivity"));
                views.setOnClickPendingIntent(R.id.parent, PendingIntent.getActivity(context, 0, amounts, PendingIntent.FLAG_IMMUTABLE));
                // Publishing before the network call keeps the widget tappable even if the request
                // later fails.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (ActivityNotFoundException e) {
                // Ignored
            }

            // Requesting amount
            ApiRequest request = new ApiRequest("/v0.5/my/overview/");

            // The callback fills the same views as the block after execute but does not call
            // updateAppWidget itself.
            request.addCallback(200, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    Gson gson = new GsonBuilder().create();
                    My my = gson.fromJson(response.body, My.class);

                    // Combining own and refs
                    views.setTextViewText(R.id.total, Integer.toString(my.getOwn() + my.getRefs()));
                    views.setTextViewText(R.id.total_hint, context.getString(R.string.widget_amount_total));
                    views.setTextViewText(R.id.refs, Integer.toString(my.getRefs()));
                    views.setTextViewText(R.id.refs_hint, context.getString(R.string.widget_amount_refs));
                    views.setTextViewText(R.id.available, Integer.toString(my.getAvailable()));
                    views.setTextViewText(R.id.available_hint, context.getString(R.string.widget_amount_available));

                    return;
                }
            });

            try {
                ApiResponse response = apiClient.execute(request, true);

                // Any reply other than 200 leaves the widget as published above, without counts.
                if (response.statusCode == 200) {
                    Gson gson = new GsonBuilder().create();
                    // Gson maps the body onto My. The total is own plus refs: own 12 and refs 3
                    // show 15, with 3 and the available count shown beside it.
                    My my = gson.fromJson(response.body, My.class);

                    // Combining own and refs
                    views.setTextViewText(R.id.total, Integer.toString(my.getOwn() + my.getRefs()));
                    views.setTextViewText(R.id.total_hint, context.getString(R.string.widget_amount_total));
                    views.setTextViewText(R.id.refs, Integer.toString(my.getRefs()));
                    views.setTextViewText(R.id.refs_hint, context.getString(R.string.widget_amount_refs));
                    views.setTextViewText(R.id.available, Integer.toString(my.getAvailable()));
                    views.setTextViewText(R.id.available_hint, context.getString(R.string.widget_amount_available));
                    // This second publish is what makes the counts appear.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            } catch (Exception e) {
                // Fail silently
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Choose the info type from the widget height
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // A minimum height under 125 gives the compact type 1: 110 gives 1 and 125 gives 2. The
        // key is shared by all amount widgets.
        if (minHeight < 125) {
            PreferenceEditors.getWidgetEditor(context).putInt("WIDGET_INFO_TYPE", 1).commit();
        } else {
            PreferenceEditors.getWidgetEditor(context).putInt("WIDGET_INFO_TYPE", 2).commit();
        }

        // commit writes synchronously, so the refresh reads the new type.
        updateAmounts(context, appWidgetManager, new int[]{appWidgetId});
    }
}
