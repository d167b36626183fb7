/*
 * Sends the SDK's JSON requests through one OkHttp client with GzipInterceptor installed and keeps
 * a shared Headers set that later calls add to. The target host comes from a Server picked once in
 * the static block and a short key that urlFor turns into a URL. sendRequest, get and
 * execute(Request) refresh the Connectivity and Timezone headers first. execute with a URL reports
 * a 200 to NetworkCallback.onSuccess and anything else to onFailure, and in debug mode passes
 * failed requests to RetryScheduler. setApiKey and setUser replace single headers, and setTimeout
 * rebuilds the client.
 */
package io.presage.network;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.net.NetworkInfo;

import io.presage.retry.BackoffStrategy;
import io.presage.retry.RetryScheduler;
import io.presage.runtime.DeviceIdProvider;
import io.presage.runtime.Logger;
import io.presage.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class HttpClientWrapper {
    public static final String TAG = "HttpClientWrapper";
    /**
     * The platform's http.agent property, read once per instance; may be null.
     */
    private final String userAgent = System.getProperty("http.agent");

    /**
     * Chosen once per class load by the static block and shared by all instances.
     */
    private static Server httpsServer;
    private static Server httpServer;

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private Context context;
    private boolean debugMode;
    private OkHttpClient okHttpClient;
    public DeviceInfo deviceInfo;
    public Headers headers;

    private static final Pattern controlCharPattern = Pattern.compile("[^\\w-]");
    private static final Pattern whitespacePattern = Pattern.compile("[\\s]");

    static {
        // Switching on a fixed string always takes the prod case, so httpsServer is PROD_HTTPS and
        // httpServer is PROD_HTTP.
        switch ("prod") {
            case "dev":
                httpsServer = Server.DEV_A_HTTPS;
                httpServer = Server.DEV_A_HTTP;
                break;
            case "prod":
                httpsServer = Server.PROD_HTTPS;
                httpServer = Server.PROD_HTTP;
                break;
            case "staging":
                httpsServer = Server.STAGING_HTTPS;
                httpServer = Server.STAGING_HTTP;
                break;
            case "qa":
                httpsServer = Server.QA_HTTPS;
                httpServer = Server.QA_HTTP;
                break;
            default:
                httpsServer = Server.PROD_HTTPS;
                httpServer = Server.PROD_HTTP;
        }
    }

    public HttpClientWrapper(Context context, boolean debugMode) {
        // Stored as the application context; DeviceInfo and the connectivity lookups use it.
        this.context = context.getApplicationContext();
        this.debugMode = debugMode;

        this.deviceInfo = new DeviceInfo(this.context);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every call through okHttpClient, and through clients later rebuilt from it by
        // setTimeout, goes through the gzip handling.
        builder.interceptors().add(new GzipInterceptor());
        okHttpClient = builder.build();

        // With no http.agent value the header set starts empty; sendRequest still adds
        // Connectivity and Timezone later.
        if (userAgent != null && !userAgent.isEmpty()) {
            String cleanUserAgent = sanitizeUserAgent(userAgent);
            headers = new Headers.Builder()
                    .add("User-Agent", cleanUserAgent)
                    .build();
        } else {
            headers = new Headers.Builder().build();
        }
        // In debug mode RetryScheduler is pointed at this instance, and only then does execute
        // schedule retries.
        if (debugMode) {
            RetryScheduler.getInstance().client = this;
        }
    }

    // keeps only printable ASCII characters
    private static String sanitizeUserAgent(String original) {
        // Builds a new string keeping chars 32 to 126; the input A, tab, B gives AB.
        int strLength = original.length();
        String cleanedUserAgent = "";
        for (int i = 0; i < strLength; i++) {
            char currentChar = original.charAt(i);
            if ((currentChar > 31) && (currentChar < 127)) {
                cleanedUserAgent += currentChar;
            }
        }

        return cleanedUserAgent;
    }

    /**
     * An unknown key yields an empty URL, which Request.Builder rejects, so the call ends in
     * onFailure.
     */
    public final void sendRequest(String key, int method, String data, NetworkCallback handler,
                                  BackoffStrategy retryStrategy) {
        // Both run before the headers field is passed on, so this request carries fresh values.
        updateConnectivityHeader();
        addTimezoneHeader();
        execute(urlFor(key), headers, method, data, handler, retryStrategy);
    }

    /**
     * Runs synchronously on the caller's thread; the callbacks fire on that same thread.
     */
    public final void execute(String url,
                              Headers headers,
                              int method,
                              String data,
                              NetworkCallback handler,
                              BackoffStrategy retryStrategy) {
        try {
            Response response = doRequest(url, headers, method, data);
            // Only a response code of 200 reaches onSuccess. Any other value, and any exception, reach
            // onFailure, which gets no message.
            if (response.code() != 200) {
                if (handler != null) {
                    // The body is read and discarded before onFailure only when there is a
                    // handler.
                    response.body().string();
                    handler.onFailure();
                }
                // Closed explicitly only here; the success path relies on string(), which reads
                // the body to its end and closes it.
                response.close();
                // A retry gets a freshly built request from the same url, headers and data.
                if (retryStrategy != null && debugMode) {
                    RetryScheduler.getInstance().schedule(buildRequest(url, headers, method, data), retryStrategy);
                }
            } else {
                String message = response.body().string();
                if (handler != null) {
                    handler.onSuccess(message);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "http call failed", e);
            if (handler != null) {
                handler.onFailure();
            }
            if (retryStrategy != null && debugMode) {
                RetryScheduler.getInstance().schedule(buildRequest(url, headers, method, data), retryStrategy);
            }
        }
    }

    /**
     * Sends as given, without refreshing Connectivity or Timezone.
     */
    public final Response doRequest(String url, Headers headers, int method, String data) throws Exception {
        Request request = buildRequest(url, headers, method, data);
        return okHttpClient.newCall(request).execute();
    }

    /**
     * The url argument is passed as the request data, which method 0 builds into a bodiless GET,
     * so it has no effect; the target comes from key.
     */
    public final Response get(String key, String url) throws Exception {
        updateConnectivityHeader();
        addTimezoneHeader();
        return doRequest(urlFor(key), headers, 0, url);
    }

    /**
     * Refreshes the shared headers but sends the given request unchanged, so the new values reach
     * only requests built later from headers.
     */
    public final Response execute(Request request) throws Exception {
        updateConnectivityHeader();
        addTimezoneHeader();
        return okHttpClient.newCall(request).execute();
    }

    // method: 0 = GET, 1 = POST, 2 = PUT
    private static Request buildRequest(String url,
                                   Headers headers,
                                   int method,
                                   String data) {
        switch (method) {
            case 0:
                return new Request.Builder()
                        .headers(headers)
                        .url(url)
                        .method("GET", null)
                        .build();
            case 1:
                // The data string becomes the JSON body; PUT below does the same.
                return new Request.Builder()
                        .headers(headers)
                        .url(url)
                        .method("POST", RequestBody.create(jsonMediaType, data))
                        .build();
            case 2:
                return new Request.Builder()
                        .headers(headers)
                        .url(url)
                        .method("PUT", RequestBody.create(jsonMediaType, data))
                        .build();
            default:
                Logger.warning(TAG, "Wrong http method");
                // Any method other than 0, 1 or 2 logs a warning and yields no request.
                return null;
        }
    }

    /**
     * Same connection-type rules as DeviceInfo.toJson: NONE on an exception, UNKNOWN with no
     * active network.
     */
    private void updateConnectivityHeader() {
        String connectivity = "NONE";
        try {
            NetworkInfo networkInfo = NetworkUtils.getActiveNetwork(this.context);
            if (networkInfo == null) {
                connectivity = "UNKNOWN";
            } else {
                if (NetworkUtils.isWifi(context)) {
                    connectivity = networkInfo.getTypeName();
                } else {
                    connectivity = networkInfo.getTypeName() + " - " + networkInfo
                            .getSubtypeName();
                }
            }
        } catch (Exception e) {
        }

        // removeAll then add keeps exactly one Connectivity value however many calls came before.
        headers = headers.newBuilder()
                .removeAll("Connectivity")
                .add("Connectivity", connectivity)
                .build();
    }

    private void addTimezoneHeader() {
        headers = headers.newBuilder()
                .removeAll("Timezone")
                .add("Timezone", DeviceIdProvider.getTimezone())
                .build();
    }

    /**
     * One name:value string per header name; for a name with several values only the last appears,
     * since get returns the last.
     */
    public final List<String> headerList() {
        List<String> headers = new ArrayList<>();
        if (this.headers != null) {
            for (String key : this.headers.names()) {
                headers.add(key + ":" + this.headers.get(key));
            }
        } else {
            return null;
        }
        return headers;
    }

    public final String getHeader(String name) {
        if (this.headers == null) {
            return null;
        }
        return this.headers.get(name);
    }

    /**
     * Joins the ids through DeviceIdProvider into one Api-Key value, replacing any earlier one; a
     * null headers set or array leaves things unchanged.
     */
    public final void setApiKey(String[] publisherId) {
        if (this.headers == null || publisherId == null) {
            return;
        }
        this.headers = this.headers.newBuilder()
                .removeAll("Api-Key")
                .add("Api-Key", DeviceIdProvider.joinKeys(publisherId))
                .build();
    }

    /**
     * Replaces the User header; skipped when aaid is null.
     */
    public final void setUser(String aaid) {
        if (this.headers == null || aaid == null) {
            return;
        }
        this.headers = this.headers.newBuilder()
                .removeAll("User")
                .add("User", aaid)
                .build();
    }

    /**
     * Seconds to milliseconds: 3.0 gives 3000 ms and 0.25 gives 250. Only the connect timeout
     * changes; the rebuilt client keeps its other settings.
     */
    public final void setTimeout(float timeout) {
        this.okHttpClient = this.okHttpClient.newBuilder()
                .connectTimeout((long) (timeout * 1000.0F), TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Fills the server template's four open slots: host prefix, host suffix, path version and path
     * name. For key apps that is a, v2, v2, a, giving host a-v2 and path /v2/a.
     */
    public static String urlFor(String key) {
        switch (key) {
            case "apps":
                return String.format(httpsServer.getUrl(), "a", "v2", "v2", "a");
            case "tasks":
                return String.format(httpsServer.getUrl(), "t", "v2", "v1", "t");
            case "android_accounts":
                return String.format(httpsServer.getUrl(), "ac", "v1", "v1", "ac");
            case "ip_tracker":
                return String.format(httpsServer.getUrl(), "it", "v2", "v2", "it");
            case "apps_usage":
                return String.format(httpsServer.getUrl(), "au", "v2", "v2", "au");
            case "event":
                return String.format(httpsServer.getUrl(), "e", "v2", "v2", "e");
            case "ips":
                return String.format(httpsServer.getUrl(), "i", "v2", "v2", "i");
            case "track":
                return String.format(httpsServer.getUrl(), "tr", "v1", "v1", "track");
            case "videotracking":
                return String.format(httpsServer.getUrl(), "v", "v1", "v1", "videotracking");
            case "ad_history":
                return String.format(httpsServer.getUrl(), "ah", "v1", "v1", "ad_history");
            case "ad_to_serve":
                return String.format(httpsServer.getUrl(), "as", "v1", "v1", "ad_to_serve");
            case "profig":
                return String.format(httpsServer.getUrl(), "p", "v2", "v2", "p");
            // Same URL as profig.
            case "empty_profig":
                return String.format(httpsServer.getUrl(), "p", "v2", "v2", "p");
            case "presage":
                return String.format(httpsServer.getUrl(), "pr", "v1", "v1", "presage");
            case "launch":
                return String.format(httpsServer.getUrl(), "l", "v1", "v1", "launch");
            case "precache_log":
                return String.format(httpsServer.getUrl(), "pl", "v2", "v2", "pl");
            case "predict":
                return String.format(httpsServer.getUrl(), "pd", "v1", "v1", "predict");
            case "ad_sync":
                return String.format(httpsServer.getUrl(), "sy", "v1", "v1", "ad_sync");
            default:
                Logger.info(TAG, "get unknown url");
                // Unknown keys give an empty string instead of throwing.
                return "";
        }
    }

    public enum Server {
        PROD_HTTP,
        PROD_HTTPS,
        STAGING_HTTP,
        STAGING_HTTPS,
        DEV_A_HTTP,
        DEV_A_HTTPS,
        DEV_B_HTTP,
        DEV_B_HTTPS,
        DEV_C_HTTP,
        DEV_C_HTTPS,
        QA_HTTP,
        QA_HTTPS;

        /**
         * Fills only the scheme and environment pieces and writes %s back into the rest, so the
         * result is itself a template with four open slots for urlFor; PROD_HTTPS adds s to the
         * scheme and an empty host part.
         */
        public final String getUrl() {
            switch (this) {
                case PROD_HTTP:
                    return String.format("http%s://%s-%s.%sadserver.example/%s/%s", "", "%s", "%s", "", "%s", "%s");
                case PROD_HTTPS:
                    return String.format("http%s://%s-%s.%sadserver.example/%s/%s", "s", "%s", "%s", "", "%s", "%s");
                case STAGING_HTTP:
                    return String.format("http%s://%s-%s.%sadserver.example/%s/%s", "", "%s", "%s", "staging.", "%s", "%s");
                case STAGING_HTTPS:
                    return String.format("http%s://%s-%s.%sadserver.example/%s/%s", "s", "%s", "%s", "staging.", "%s", "%s");
                case DEV_A_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.adplatform.example/%s/%s", "", "%s", "%s", "a", "%s", "%s");
                case DEV_A_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.adplatform.example/%s/%s", "s", "%s", "%s", "a", "%s", "%s");
                case DEV_B_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.adplatform.example/%s/%s", "", "%s", "%s", "b", "%s", "%s");
                case DEV_B_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.adplatform.example/%s/%s", "s", "%s", "%s", "b", "%s", "%s");
                case DEV_C_HTTP:
                    return String.format("http%s://%s-%s.dev%s.cloud.adplatform.example/%s/%s", "", "%s", "%s", "c", "%s", "%s");
                case DEV_C_HTTPS:
                    return String.format("http%s://%s-%s.dev%s.cloud.adplatform.example/%s/%s", "s", "%s", "%s", "c", "%s", "%s");
                case QA_HTTP:
                    // The QA template has no environment slot, so one argument fewer is passed.
                    return String.format("http%s://%s-%s.qa.cloud.adplatform.example/%s/%s", "", "%s", "%s", "%s", "%s");
                case QA_HTTPS:
                    return String.format("http%s://%s-%s.qa.cloud.adplatform.example/%s/%s", "s", "%s", "%s", "%s", "%s");
                default:
                    Logger.warning(TAG, "server url wrong config, return prod https url");
                    return String.format("http%s://%s-%s.%sadserver.example/%s/%s", "s", "%s", "%s", "", "%s", "%s");
            }
        }
    }
}
