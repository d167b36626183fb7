/*
 * Stand-in for the REST client library's request (package http): a GET of a path below the client's base URL,
 * with a callback per HTTP status or ResultCode. The other request kinds extend it with their method and body.
 */
package http.requests;

import java.util.HashMap;
import java.util.Map;

import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.CachePolicy;
import http.types.ResultCode;
import okhttp3.RequestBody;

public class ApiRequest {

    public CachePolicy cachePolicy;
    public boolean needLogin = true;

    /** Read by ApiClient. */
    public final String method;
    public final String path;
    public final RequestBody body;

    private final Map<Integer, ResponseCallback> callbacks = new HashMap<>();

    public ApiRequest(String path) {
        this("GET", path, null);
    }

    ApiRequest(String method, String path, RequestBody body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    public void addCallback(int code, ResponseCallback callback) {
        callbacks.put(code, callback);
    }

    /**
     * Called by ApiClient with the result: runs the callback for the exact status; without one, CON_FAILED's when
     * no HTTP reply came, then OTHERWISE's. An exception from the callback is printed.
     */
    public void deliver(ApiResponse response) {
        ResponseCallback callback = response.statusCode > 0 ? callbacks.get(response.statusCode) : null;
        if (callback == null && response.statusCode <= 0) {
            callback = callbacks.get(ResultCode.CON_FAILED);
        }
        if (callback == null) {
            callback = callbacks.get(ResultCode.OTHERWISE);
        }
        if (callback != null) {
            try {
                callback.onResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
