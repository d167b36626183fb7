/*
 * Supplies the Google advertising id and ad-tracking state, plus a locally generated id kept in
 * shared preferences. Play services' AdvertisingIdClient is reached only by reflection, so this
 * code loads and runs when that class is absent. The info is fetched through a ContextCache loader
 * and wrapped in AdvertisingInfo. Its methods fall back to limited tracking and a null id whenever
 * the class, a method or a call is unavailable. The getters are marked WorkerThread because
 * loading may block.
 */
package com.seldara.android.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.seldara.android.internal.AdLogger;
import com.seldara.android.internal.ContextCache;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Queries for advertising id and is tracking enabled
 */
public final class AdvertisingIdProvider {
    private final Context appContext;
    /**
     * The loader turns off the Play services version check before fetching. It always queries with
     * the application context, whatever context the cache passes in.
     */
    private final ContextCache<GmsAdvertisingReflection.AdvertisingInfo, Context> advertisingInfoCache =
        new ContextCache<>(new ContextCache.CacheLoader<GmsAdvertisingReflection.AdvertisingInfo, Context>() {
            @Override
            public GmsAdvertisingReflection.AdvertisingInfo onCreate(Context context) {
                GmsAdvertisingReflection.setSkipGmsVersionCheck(true);
                return GmsAdvertisingReflection.getAdvertisingInfo(appContext);
            }
        });
    /**
     * Kept after the first getOrCreateUid call, so preferences are read only once.
     */
    private String uid;

    public AdvertisingIdProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @WorkerThread
    final boolean isAdTrackingEnabled() {
        // When no info is available, isLimitAdTrackingEnabled returns true, so this reports
        // tracking as disabled.
        return !advertisingInfoCache.get(appContext).isLimitAdTrackingEnabled();
    }

    @WorkerThread
    final String getAdvertisingId() {
        return advertisingInfoCache.get(appContext).getId();
    }

    /**
     * Returns a locally generated id, created once and stored in the preferences
     */
    @WorkerThread
    final synchronized String getOrCreateUid() {
        // The method is synchronized, so concurrent first calls cannot each generate and store a
        // different UUID.
        if (uid == null) {
            SharedPreferences prefs
                = appContext.getSharedPreferences("com.seldara.android.preferences", Context.MODE_PRIVATE);
            // This key holds the locally generated UUID, not the Google id. apply writes it
            // asynchronously, while uid already holds the value.
            String seldaraUid = prefs.getString("advertising_id", null);
            if (seldaraUid == null) {
                seldaraUid = UUID.randomUUID().toString();
                prefs.edit().putString("advertising_id", seldaraUid).apply();
            }
            uid = seldaraUid;
        }
        return uid;
    }

    /**
     * Access to the GMS AdvertisingIdClient class
     */
    static final class GmsAdvertisingReflection {
        /**
         * Null when the ads identifier class is not on the classpath. Every static call checks it
         * first.
         */
        private static final Class adClientClass;

        static {
            Class advertisingClass = null;
            try {
                advertisingClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            } catch (ClassNotFoundException ignored) {
            }

            adClientClass = advertisingClass;
        }

        /**
         * Get the advertising id info from the AdvertisingIdClient
         */
        @NonNull
        static AdvertisingInfo getAdvertisingInfo(Context applicationContext) {
            Object adInfo = null;
            if (adClientClass != null) {
                try {
                    Method getAdvertisingIdInfo = adClientClass.getMethod("getAdvertisingIdInfo", Context.class);
                    // Both reflected methods are static on AdvertisingIdClient, hence the null
                    // receiver.
                    adInfo = getAdvertisingIdInfo.invoke(null, applicationContext);
                } catch (Exception e) {
                    AdLogger.logError("Could not getAdvertisingIdInfo", e);
                }
            }

            // Never null: a missing class or a failed call yields a wrapper around null.
            return new AdvertisingInfo(adInfo);
        }

        /**
         * Call setShouldSkipGmsCoreVersionCheck on the AdvertisingIdClient class
         */
        static void setSkipGmsVersionCheck(boolean skip) {
            if (adClientClass != null) {
                try {
                    Method setSkipGmsCoreVersionCheck
                        = adClientClass.getMethod("setShouldSkipGmsCoreVersionCheck", Boolean.TYPE);
                    setSkipGmsCoreVersionCheck.invoke(null, skip);
                } catch (Exception e) {
                    AdLogger.logError("Could not setShouldSkipGmsCoreVersionCheck", e);
                }
            }
        }

        /**
         * Proxy access to the AdvertisingIdClient.Info class
         */
        static final class AdvertisingInfo {
            private final Object infoObject;
            private final Method limitAdTrackingMethod;
            private final Method idMethod;

            private AdvertisingInfo(@Nullable Object infoObject) {
                this.infoObject = infoObject;

                Method isLimitAdTrackingEnabled;
                Method getId;
                if (this.infoObject != null) {
                    Class<?> infoClass = this.infoObject.getClass();
                    try {
                        isLimitAdTrackingEnabled = infoClass.getMethod("isLimitAdTrackingEnabled");
                        // getId is looked up separately, so its absence still leaves a usable
                        // isLimitAdTrackingEnabled. A missing isLimitAdTrackingEnabled clears
                        // both.
                        try {
                            getId = infoClass.getMethod("getId");
                        } catch (NoSuchMethodException e) {
                            getId = null;
                        }
                    } catch (NoSuchMethodException e) {
                        isLimitAdTrackingEnabled = null;
                        getId = null;
                    }
                } else {
                    isLimitAdTrackingEnabled = null;
                    getId = null;
                }

                this.limitAdTrackingMethod = isLimitAdTrackingEnabled;
                this.idMethod = getId;
            }

            final boolean isLimitAdTrackingEnabled() {
                if (infoObject != null && limitAdTrackingMethod != null) {
                    try {
                        // Any exception, including unboxing a null result, falls through to the
                        // default below.
                        return (Boolean) limitAdTrackingMethod.invoke(infoObject);
                    } catch (Exception e) {
                        // InvocationTargetException, IllegalArgumentException, IllegalAccessException
                    }
                }
                // An unknown state is treated as limited tracking.
                return true;
            }

            public final String getId() {
                if (infoObject != null && idMethod != null) {
                    try {
                        return (String) idMethod.invoke(infoObject);
                    } catch (Exception e) {
                        // InvocationTargetException, IllegalArgumentException, IllegalAccessException
                    }
                }
                // Also null when tracking info came back but the id could not be read.
                return null;
            }
        }
    }
}
