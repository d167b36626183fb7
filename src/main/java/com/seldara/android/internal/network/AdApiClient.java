package com.seldara.android.internal.network;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.WorkerThread;

import com.seldara.android.internal.AppInfo;
import com.seldara.android.internal.ContextCache;
import com.seldara.android.internal.DeviceInfo;
import com.seldara.android.internal.data.Data;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Handles API calls and parses JSON API responses.
 */
public final class AdApiClient {
    /**
     * Prefix that decides which requests the interceptor decorates.
     */
    private final String baseUrl;
    /**
     * Volatile so the double-checked initialisation in getApiService publishes a fully built
     * service.
     */
    private volatile AdApi apiService;
    private final Context context;
    private final AdvertisingIdProvider advertisingProvider;
    /**
     * Replaced or merged only inside synchronized setters. Readers take one snapshot of the
     * reference.
     */
    private volatile Map<String, String> extraParams;

    public AdApiClient(Context context, String baseUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.advertisingProvider = new AdvertisingIdProvider(context);
    }

    /**
     * Adds the advertising, app and device parameters sent with every API call.
     */
    @WorkerThread
    private HttpUrl.Builder addCommonParams(HttpUrl.Builder urlBuilder) {
        // Worker thread only: the advertising lookup and the preferences read may block.
        AppInfo appInfo = AppInfo.get(context);
        DeviceInfo deviceInfo = DeviceInfo.get(context);

        // The Google advertising id is only sent when ad tracking is enabled
        boolean isAdTrackingEnabled = advertisingProvider.isAdTrackingEnabled();
        if (isAdTrackingEnabled) {
            // getAdvertisingId may return null when the GMS info call fails.
            urlBuilder.addQueryParameter("gaid", advertisingProvider.getAdvertisingId());
        }
        urlBuilder.addQueryParameter("ad_tracking_enabled", Boolean.toString(isAdTrackingEnabled));
        urlBuilder.addQueryParameter("seldara_uid", advertisingProvider.getOrCreateUid());

        // The App ID
        urlBuilder.addQueryParameter("appid", Integer.toString(appInfo.appId))
            .addQueryParameter("platform", "Android")
            .addQueryParameter("sdk_type", "Android")
            .addQueryParameter("osversion", android.os.Build.VERSION.RELEASE)
            .addQueryParameter("device", android.os.Build.MODEL)
            .addQueryParameter("devicename", deviceInfo.getDeviceName())
            .addQueryParameter("sdkversion", "1.2.6")
            .addQueryParameter("pkd_id", deviceInfo.packageName)
            .addQueryParameter("pkg_rev", deviceInfo.packageRevision)
            .addQueryParameter("app_version", deviceInfo.appVersion) // the app version
            .addQueryParameter("display_w", Integer.toString(deviceInfo.displayWidth)) // the pixel width of the given display
            .addQueryParameter("display_h", Integer.toString(deviceInfo.displayHeight)) // the pixel height of the given display
            .addQueryParameter("display_d", Float.toString(deviceInfo.displayDensity)) // the density of the display
            .addQueryParameter("language_code", Locale.getDefault().getISO3Language()) // the language the user has their device set to
            .addQueryParameter("timezone", deviceInfo.getTimezone()) // the time zone the user has their device set to
            .addQueryParameter("carrier_name", deviceInfo.getCarrierName()); // the name of the cellular carrier for the user

        // Extra parameters are appended after the common ones. A duplicate name adds a second
        // value rather than replacing the first.
        Map<String, String> params = extraParams;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return urlBuilder;
    }

    public final AdApi getApiService() {
        // Double-checked locking builds the client and service only once.
        if (apiService == null) {
            synchronized (this) {
                if (apiService == null) {
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        // Add the common parameters and override the default user-agent
                        .addInterceptor(new Interceptor() {
                            // The User-Agent is computed once through the cache, not per request.
                            final ContextCache<String, Context> userAgentCache
                                = new ContextCache<>(context -> AdApiClient.defaultUserAgent(context));

                            @Override
                            public Response intercept(Interceptor.Chain chain) throws IOException {
                                Request request = chain.request();
                                // Requests outside baseUrl, such as prefetches to other hosts,
                                // pass through unchanged.
                                if (request.url().toString().startsWith(baseUrl)) {
                                    HttpUrl url = request.url();
                                    // addCommonParams runs on the thread executing the call, so
                                    // calls through this client must not execute on the main
                                    // thread.
                                    request = request.newBuilder()
                                        .url(addCommonParams(url.newBuilder()).build())
                                        .header("User-Agent", userAgentCache.get(context))
                                        .build();
                                }
                                return chain.proceed(request);
                            }
                        })
                        .build();
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(MoshiConverterFactory.create(Data.getMoshi()))
                        .client(okHttpClient);
                    Retrofit retrofit = retrofitBuilder.build();
                    apiService = retrofit.create(AdApi.class);
                }
            }
        }
        return apiService;
    }

    public final synchronized void setExtraParams(Map<String, String> extraParams) {
        // Copied, so later changes to the caller's map are not sent.
        this.extraParams = new HashMap<>(extraParams);
    }

    /**
     * Requests a URL and ignores the result.
     *
     * @param uri the URI string to request.
     */
    public final void prefetchUrl(String uri) {
        // Reads the field directly, so getApiService must have run first.
        apiService.downloadFile(uri).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // do nothing
            }

            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // do nothing
            }
        });
    }

    private static String defaultUserAgent(Context context) {
        // WebSettings.getDefaultUserAgent exists from API 17. Any exception falls back to the JVM
        // http.agent property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception ignored) {

            }
        }
        return System.getProperty("http.agent");
    }

    @WorkerThread
    public final String buildWallUrl(String sessionId) {
        // baseUrl must be a valid http or https URL, or parse returns null.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
        urlBuilder.addPathSegment("wall");
        // salt and location come before the common and extra parameters.
        return addCommonParams(urlBuilder.addQueryParameter("salt", sessionId).addQueryParameter("location", "sdk")).toString();
    }

    public final synchronized void addExtraParams(Map<String, String> params) {
        if (extraParams != null) {
            // Merges into a new copy, so a request reading the old one is not disturbed; keys
            // already present are overwritten.
            Map<String, String> merged = new HashMap<>(extraParams);
            merged.putAll(params);
            extraParams = merged;
        } else {
            setExtraParams(params);
        }
    }
}
