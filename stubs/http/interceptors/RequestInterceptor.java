/*
 * Stand-in for the REST client library's request interceptor (package http): asks for JSON on every request of
 * its client. The library's interceptors are OkHttp 3 interceptors.
 */
package http.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
    }
}
