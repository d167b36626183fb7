/*
 * Holds the SDK's single shared configuration and starts it up. getInstance creates the instance
 * on first use. init builds the HttpClientWrapper and checks the manifest, then on a new thread
 * sets the Api-Key header, finds the advertising id or falls back to a device id, sets it as the
 * User header, marks itself initialized and calls back. DeviceInfo reads advertisingId from here
 * when building headers, so those headers lack User until that thread has set it.
 */
package io.presage.network;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.presage.runtime.DeviceIdProvider;
import io.presage.runtime.Logger;
import io.presage.provider.PresageProvider;
import io.presage.components.ManifestChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SdkConfig {
    public static final String TAG = "SdkConfig";
    private static SdkConfig instance;

    public HttpClientWrapper httpClient;
    public String advertisingId;

    public float timeoutSeconds = 3.0F;
    public boolean debugEnabled = false;
    public boolean loggingEnabled = false;

    public int retryCount = 3;

    public int batchSize = 1;
    public long flushIntervalSeconds = 30L;
    public int maxRetries = 3;
    public int threadCount = 1;

    public long cacheDurationSeconds = 180L;
    public long sessionTimeoutSeconds = 50L;

    public Set<String> blacklist;
    public Set<String> whitelist;

    public boolean started = false;
    public boolean initialized = false;

    public List<String> pendingUrls;
    public Set<String> pendingPackages;

    private ManifestChecker manifestChecker;

    /**
     * Created on the first call and returned on every later one.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    private SdkConfig() {
    }

    public static final class InitType {
        public static final int LIVE = 1;
        public static final int DEBUG = 2;

        protected InitType() {
        }
    }

    public interface InitCallback {
        void onInit();
    }

    /**
     * initialized turns true only at the end of the background thread, so the early return applies
     * only after that point.
     */
    public final void init(final Context context, int initType, final InitCallback callback) {
        if (initialized) {
            return;
        }
        pendingUrls = new ArrayList<>();
        final Context appContext = context.getApplicationContext();
        // LIVE builds a client without retries; DEBUG and any other value build one in debug mode,
        // which registers with RetryScheduler.
        switch (initType) {
            case InitType.LIVE:
                httpClient = new HttpClientWrapper(appContext, false);
                break;
            case InitType.DEBUG:
                httpClient = new HttpClientWrapper(appContext, true);
                break;
            default:
                httpClient = new HttpClientWrapper(appContext, true);
                Logger.warning(TAG, "init type is not good");
        }
        manifestChecker = new ManifestChecker();
        // Uses the passed context here, while the thread below uses the application context.
        manifestChecker.checkManifest(context, context.getPackageName());
        // Runs off the calling thread, since fetching the advertising id may block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Api-Key is set before the id lookup, so it is in place even if the lookup fails.
                httpClient.setApiKey(new String[]{PresageProvider.getPublisherId(appContext)});
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                    // A null id is turned into an exception so it takes the same fallback as a
                    // failed lookup.
                    if (advertisingId == null) {
                        throw new Exception("aaid is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // DeviceIdProvider.getDeviceId supplies the User value when no advertising id
                    // is available.
                    advertisingId = DeviceIdProvider.getDeviceId(appContext);
                }
                httpClient.setUser(advertisingId);

                // Set only after both header calls, so onInit runs with Api-Key and User already
                // applied.
                initialized = true;
                if (callback != null) {
                    callback.onInit();
                }
            }

        }).start();
    }


}
