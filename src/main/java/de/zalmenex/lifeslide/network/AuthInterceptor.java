/*
 * Adds an Authorization header to every request its OkHttp client sends, built only from the
 * stored session.
 */
package de.zalmenex.lifeslide.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Authenticates every request of its client with the session LoginFragment saved (LOGIN_CREDENTIALS_SESSION in
 * LifeSlideLoginPreferences), as HTTP Basic authentication with the session as user. The preferences are read for
 * each request, so a log-out or a new login takes effect at once; without a saved login the request goes unchanged.
 */
public class AuthInterceptor implements Interceptor {

    private final Context context;

    public AuthInterceptor(Context context) {
        // Keeps the application context, so an interceptor that lives as long as its client holds
        // no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        SharedPreferences login = context.getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE);
        String session = login.getString("LOGIN_CREDENTIALS_SESSION", null);
        Request request = chain.request();
        if (session != null) {
            // Credentials.basic Base64-encodes the session, a colon and the empty password after
            // the word Basic. header() replaces any Authorization header already set.
            request = request.newBuilder().header("Authorization", Credentials.basic(session, "")).build();
        }
        // proceed hands the request, rebuilt or not, to the next interceptor or to the network,
        // and its response is returned unchanged.
        return chain.proceed(request);
    }
}
