/*
 * Links several installed apps that each answer the "io.presage.PresageService.PIVOT" service
 * action and declare a PresageProvider, by reading and writing those providers through the content
 * resolver. Most public methods first ask PackageManager for the PIVOT services. They then find
 * each owning package's PresageProvider authority and query or update tables such as SDK_BUILD,
 * API_KEYS, DATA_OPTIN and CACHE under it. findBestService ranks the packages by SDK build and
 * data opt-in, and findRunningService uses that ranking to stop duplicate running copies.
 * syncApiKeys merges keys across packages, updateCacheProfile and updateAaid push values into
 * every provider, and clearCache wipes each provider's cache plus matching local preferences. Each
 * package is handled in its own try block, so a package that throws an Exception is logged and
 * skipped while the loop goes on.
 */
package io.presage.runtime;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import io.presage.profig.model.ProfigConfig;
import io.presage.provider.ContentResolverHelper;
import io.presage.provider.PresageProvider;
import io.presage.provider.PresageProvider.ProviderTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers and no instance state. Every call builds its own
 * ContentResolverHelper, so the methods need no setup and no particular call order.
 */
public class PresageSyncUtils {
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "PresageSyncUtils";

    /**
     * Returns the service of the package that should act as the single active one, or null. A
     * candidate needs SDK build 100 or above and a non-empty, non-zero integer key in its API_KEYS
     * row for its own package. Opted-in candidates (DATA_OPTIN v == 1) win, then the highest
     * build, then the alphabetically first package. Example: A build 120 not opted in, B and C
     * build 110 opted in; the result is B, because opt-in beats the higher build and "B" sorts
     * before "C".
     */
    public static ServiceInfo findBestService(Context context) {
        if (context == null) {
            return null;
        } else if (context.getContentResolver() == null) {
            return null;
        } else {
            // A null list means PackageManager threw, so there is nothing to rank. An empty list
            // falls through the loop and ends in the "no app is with apikey" return.
            List<ResolveInfo> pivotServices = queryServices(context, "io.presage.PresageService.PIVOT");
            if (pivotServices == null) {
                return null;
            }
            // Both maps are keyed by SDK build and hold every qualifying service of that build.
            // optedInServices is always a subset of servicesWithApiKey.
            Map<Integer, List<ServiceInfo>> optedInServices = new HashMap();
            Map<Integer, List<ServiceInfo>> servicesWithApiKey = new HashMap();
            // One helper serves every query in the loop. Each query names its package's own
            // authority, so one resolver reaches all providers.
            ContentResolverHelper providers = new ContentResolverHelper(context.getContentResolver());
            for (ResolveInfo pivotService : pivotServices) {
                try {
                    // The package's providers are asked for, so that findPresageProvider can see them.
                    ProviderInfo providerInfo = findPresageProvider(context.getPackageManager().getPackageInfo(pivotService.serviceInfo.packageName, PackageManager.GET_PROVIDERS));
                    // If findPresageProvider returned null, reading authority throws, and the
                    // outer catch logs and skips that package.
                    Cursor cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_BUILD, providerInfo.authority), null, null, null);
                    // A null cursor is retried once with the identical query. If both attempts
                    // return null, sdkBuild stays -1 and the package is rejected below.
                    if (cursor == null) {
                        cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_BUILD, providerInfo.authority), null, null, null);
                    }
                    // -1 is the "unknown" marker checked just after the cursor is read.
                    int sdkBuild = -1;
                    if (cursor != null) {
                        try {
                            // Only the last row is read, so if the table holds several rows the
                            // newest-positioned one decides the build.
                            if (cursor.moveToLast()) {
                                sdkBuild = cursor.getInt(cursor.getColumnIndex("sdkbuild"));
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // Builds below 100 fall through both branches without a log and never become
                    // candidates.
                    if (sdkBuild == -1) {
                        Logger.warning(TAG, "can not get sdk build version");
                    } else if (sdkBuild >= 100) {
                        String selection;
                        String apiKey = null;
                        String[] projection = new String[]{"apikey"};
                        // Limits the API_KEYS read to the row for the provider's own package, so
                        // each package is judged by its own key only.
                        selection = "package = \"" + providerInfo.packageName + "\"";
                        Cursor cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority), projection, selection, null);
                        if (cApiKey == null) {
                            cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority), projection, selection, null);
                        }
                        if (cApiKey != null) {
                            try {
                                if (cApiKey.moveToLast()) {
                                    apiKey = cApiKey.getString(cApiKey.getColumnIndex("apikey"));
                                }
                            } finally {
                                cApiKey.close();
                            }
                        }

                        // A null or empty key skips the package silently, so it counts neither as
                        // opted in nor as a fallback.
                        if (apiKey != null && !apiKey.isEmpty()) {
                            try {
                                // The key must parse as an int and must not be zero. Example: "0"
                                // is rejected as zero, while "abc" and "2147483648" (above
                                // Integer.MAX_VALUE) throw NumberFormatException and are rejected
                                // as invalid.
                                if (Integer.parseInt(apiKey) == 0) {
                                    Logger.warning(TAG, "api key is 0");
                                    continue;
                                }
                            } catch (Exception e) {
                                Logger.warning(TAG, "invalid api key");
                                continue;
                            }

                            Cursor cDataOptin = providers.query(PresageProvider.getUri(ProviderTable.DATA_OPTIN, providerInfo.authority), null, null, null);
                            if (cDataOptin == null) {
                                cDataOptin = providers.query(PresageProvider.getUri(ProviderTable.DATA_OPTIN, providerInfo.authority), null, null, null);
                            }
                            // Defaults to 0 when the DATA_OPTIN table is missing or empty, so such
                            // a package counts only as a fallback candidate.
                            int dataOptin = 0;
                            if (cDataOptin != null) {
                                try {
                                    if (cDataOptin.moveToLast()) {
                                        dataOptin = cDataOptin.getInt(cDataOptin.getColumnIndex("v"));
                                    }
                                } finally {
                                    cDataOptin.close();
                                }
                            }

                            // Only the exact value 1 counts as opted in. Any other stored integer
                            // is treated like no opt-in.
                            if (dataOptin == 1) {
                                // services with the data opt-in flag set are preferred
                                if (!optedInServices.containsKey(sdkBuild)) {
                                    optedInServices.put(sdkBuild, new ArrayList());
                                }
                                // Several packages with the same build share one list. The tie
                                // between them is broken later by package name.
                                optedInServices.get(sdkBuild).add(pivotService.serviceInfo);
                            }

                            // every service with an api key is a fallback candidate
                            if (!servicesWithApiKey.containsKey(sdkBuild)) {
                                servicesWithApiKey.put(sdkBuild, new ArrayList());
                            }
                            servicesWithApiKey.get(sdkBuild).add(pivotService.serviceInfo);
                        }
                    }
                } catch (Exception e2) {
                    Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e2);
                }
            }
            // Opted-in candidates are consulted first. The full candidate map is used only when no
            // package opted in.
            if (optedInServices.isEmpty()) {
                if (servicesWithApiKey.isEmpty()) {
                    Logger.info(TAG, "no app is with apikey :(");
                    return null;
                }
                Logger.info(TAG, "none data optin");
                // Collections.max over the key set picks the highest build. Example: keys {100,
                // 115} pick the list stored under 115.
                return pickFirstService(servicesWithApiKey.get(Collections.max(servicesWithApiKey.keySet())));
            }
            return pickFirstService(optedInServices.get(Collections.max(optedInServices.keySet())));
        }
    }

    /**
     * Sorts the given list in place by packageName and returns its first element, so ties within
     * one build always resolve to the alphabetically smallest package. Callers only pass lists
     * that had at least one element added, so get(0) finds an element. A null list gives null.
     */
    private static ServiceInfo pickFirstService(List<ServiceInfo> list) {
        if (list == null) {
            return null;
        }
        Collections.sort(list, new Comparator<ServiceInfo>() {
            @Override
            public final int compare(ServiceInfo a, ServiceInfo b) {
                return a.packageName.compareTo(b.packageName);
            }
        });
        return list.get(0);
    }

    /**
     * Wraps queryIntentServices with no flags. Any RuntimeException from PackageManager is logged
     * and turned into null, which every caller treats as a reason to stop early.
     */
    private static List<ResolveInfo> queryServices(Context context, String action) {
        try {
            return context.getPackageManager().queryIntentServices(new Intent(action), 0);
        } catch (RuntimeException e) {
            Logger.info(TAG, "can not query presage service", e);
            return null;
        }
    }

    //获取AndroidManifest.xml file中meta-data中的参数
    private static Bundle getAppMetaData(Context context, String packageName) {
        // Starts as null so that a failed lookup (for example an unknown package, whose exception
        // is swallowed below) and an app without meta-data both end in the empty-Bundle fallback.
        Bundle metaData = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
        }

        catch (Exception e) {}

        // here if null will be meta-data NullPointer exception
        if (null == metaData) {
            metaData = new Bundle();
        }

        return metaData;
    }

    /**
     * Returns the running service whose class name equals serviceName. If none match it returns
     * null. If exactly one matches it returns that one. If several match, only the one chosen by
     * findBestService is kept: every other match is stopped with stopService. If the best one is
     * not among them, all of them are stopped and null is returned.
     */
    public static ActivityManager.RunningServiceInfo findRunningService(Context context, String serviceName) {
        if (serviceName == null) {
            return null;
        }
        // The lookup is not guarded, so a null context throws here rather than returning null.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesWithName = new ArrayList<>();
        try {
            // Integer.MAX_VALUE as the limit asks for every running service the system will
            // report. Matching is by class name only, so copies of the same class in different
            // packages all match.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                    servicesWithName.add(runningServiceInfo);
                }
            }
        } catch (Exception e) {
            // A failure while listing services returns null before any service is stopped.
            Logger.info(TAG, e.getMessage(), e);
            return null;
        }
        switch (servicesWithName.size()) {
            case 0:
                break;
            case 1:
                return servicesWithName.get(0);
            default:
                Logger.info(TAG, "there are more than one running service -> not good");
                // When no best service can be chosen, nothing is stopped and null is returned.
                ServiceInfo bestService = findBestService(context);
                if (bestService == null) {
                    return null;
                }
                // Built from the chosen service's package and class so it can be compared against
                // each running component.
                ComponentName bestServiceComponent = new ComponentName(bestService.packageName, bestService.name);
                ActivityManager.RunningServiceInfo bestRunningService = null;
                for (ActivityManager.RunningServiceInfo runningService : servicesWithName) {
                    // ComponentName equality compares both package and class name, so only the
                    // exact chosen component is spared.
                    if (!runningService.service.equals(bestServiceComponent)) {
                        Intent intent = new Intent();
                        intent.setComponent(runningService.service);
                        context.stopService(intent);
                    } else {
                        bestRunningService = runningService;
                    }
                }
                return bestRunningService;
        }
        return null;
    }

    /**
     * Reads every row of the calling app's own API_KEYS table and returns the keys, with the
     * caller's own key moved to the front. Example: rows (b, k2), (me, k1), (c, k3) read by
     * package "me" give [k1, k2, k3]. If no cursor is returned, the result is an empty array. Only
     * a null context gives null.
     */
    public static String[] getApiKeys(Context context) {
        if (context == null) {
            return null;
        }
        ContentResolverHelper providers = new ContentResolverHelper(context.getContentResolver());
        List<String> newList = new ArrayList<>();
        // The authority comes from the calling context, not from a PIVOT lookup, so only this
        // app's provider is read.
        Cursor cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, PresageProvider.getAuthority(context)), null, null, null);
        if (cApiKey == null) {
            cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, PresageProvider.getAuthority(context)), null, null, null);
        }
        if (cApiKey != null) {
            while (cApiKey.moveToNext()) {
                String packageName = cApiKey.getString(cApiKey.getColumnIndex("package"));
                String apiKey = cApiKey.getString(cApiKey.getColumnIndex("apikey"));
                // Rows with a null package are dropped, and so are all rows if the context reports
                // no package name.
                if (!(packageName == null || context.getPackageName() == null)) {
                    if (context.getPackageName().equals(packageName)) {
                        // Inserting at index 0 puts the caller's key first. If several rows name
                        // the caller, the last one read ends up first.
                        newList.add(0, apiKey);
                    } else {
                        newList.add(apiKey);
                    }
                }
            }
            cApiKey.close();
        }
        return newList.toArray(new String[newList.size()]);
    }

    /**
     * Returns one SDK version string per PIVOT service, in query order, except that the calling
     * app's own version is swapped into index 0. Example: services [X, Me, Y] with versions "1",
     * "2", "3" give ["2", "1", "3"]. A package that fails leaves null in its slot, because i still
     * advances.
     */
    public static String[] getSdkVersions(Context context) {
        if (context == null) {
            return null;
        }
        ContentResolverHelper providers = new ContentResolverHelper(context.getContentResolver());
        List<ResolveInfo> pivotServices = queryServices(context, "io.presage.PresageService.PIVOT");
        if (pivotServices == null) {
            return null;
        }
        int i = 0;
        // Sized to the number of services found, so the array length always equals the list size,
        // even when some slots stay null.
        String[] sdkVersions = new String[pivotServices.size()];
        for (ResolveInfo pivotService : pivotServices) {
            PackageInfo packageInfo;
            Cursor cursor = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pivotService.serviceInfo.packageName, PackageManager.GET_PROVIDERS);
                ProviderInfo providerInfo = findPresageProvider(packageInfo);

                cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_VERSION, providerInfo.authority), null, null, null);
                if (cursor == null) {
                    cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_VERSION, providerInfo.authority), null, null, null);
                }
                String sdkVersion = null;
                if (cursor != null) {
                    if (cursor.moveToLast()) {
                        sdkVersion = cursor.getString(cursor.getColumnIndex("sdkversion"));
                    }
                    cursor.close();
                }
                // If the caller's package is already first (i == 0), it is stored in place and no
                // swap is needed.
                if (!packageInfo.packageName.equals(context.getPackageName()) || i == 0) {
                    sdkVersions[i] = sdkVersion;
                } else {
                    // the calling app's own version goes first
                    String firstVersion = sdkVersions[0];
                    // Swaps rather than overwrites, so the version that was first moves to the
                    // caller's slot and no entry is lost.
                    sdkVersions[0] = sdkVersion;
                    sdkVersions[i] = firstVersion;
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Logger.info(TAG, "cursor close error", e);
                    }
                }
            } catch (Exception e2) {
                Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e2);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e3) {
                        Logger.info(TAG, "cursor close error", e3);
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e3) {
                        Logger.info(TAG, "cursor close error", e3);
                    }
                }
                throw th;
            }
            // Advancing i after a failure too keeps every later version in the slot that matches
            // its service's position.
            i++;
        }
        return sdkVersions;
    }

    /**
     * Finds the provider whose class name equals PresageProvider's canonical name and returns the
     * first match. It returns null when the PackageInfo was fetched without GET_PROVIDERS or the
     * package declares no such provider. Most callers read authority from the result straight
     * away, so a null result surfaces as an exception inside their per-package try.
     */
    private static ProviderInfo findPresageProvider(PackageInfo packageInfo) {
        String presageProviderName = PresageProvider.class.getCanonicalName();
        if (packageInfo.providers != null) {
            for (ProviderInfo providerInfo : packageInfo.providers) {
                if (providerInfo.name.equals(presageProviderName)) {
                    return providerInfo;
                }
            }
        }
        return null;
    }

    /**
     * Writes the advertising id as a k="aaid" row into the AAID table of every PIVOT package's
     * provider, including the caller's own. A package that fails is logged and the rest are still
     * updated.
     */
    public static void updateAaid(Context context, String aaid) {
        if (context == null) {
            return;
        }
        ContentResolverHelper providers = new ContentResolverHelper(context.getContentResolver());
        List<ResolveInfo> pivotServices = queryServices(context, "io.presage.PresageService.PIVOT");
        if (pivotServices == null) {
            return;
        }
        for (ResolveInfo pivotService : pivotServices) {
            try {
                ProviderInfo providerInfo = findPresageProvider(context.getPackageManager().getPackageInfo(pivotService.serviceInfo.packageName, PackageManager.GET_META_DATA | PackageManager.GET_PROVIDERS));
                ContentValues values = new ContentValues();
                values.put("k", "aaid");
                values.put("v", aaid);
                // The update has no selection, so choosing which row to replace is left to the
                // provider.
                providers.update(PresageProvider.getUri(ProviderTable.AAID, providerInfo.authority), values, null, null);
            } catch (Exception e) {
                Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e);
            }
        }
    }

    /**
     * For each package, resolves that package's API key and, if one of profiles carries the same
     * key, pushes that profile into the package's provider. Packages below build 100 take the key
     * from the "presage_key" manifest meta-data. Newer ones take it from their API_KEYS table.
     * Only the first matching profile is written. A null list or a profile with a null apiKey
     * fails inside the per-package catch.
     */
    public static void updateCacheProfile(Context context, List<ProfigConfig> profiles, String rawString) {
        if (context == null) {
            return;
        }
        ContentResolverHelper providers = new ContentResolverHelper(context.getContentResolver());
        List<ResolveInfo> pivotServices = queryServices(context, "io.presage.PresageService.PIVOT");
        if (pivotServices == null) {
            return;
        }
        for (ResolveInfo pivotService : pivotServices) {
            try {
                ProviderInfo providerInfo = findPresageProvider(context.getPackageManager().getPackageInfo(pivotService.serviceInfo.packageName, PackageManager.GET_META_DATA | PackageManager.GET_PROVIDERS));

                // Declared outside the try so that both the success path and the catch path assign
                // it before the check after the try.
                int sdkBuild;
                Cursor cursor = null;
                try {
                    cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_BUILD, providerInfo.authority), null, null, null);
                    if (cursor == null) {
                        cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_BUILD, providerInfo.authority), null, null, null);
                    }
                    sdkBuild = -1;
                    if (cursor != null) {
                        if (cursor.moveToLast()) {
                            sdkBuild = cursor.getInt(cursor.getColumnIndex("sdkbuild"));
                        }
                        cursor.close();
                    }
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Logger.info(TAG, "cursor close error", e);
                        }
                    }
                } catch (Exception e2) {
                    // Resetting to -1 here makes a failed build query skip the package, the same
                    // as a missing build row.
                    sdkBuild = -1;
                    Logger.info(TAG, "can not get sdk build version", e2);
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e3) {
                            Logger.info(TAG, "cursor close error", e3);
                        }
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e4) {
                            Logger.info(TAG, "cursor close error", e4);
                        }
                    }
                    throw th;
                }
                if (sdkBuild == -1) {
                    Logger.warning(TAG, "can not get sdk build version");
                } else {
                    ContentValues values;
                    String apiKey;
                    String[] projection;
                    String selection;
                    ContentValues values2;
                    // Older providers are not read for their key. The package's manifest meta-data
                    // is used instead.
                    if (sdkBuild < 100) {
                        Bundle metaData = getAppMetaData(context, pivotService.serviceInfo.packageName);
                        apiKey = null;

                        if(metaData != null ) {
                            // Bundle.get returns whatever type the manifest value parsed to.
                            // toString turns a numeric value such as the integer 12345 into
                            // "12345" for comparison with profile keys.
                            Object key = metaData.get("presage_key");
                            if (key != null) {
                                apiKey = key.toString();
                            }
                        }
                    } else {
                        apiKey = null;
                        projection = new String[]{"apikey"};
                        // Selects the API_KEYS row belonging to this provider's own package, as
                        // findBestService does.
                        selection = "package = \"" + providerInfo.packageName + "\"";

                        Cursor cApiKey = null;
                        try {
                            cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority), projection, selection, null);
                            if (cApiKey == null) {
                                cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority), projection, selection, null);
                            }
                            if (cApiKey != null) {
                                if (cApiKey.moveToLast()) {
                                    apiKey = cApiKey.getString(cApiKey.getColumnIndex("apikey"));
                                }
                                cApiKey.close();
                            }
                            if (cApiKey != null) {
                                try {
                                    cApiKey.close();
                                } catch (Exception e5) {
                                    Logger.info(TAG, "cursor close error", e5);
                                }
                            }
                        } catch (Exception e6) {
                            Logger.info(TAG, "can not get api key ", e6);
                            if (cApiKey != null) {
                                try {
                                    cApiKey.close();
                                } catch (Exception e7) {
                                    Logger.info(TAG, "cursor close error", e7);
                                }
                            }
                        } catch (Throwable th2) {
                            if (cApiKey != null) {
                                try {
                                    cApiKey.close();
                                } catch (Exception e8) {
                                    Logger.info(TAG, "cursor close error", e8);
                                }
                            }
                            throw th2;
                        }
                    }
                    // A package with no usable key gets no profile and moves straight to the next
                    // package.
                    if (apiKey == null || apiKey.isEmpty()) {
                        continue;
                    } else {
                        // Profiles are scanned in list order. The break after the writes means
                        // only the first profile with an equal key is pushed, even if later ones
                        // share it.
                        for (ProfigConfig profile : profiles) {
                            if (profile.apiKey.equals(apiKey)) {
                                values2 = new ContentValues();
                                values2.put("k", "apikey");
                                values2.put("v", profile.apiKey);
                                // The updates run in a fixed order: API_KEY, DATA_OPTIN,
                                // optionally ADS_TIMEOUT, PROFIG, LAUNCH_OPTIN, ADS_OPTIN. If one
                                // throws, the rest for this package are skipped by the outer
                                // catch.
                                providers.update(PresageProvider.getUri(ProviderTable.API_KEY, providerInfo.authority), values2, null, null);
                                ContentValues dataOptin = new ContentValues();
                                dataOptin.put("k", "data_optin_v21");
                                dataOptin.put("v", profile.dataOptin);
                                providers.update(PresageProvider.getUri(ProviderTable.DATA_OPTIN, providerInfo.authority), dataOptin, null, null);

                                // A missing ads config, or a timeout of zero or below, writes
                                // nothing, so the provider keeps whatever timeout it already had.
                                if (profile.adsConfig != null && profile.adsConfig.timeout > 0.0f) {
                                    values = new ContentValues();
                                    values.put("k", "ads_timeout");
                                    values.put("v", profile.adsConfig.timeout);
                                    providers.update(PresageProvider.getUri(ProviderTable.ADS_TIMEOUT, providerInfo.authority), values, null, null);
                                }
                                values = new ContentValues();
                                values.put("k", "raw_string");
                                values.put("v", rawString);
                                // The same rawString goes to every matched package, unlike the
                                // per-profile values around it.
                                providers.update(PresageProvider.getUri(ProviderTable.PROFIG, providerInfo.authority), values, null, null);


                                // Opt-ins are taken from the profile's optins collection by exact
                                // string, so "launch" and "ads" must match in case and spelling.
                                boolean launchOptin = profile.optins.contains("launch");
                                values2 = new ContentValues();
                                values2.put("k", "launch_optin");
                                values2.put("v", launchOptin);
                                providers.update(PresageProvider.getUri(ProviderTable.LAUNCH_OPTIN, providerInfo.authority), values2, null, null);
                                boolean adsOptin = profile.optins.contains("ads");
                                values2 = new ContentValues();
                                values2.put("k", "ads_optin");
                                values2.put("v", adsOptin);
                                providers.update(PresageProvider.getUri(ProviderTable.ADS_OPTIN, providerInfo.authority), values2, null, null);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e9) {
                Logger.info(TAG, "error in updateCacheProfig", e9);
            }
        }
    }

    /**
     * Works in two stages. First it deletes every row of the CACHE table in each PIVOT package's
     * provider. Then it removes matching entries from this app's "presage" preferences. The
     * preferences stage runs even when the service query returned null.
     */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        ContentResolverHelper providers = new ContentResolverHelper(context.getContentResolver());
        List<ResolveInfo> pivotServices = queryServices(context, "io.presage.PresageService.PIVOT");
        if (pivotServices != null) {
            for (ResolveInfo pivotService : pivotServices) {
                try {
                    ProviderInfo providerInfo = findPresageProvider(context.getPackageManager().getPackageInfo(pivotService.serviceInfo.packageName, PackageManager.GET_META_DATA | PackageManager.GET_PROVIDERS));
                    // Unlike the other loops here, a package without the provider is skipped
                    // explicitly rather than through an exception.
                    if (providerInfo == null) {
                        continue;
                    } else {
                        Uri cacheTable = PresageProvider.getUri(ProviderTable.CACHE, providerInfo.authority);
                        if (cacheTable == null) {
                            continue;
                        } else {
                            // A null selection on delete removes every row in the cache table.
                            providers.delete(cacheTable, null, null);
                        }
                    }
                } catch (Exception e) {
                    Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e);
                }
            }
        }
        // remove cached entries from the shared preferences
        SharedPreferences preferences = context.getSharedPreferences("presage", Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        Map<String, ?> all = preferences.getAll();
        if (all == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            // Prefixes match case-sensitively. Example: "CS_home" and "timing_x" are removed,
            // while "cs_home" is kept.
            if (key != null && (key.startsWith("CS") || key.startsWith("timing"))) {
                editor.remove(key);
            }
        }
        // commit writes synchronously and all queued removals are applied together. Its boolean
        // result is not checked.
        editor.commit();
    }

    /**
     * Merges API keys across all packages and writes the merged set back into every provider of
     * build 100 and above. Packages of build 100 and above contribute every row of their API_KEYS
     * table that names a package, and the newest update_time per package is kept. Older packages contribute their
     * manifest key stamped with the current time. Packages that no longer answer the PIVOT action
     * are dropped. Any provider whose own stored key differs from the merged one has its cache
     * cleared.
     */
    public static void syncApiKeys(Context context) {
        if (context == null) {
            return;
        }
        ContentResolverHelper providers = new ContentResolverHelper(context.getContentResolver());
        PackageManager packageManager;
        try {
            // Looking up PackageManager is guarded here because it is used directly in the first
            // loop below.
            packageManager = context.getPackageManager();
        } catch (Exception e) {
            Logger.info(TAG, "the PackageManager is not found or is dead", e);
            return;
        }
        if (packageManager == null) {
            return;
        }
        Logger.info(TAG, "sync api key");
        List<ResolveInfo> pivotServices = queryServices(context, "io.presage.PresageService.PIVOT");
        if (pivotServices == null) {
            return;
        }
        // Only packages of build 100 and above go here, so only they receive the merged keys in
        // the write-back phase.
        List<ResolveInfo> servicesToUpdate = new ArrayList();
        // Maps a package name to the single key record chosen for it across all providers read.
        Map<String, KeyRecord> mergedKeys = new HashMap();
        for (ResolveInfo pivotService : pivotServices) {
            try {
                ProviderInfo providerInfo = findPresageProvider(packageManager.getPackageInfo(pivotService.serviceInfo.packageName, PackageManager.GET_PROVIDERS));
                // Starts at -1 so that a failed or empty build query leaves the package marked
                // unknown and skipped.
                int sdkBuild = -1;
                Cursor cursor = null;
                try {
                    cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_BUILD, providerInfo.authority), null, null, null);
                    if (cursor == null) {
                        cursor = providers.query(PresageProvider.getUri(ProviderTable.SDK_BUILD, providerInfo.authority), null, null, null);
                    }
                    sdkBuild = -1;
                    if (cursor != null) {
                        if (cursor.moveToLast()) {
                            sdkBuild = cursor.getInt(cursor.getColumnIndex("sdkbuild"));
                        }
                        cursor.close();
                    }
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e2) {
                            Logger.info(TAG, "cursor close error", e2);
                        }
                    }
                } catch (Exception e3) {
                    Logger.info(TAG, "can not get sdk build version", e3);
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e4) {
                            Logger.info(TAG, "cursor close error", e4);
                        }
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e5) {
                            Logger.info(TAG, "cursor close error", e5);
                        }
                    }
                    throw th;
                }
                if (sdkBuild == -1) {
                    Logger.warning(TAG, "can not get sdk build version");
                } else if (sdkBuild >= 100) {
                    servicesToUpdate.add(pivotService);
                    Cursor cApiKey = null;
                    try {
                        cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority), null, null, null);
                        if (cApiKey == null) {
                            cApiKey = providers.query(PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority), null, null, null);
                        }
                        if (cApiKey != null) {
                            // keep the most recently updated key per package
                            while (cApiKey.moveToNext()) {
                                KeyRecord keyRecord = new KeyRecord();
                                String keyPackageName = cApiKey.getString(cApiKey.getColumnIndex("package"));
                                if (keyPackageName == null) {
                                    continue;
                                }
                                keyRecord.apiKey = cApiKey.getString(cApiKey.getColumnIndex("apikey"));
                                // Example: provider A holds (p, k1, 100) and provider B holds (p,
                                // k2, 200); k2 is kept. The comparison is strict, so on equal
                                // times the record seen first stays.
                                keyRecord.updateTime = cApiKey.getLong(cApiKey.getColumnIndex("update_time"));
                                if (!mergedKeys.containsKey(keyPackageName)) {
                                    mergedKeys.put(keyPackageName, keyRecord);
                                } else if (keyRecord.updateTime > mergedKeys.get(keyPackageName).updateTime) {
                                    mergedKeys.put(keyPackageName, keyRecord);
                                }
                            }
                            cApiKey.close();
                        }
                        if (cApiKey != null) {
                            try {
                                cApiKey.close();
                            } catch (Exception e6) {
                                Logger.info(TAG, "cursor close error", e6);
                            }
                        }
                    } catch (Exception e7) {
                        Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e7);
                        if (cApiKey != null) {
                            try {
                                cApiKey.close();
                            } catch (Exception e8) {
                                Logger.info(TAG, "cursor close error", e8);
                            }
                        }
                    } catch (Throwable th2) {
                        if (cApiKey != null) {
                            try {
                                cApiKey.close();
                            } catch (Exception e9) {
                                Logger.info(TAG, "cursor close error", e9);
                            }
                        }
                        throw th2;
                    }
                } else {
                    // Packages below build 100 have no API_KEYS table to read. Their manifest
                    // "presage_key" stands in for it.
                    String packageName = pivotService.serviceInfo.packageName;
                    Bundle metaData = getAppMetaData(context, packageName);
                    String key = null;
                    if(metaData != null) {
                        Object keyObj = metaData.get("presage_key");
                        if (keyObj != null) {
                            key = keyObj.toString();
                        }
                        if (key != null && !key.isEmpty()) {
                            KeyRecord keyRecord = new KeyRecord();
                            keyRecord.apiKey = key;
                            // Stamped with the current time and stored with an unconditional put.
                            // This replaces any earlier record for the package, and later provider
                            // rows replace it only if their update_time is later than now.
                            keyRecord.updateTime = System.currentTimeMillis();
                            mergedKeys.put(packageName, keyRecord);
                        }
                    }
                }
            } catch (Exception e10) {
                Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e10);
            }
        }
        // With no keys found, nothing is pruned or written back and every provider is left
        // unchanged.
        if (mergedKeys.isEmpty()) {
            return;
        }
        // Drops merged entries whose package is not in the current PIVOT list. Example: a provider
        // still lists package q, but q no longer answers the action, so q's key is removed here.
        Iterator<Map.Entry<String, KeyRecord>> iterator = mergedKeys.entrySet().iterator();
        while (iterator.hasNext()) {
            boolean isInstalled = false;
            Map.Entry<String, KeyRecord> entry = iterator.next();
            for (ResolveInfo pivotService : pivotServices) {
                if (pivotService.serviceInfo != null && entry.getKey().equals(pivotService.serviceInfo.packageName)) {
                    isInstalled = true;
                    break;
                }
            }
            if (!isInstalled) {
                Logger.info(TAG, entry.getKey() + " already uninstalled");
                iterator.remove();
            }
        }
        // Write-back phase: each package of build 100 and above first has stale rows deleted, then
        // receives every merged key, then has its cache checked against its own merged key.
        Iterator<ResolveInfo> serviceIterator = servicesToUpdate.iterator();
        while (serviceIterator.hasNext()) {
            ResolveInfo pivotService = serviceIterator.next();
            try {
                ProviderInfo providerInfo = findPresageProvider(context.getPackageManager().getPackageInfo(pivotService.serviceInfo.packageName, PackageManager.GET_PROVIDERS));
                Uri apiKeysTable = PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority);
                if (apiKeysTable == null) {
                    apiKeysTable = PresageProvider.getUri(ProviderTable.API_KEYS, providerInfo.authority);
                }
                // A null table Uri skips the package without touching its provider.
                if (apiKeysTable == null) {
                    continue;
                } else {
                    Cursor cursor = providers.query(apiKeysTable, new String[]{"package"}, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Rows are read one by one and deletions are issued while the cursor
                            // is still open, one delete per stale row.
                            String rowPackage = cursor.getString(cursor.getColumnIndex("package"));
                            if (!mergedKeys.containsKey(rowPackage)) {
                                Logger.debug(TAG, rowPackage + " is already uninstalled");
                                // Rows for packages absent from mergedKeys are deleted from
                                // this provider.
                                providers.delete(apiKeysTable, "package = ?", new String[]{rowPackage});
                            }
                        }
                        cursor.close();
                    }
                    // Every merged entry is sent as its own update with no selection, so matching
                    // to an existing row is left to the provider's update handling.
                    for (Map.Entry<String, KeyRecord> entry : mergedKeys.entrySet()) {
                        ContentValues values = new ContentValues();
                        values.put("package", entry.getKey());
                        values.put("apikey", entry.getValue().apiKey);
                        values.put("update_time", Long.valueOf(entry.getValue().updateTime));
                        providers.update(apiKeysTable, values, null, null);
                    }

                    // Looks up this package's own merged key. A package with no merged entry, or
                    // one with a null key, skips the cache check.
                    KeyRecord mergedRecord = mergedKeys.get(pivotService.serviceInfo.packageName);
                    if (mergedRecord != null && mergedRecord.apiKey != null) {
                        Uri apiKeyTable = PresageProvider.getUri(ProviderTable.API_KEY, providerInfo.authority);
                        if (apiKeyTable == null) {
                            apiKeyTable = PresageProvider.getUri(ProviderTable.API_KEY, providerInfo.authority);
                        }
                        if (apiKeyTable != null) {
                            String storedApiKey = null;
                            Cursor apiKeyCursor = null;
                            try {
                                // The last row's v column is the key the provider currently
                                // stores. It is compared with the merged key below.
                                apiKeyCursor = providers.query(apiKeyTable, null, null, null);
                                if (apiKeyCursor != null) {
                                    if (apiKeyCursor.moveToLast()) {
                                        storedApiKey = apiKeyCursor.getString(apiKeyCursor.getColumnIndex("v"));
                                    }
                                    apiKeyCursor.close();
                                }
                                if (apiKeyCursor != null) {
                                    try {
                                        apiKeyCursor.close();
                                    } catch (Exception e11) {
                                        Logger.warning(TAG, "cursor close error");
                                    }
                                }
                            } catch (Exception e12) {
                                Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e12);
                                if (apiKeyCursor != null) {
                                    try {
                                        apiKeyCursor.close();
                                    } catch (Exception e14) {
                                        Logger.warning(TAG, "cursor close error");
                                    }
                                }
                            } catch (Throwable th3) {
                                if (apiKeyCursor != null) {
                                    try {
                                        apiKeyCursor.close();
                                    } catch (Exception e14) {
                                        Logger.warning(TAG, "cursor close error");
                                    }
                                }
                                throw th3;
                            }
                            // a changed api key invalidates the cache
                            if (!(storedApiKey == null || mergedRecord.apiKey.equals(storedApiKey))) {
                                Logger.verbose(TAG, "api key is changed");
                                // A null stored key, meaning the table had no row, is not treated
                                // as a change, so the cache survives the first sync.
                                providers.delete(PresageProvider.getUri(ProviderTable.CACHE, providerInfo.authority), null, null);
                            }
                        }
                    }
                }
            } catch (Exception e13) {
                Logger.info(TAG, "the package name (" + pivotService.serviceInfo.packageName + ") is not found or is dead", e13);
            }
        }
    }

    /**
     * Returns true when the calling app's own PROFIG table has a last row whose v value is
     * non-null. A null context gives false. An exception from the query is logged and the result
     * depends only on whether v was read before it.
     */
    public static boolean isProfileSaved(Context context) {
        String profig = null;
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The authority comes from the calling context, so only this app's provider is
            // consulted.
            cursor = new ContentResolverHelper(context.getContentResolver()).query(PresageProvider.getUri(ProviderTable.PROFIG, PresageProvider.getAuthority(context)), null, null, null);
            if (cursor == null) {
                cursor = new ContentResolverHelper(context.getContentResolver()).query(PresageProvider.getUri(ProviderTable.PROFIG, PresageProvider.getAuthority(context)), null, null, null);
            }
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    profig = cursor.getString(cursor.getColumnIndex("v"));
                }
                cursor.close();
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.info(TAG, "close cursor error", e);
                }
            }
            return profig != null;
        } catch (Exception e2) {
            Logger.info(TAG, "isProfigSaved error", e2);
            return profig != null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    Logger.info(TAG, "close cursor error", e3);
                }
            }

            return profig != null;
        }
    }

    /**
     * One candidate key for a package during syncApiKeys. The private constructor still lets the
     * enclosing class create instances, while other code cannot.
     */
    static final class KeyRecord {
        public String apiKey;
        /**
         * Milliseconds since the epoch, read from the update_time column or taken from
         * System.currentTimeMillis. It is compared with strict greater-than when records are
         * merged.
         */
        public long updateTime;

        private KeyRecord() {
        }
    }
}
