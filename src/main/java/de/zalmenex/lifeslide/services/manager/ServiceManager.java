/*
 * Owns the list of ad providers and decides which one serves ads. Construction starts a session
 * request with the stored login, restores the saved provider choice and refresh delay, adds
 * AdMobService at index 0 and StartAppService at index 1, then asks the server for advertiser
 * settings that can switch provider and update the ad share and unit ids. The show and destroy
 * methods forward to services.get(serviceIndex), so they act on whichever provider the saved
 * preference or the last server reply selected. adPercent and serviceDelay are static, so every
 * instance shares and overwrites them.
 */
package de.zalmenex.lifeslide.services.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.zalmenex.lifeslide.callbacks.LoadStateListener;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.services.contract.AdService;
import de.zalmenex.lifeslide.services.providers.AdMobService;
import de.zalmenex.lifeslide.services.providers.StartAppService;

import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.interceptors.SessionInterceptor;
import http.interceptors.RequestInterceptor;
import http.requests.ApiPostRequest;
import http.requests.ApiRequest;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public final class ServiceManager {

    /**
     * Order matters: index 0 is AdMobService and index 1 is StartAppService, matching the
     * advertiser values handled in fetchAdvertiserConfig.
     */
    public ArrayList<AdService> services = new ArrayList<>();

    Context context;
    ApiClient client;

    /**
     * Index into services used by every show and destroy call; it and serviceType both start from
     * the same stored SERVICE_TYPE value, 0 when none is saved.
     */
    int serviceIndex;
    public int serviceType;
	public static int adPercent;
    /**
     * Minimum gap in milliseconds that shouldRefresh checks; the default 21600000 ms is six hours.
     */
    public static long serviceDelay;

    public ServiceManager(LoadStateListener callbacks, final Activity context) {
        this.context = context;
        // Credentials come from the login preferences; missing entries become empty strings, and
        // the request is still sent.
        final JSONObject credentialsBuilder = new JSONObject();
        credentialsBuilder.put("username", context.getSharedPreferences("LifeSlideLoginPreferences",
                Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_USER", ""));
        credentialsBuilder.put("password", context.getSharedPreferences("LifeSlideLoginPreferences",
                Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_PWD", ""));

        ApiPostRequest apiPostRequest = new ApiPostRequest("/session/", credentialsBuilder.toJSONString());
        // Only a 201 Created reply has a handler, so on any other status the plain client created
        // below stays in the field.
        apiPostRequest.addCallback(HttpURLConnection.HTTP_CREATED, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // Replace the client with one that authenticates with the new session
                    Map<String, String> jsonResponse = (Map<String, String>) new JSONParser().parse(response.body);
                    client = ApiClient.create(context, "https://api.service.example/");
                    client.addInterceptor(new RequestInterceptor());
                    client.addInterceptor(new SessionInterceptor(jsonResponse.get("session"), "YOUR_API_PASSWORD"));
                } catch (Exception ex) {
                    // A body that fails to parse or is not a JSON object ends here, leaving the
                    // plain client in place.
                    ex.printStackTrace();
                }
            }
        });
        // This plain client sends the session request; the callback registered above later swaps
        // the field for the session-aware client.
        client = ApiClient.create(context, "https://api.service.example/");
        client.execute(apiPostRequest, true);

        serviceIndex = context.getSharedPreferences("LifeSlideServicePreferences", Context.MODE_PRIVATE).getInt("SERVICE_TYPE", 0);
        serviceType = context.getSharedPreferences("LifeSlideServicePreferences", Context.MODE_PRIVATE).getInt("SERVICE_TYPE", 0);
        try {
            // The try/catch covers a stored SERVICE_DELAY of a non-long type, which makes getLong
            // throw; both paths set adPercent to 5 until the server sends a percent.
            serviceDelay = context.getSharedPreferences("LifeSlideServicePreferences", Context.MODE_PRIVATE).getLong("SERVICE_DELAY", 21600000);
			adPercent = 5;
        } catch (Exception ex) {
            ex.printStackTrace();
            serviceDelay = 21600000;
			adPercent = 5;
        }

        services.add(new AdMobService(callbacks, context));
        services.add(new StartAppService(callbacks, context));

        // Runs with whatever client the field holds at this moment, which is the plain one unless
        // the session reply has already been handled.
        fetchAdvertiserConfig();
    }

    /**
     * Call after construction; for each provider it initializes the SDK, creates the interstitial
     * and starts loading it, in that order, because loadInterstitial uses the object
     * createInterstitial makes.
     */
    public final void initServices() {
        for (AdService service : services) {
            service.initialize();
            service.createInterstitial();
            service.loadInterstitial();
        }
    }

    /**
     * Returns true when more than serviceDelay ms have passed since the timestamp saved for the
     * current serviceIndex, and when put is set also saves now as the new timestamp. A missing
     * timestamp counts as 0, so the first check passes; e.g. saved 1000, now 21601001 and the
     * default delay give 21600001 > 21600000, so true. Each provider index keeps its own
     * SERVICE_TIMESTAMP_ key.
     */
    public final boolean shouldRefresh(Context context, boolean put) {
        long now = System.currentTimeMillis();
        if (now - context.getSharedPreferences("LifeSlideServicePreferences", Context.MODE_PRIVATE).getLong(("SERVICE_TIMESTAMP_" + serviceIndex), 0) > serviceDelay) {
            if (put)
                PreferenceEditors.getServiceEditor(context).putLong(("SERVICE_TIMESTAMP_" +
                        serviceIndex), now).commit();
            return true;
        }
        return false;
    }

    /**
     * A saved SERVICE_TYPE other than 0 or 1 makes get throw IndexOutOfBoundsException here and in
     * the other forwarding methods.
     */
    public final void showBanner(View view, TextView overlay) {
        services.get(serviceIndex).showBanner(view, overlay);
    }

    public final void showNativeSmall(View view, TextView overlay) {
        services.get(serviceIndex).showNativeSmall(view, overlay);
    }

    public final void showNativeMedium(View view, TextView overlay) {
        services.get(serviceIndex).showNativeMedium(view, overlay);
    }

    public final void showNativeLarge(View view, TextView overlay) {
        services.get(serviceIndex).showNativeLarge(view, overlay);
    }

    /**
     * Only the currently selected provider is destroyed; the other one is not touched.
     */
    public final void destroyServices() {
        services.get(serviceIndex).destroy();
    }

    public final void prepareService() {
        services.get(serviceType);
    }

    /**
     * On a 200 reply sets the shared adPercent, stores the banner and rewarded unit ids, then
     * switches provider. Errors while building or sending the request are caught and only printed.
     */
    public final void fetchAdvertiserConfig() {
        try {
            ApiRequest apiRequest = new ApiRequest("/v1.0.0/advertiser/");
            apiRequest.addCallback(HttpURLConnection.HTTP_OK, new ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) throws Exception {
                    Map<String, Object> jsonResponse = (Map<String, Object>) new JSONParser().parse(response.body);

					// percent must be present and numeric; otherwise the callback throws before
					// anything is stored.
					adPercent = ((Number) jsonResponse.get("percent")).intValue();
					
                    // The unit ids are saved before the advertiser is read, so they persist even
                    // if that step throws.
                    PreferenceEditors.getStatusEditor(context).putString("WIDGET_AMBID",
                            (String) jsonResponse.get("banner_unit_id")).commit();
                    PreferenceEditors.getStatusEditor(context).putString("WIDGET_AMRID",
                            (String) jsonResponse.get("rewarded_unit_id")).commit();

                    // Select the ad provider chosen by the server
                    int serviceAd = Integer.parseInt(((Long) jsonResponse.get("advertiser")).toString());
                    // Any advertiser value other than 0 or 1 leaves the current provider
                    // unchanged.
                    switch (serviceAd) {
                        case 0:
                            serviceType = 0;
                            serviceIndex = 0;
                            break;
                        case 1:
                            serviceType = 1;
                            serviceIndex = 1;
                            break;
                    }
                }
            });
            client.execute(apiRequest, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
