/*
 * Stand-in for the REST client library's pseudo status codes (package http), registered like an HTTP status.
 * CON_FAILED's callback runs when no HTTP reply came and none is registered for that status; OTHERWISE's runs for
 * every result without a callback of its own.
 */
package http.types;

public final class ResultCode {

    public static final int CON_FAILED = -1;
    public static final int OTHERWISE = 0;

    private ResultCode() {
    }
}
