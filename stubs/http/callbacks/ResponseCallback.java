/*
 * Stand-in for the REST client library's callback (package http): a request runs the one registered for the
 * reply's status, on the thread that carried the request out.
 */
package http.callbacks;

import http.ApiResponse;

public abstract class ResponseCallback {

    public abstract void onResponse(ApiResponse response) throws Exception;
}
