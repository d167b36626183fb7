/*
 * Stand-in for the REST client library's session interceptor (package http): sends the session the server gave
 * at sign-in with every request of its client, as HTTP Basic authentication (session as user, password as given).
 */
package http.interceptors;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

public class SessionInterceptor implements Interceptor {

    private final String credentials;

    public SessionInterceptor(String session, String password) {
        credentials = Credentials.basic(session, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build());
    }
}
