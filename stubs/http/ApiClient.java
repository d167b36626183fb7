/*
 * Stand-in for the REST client library the app talks to its backend through (package http), built on OkHttp 3.
 * A client joins its base URL and the request's path, runs the client's interceptors, sends the session cookies
 * the library holds (stored app-wide with the response cache in the SQLite database "RESTfulAPICache") and hands
 * the reply to the request's callback for its status.
 */
package http;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import http.requests.ApiRequest;
import http.types.CachePolicy;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** The clients getInstance shares, per base URL, for the application they were made for. */
    private static Context sharedFor;
    private static final Map<String, ApiClient> SHARED = new HashMap<>();

    private final Context context;
    private final String baseUrl;
    private final List<Interceptor> interceptors = new ArrayList<>();

    private ApiClient(Context context, String baseUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
    }

    /** A new client for the base URL, without interceptors. */
    public static ApiClient create(Context context, String baseUrl) {
        return new ApiClient(context, baseUrl);
    }

    /** The app's shared client for the base URL; it keeps the interceptors added to it. */
    public static ApiClient getInstance(Context context, String baseUrl) {
        synchronized (SHARED) {
            if (sharedFor != context.getApplicationContext()) {
                sharedFor = context.getApplicationContext();
                SHARED.clear();
            }
            ApiClient client = SHARED.get(baseUrl);
            if (client == null) {
                client = new ApiClient(context, baseUrl);
                SHARED.put(baseUrl, client);
            }
            return client;
        }
    }

    /** Interceptors run in the order they were added, on every request of this client. */
    public void addInterceptor(Interceptor interceptor) {
        synchronized (interceptors) {
            interceptors.add(interceptor);
        }
    }

    /**
     * With synchronous true the request and its callback run on the calling thread and the response is returned
     * after the callback; with false this returns null at once and both run on a new worker thread.
     */
    public ApiResponse execute(final ApiRequest request, boolean synchronous) {
        if (synchronous) {
            return run(request);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.this.run(request);
            }
        }, "ApiClient").start();
        return null;
    }

    private ApiResponse run(ApiRequest request) {
        String url = baseUrl.endsWith("/") && request.path.startsWith("/")
                ? baseUrl + request.path.substring(1) : baseUrl + request.path;
        ApiStore store = new ApiStore(context);
        boolean get = "GET".equals(request.method);
        ApiResponse response;
        if (request.cachePolicy == CachePolicy.CACHED) {
            // A miss is no reply at all, reported with status 0 rather than the -1 of a failed connection
            response = get ? store.load(url) : null;
            if (response == null) {
                response = new ApiResponse(0, null);
            }
        } else {
            response = send(url, request, store);
            if (get && request.cachePolicy == null && response.statusCode != -1) {
                store.save(url, response);
            }
        }
        request.deliver(response);
        return response;
    }

    private ApiResponse send(String url, ApiRequest request, ApiStore store) {
        OkHttpClient.Builder builder = HTTP.newBuilder().cookieJar(store);
        synchronized (interceptors) {
            builder.interceptors().addAll(interceptors);
        }
        try (Response reply = builder.build().newCall(new Request.Builder().url(url).method(request.method, request.body).build()).execute()) {
            return new ApiResponse(reply.code(), reply.body().string());
        } catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(-1, null);
        }
    }
}
