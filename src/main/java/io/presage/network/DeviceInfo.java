/*
 * Gathers device and SDK facts for outgoing requests. toJson builds a body with the connection
 * type, the current UTC time, the locale's country code, fixed build and version values, and the
 * publisher id in a one-element array. baseHeaders and apiHeaders build User and User-Agent
 * headers from SdkConfig's advertising id and the publisher id, and apiHeaders adds Sdk-Version
 * and Api-Key on top. Both run ManifestChecker on each call.
 */
package io.presage.network;

import okhttp3.Headers;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;

import io.presage.provider.PresageProvider;
import io.presage.components.ManifestChecker;
import io.presage.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    public Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Each call reads the network and the clock afresh, so two calls can give different JSON.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Stays NONE only when the network lookup throws; a null active network gives UNKNOWN
        // instead.
        String connectivity = "NONE";
        try {
            NetworkInfo networkInfo = NetworkUtils.getActiveNetwork(this.context);
            if (networkInfo == null) {
                connectivity = "UNKNOWN";
            } else {
                if (NetworkUtils.isWifi(this.context)) {
                    // Wi-Fi uses the type name alone; other networks append the subtype, giving a
                    // value such as MOBILE - LTE.
                    connectivity = networkInfo.getTypeName();
                } else {
                    connectivity = networkInfo.getTypeName() + " - " + networkInfo.getSubtypeName();
                }
            }
        } catch (Exception e) {
        }


        try {
            json.put("connectivity", connectivity);
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
            sdf.setTimeZone(tz);
            // Formatted in UTC to whole seconds with a literal Z suffix.
            json.put("at", sdf.format(new Date()));
            // getCountry gives the three-letter ISO country code, or ZZZ when the lookup throws.
            json.put("country", getCountry(this.context));
            json.put("build", 212);
            List<String> publisherIds = new ArrayList<>();
            // getPublisherId returns null for a null context, so the list can hold a single null
            // entry.
            publisherIds.add(getPublisherId(this.context));
            json.put("apps_publishers", new JSONArray(publisherIds));
            json.put("version", "2.2.12-moat");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        return json;
    }

    public final Headers baseHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        if (SdkConfig.getInstance().advertisingId != null && !SdkConfig.getInstance().advertisingId.isEmpty()) {
            headersBuilder.add("User", SdkConfig.getInstance().advertisingId);
        }
        // Called on every header build; nothing it returns is used here.
        new ManifestChecker().checkManifest(this.context, this.context.getPackageName());
        // Form is SDK version, publisher id and Android release joined by slashes; a null
        // publisher id is written as the text null by string concatenation.
        String userAgent = "2.2.12-moat/"
                + PresageProvider.getPublisherId(context) + "/" + Build.VERSION.RELEASE;
        if (!userAgent.isEmpty()) {
            headersBuilder.add("User-Agent", userAgent);
        }
        return headersBuilder.build();
    }

    /**
     * Same User and User-Agent as baseHeaders, plus Sdk-Version and Api-Key, each wrapped in
     * square brackets.
     */
    public final Headers apiHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        if (SdkConfig.getInstance().advertisingId != null && !SdkConfig.getInstance().advertisingId.isEmpty()) {
            headersBuilder.add("User", SdkConfig.getInstance().advertisingId);
        }
        new ManifestChecker().checkManifest(this.context, this.context.getPackageName());
        String userAgent = "2.2.12-moat/"
                + PresageProvider.getPublisherId(this.context) + "/" + Build.VERSION.RELEASE;
        if (!userAgent.isEmpty()) {
            headersBuilder.add("User-Agent", userAgent);
        }
        headersBuilder.add("Sdk-Version", "[2.2.12-moat]");
        headersBuilder.add("Api-Key", "[" + getPublisherId(context) + "]");
        return headersBuilder.build();
    }

    private static String getPublisherId(Context context) {
        if (context == null) {
            return null;
        }
        return PresageProvider.getPublisherId(context);
    }

    private static String getCountry(Context context) {
        try {
            // Any exception, including a locale with no three-letter country code, falls through
            // to ZZZ.
            return context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
            return "ZZZ";
        }
    }
}
