/*
 * Stand-in for the REST client library's POST request (package http): the body is sent as JSON.
 */
package http.requests;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiPostRequest extends ApiRequest {

    public ApiPostRequest(String path, String body) {
        super("POST", path, RequestBody.create(MediaType.get("application/json; charset=utf-8"), body));
    }
}
