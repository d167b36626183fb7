/*
 * Stand-in for the REST client library's PUT request (package http): the body is sent as JSON.
 */
package http.requests;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PutRequest extends ApiRequest {

    public PutRequest(String path, String body) {
        super("PUT", path, RequestBody.create(MediaType.get("application/json; charset=utf-8"), body));
    }
}
