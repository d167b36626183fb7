/*
 * Stand-in for the REST client library's DELETE request (package http).
 */
package http.requests;

public class DeleteRequest extends ApiRequest {

    public DeleteRequest(String path) {
        super("DELETE", path, null);
    }
}
