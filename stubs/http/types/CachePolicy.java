/*
 * Stand-in for the REST client library's cache policies (package http). A request without one goes to the network
 * and, for a GET, stores the reply in "RESTfulAPICache"; CACHED answers from the stored reply only (a miss runs the
 * CON_FAILED callback, or OTHERWISE's, with status 0); REFRESH goes to the network and neither reads nor stores.
 */
package http.types;

public enum CachePolicy {
    CACHED,
    REFRESH
}
