/*
 * Stand-in for the REST client library's reply (package http): the HTTP status, or -1 when no HTTP reply came,
 * and the body as text.
 */
package http;

public class ApiResponse {

    public final int statusCode;
    public final String body;

    ApiResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
