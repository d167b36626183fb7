/*
 * Test helpers that reach the local backend in two ways: raw HttpURLConnection calls (send, get)
 * for creating accounts, operator endpoints and reading counts back, and the app's own code
 * (LoginActivity through signIn, ApiClient through call) for acting as the signed-in user. The
 * usual order is account, then signIn, then call or ad, with own reading the resulting lives.
 * Every account gets the password "secret", which get relies on when it signs its requests. Tests
 * call settle afterwards, so that no request thread of the app outlives them.
 */
package de.zalmenex.lifeslide;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.activities.LoginActivity;
import http.ApiClient;
import http.ApiResponse;
import http.requests.ApiPostRequest;
import http.requests.ApiRequest;
import http.requests.ImageUploadRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The LifeSlide backend stand-in as the tests reach it: its accounts, and a user signed in through the app. */
public final class Backend {
    /**
     * send, get and admin append their paths directly to this base, so those paths are written
     * without a leading slash.
     */
    public static final String API = "https://api.backend.example/";

    private Backend() {
    }

    /** Sends the request to the local server (started once) and returns the status. */
    public static int send(String method, String url, String body) throws Exception {
        LocalServer.start();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // A fresh connection each time: on a kept-alive one that fails, HttpURLConnection would send the request again.
        conn.setRequestProperty("Connection", "close");
        // With a null body no output stream is opened, so the request goes out without a body.
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode returns error statuses as well, so callers can assert the exact code.
        return conn.getResponseCode();
    }

    /** A new verified account with that name, password "secret" and e-mail name@mail.example. */
    public static void account(String name) throws Exception {
        // The one-argument form sends an empty "referred" value in the sign-up.
        account(name, "");
    }

    /** The operator sets the account's state (active, unverified, inactive, banned). */
    public static void state(String name, String state) throws Exception {
        // Anything other than 200 fails the calling test.
        assertEquals(200, send("PUT", API + "admin/users/" + name + "/", "{\"state\":\"" + state + "\"}"));
    }

    /** An operator's POST under /admin/ (credit/, dashboard/, promotional/), which the backend takes with 201. */
    public static void admin(String path, String json) throws Exception {
        assertEquals(201, send("POST", API + "admin/" + path, json));
    }

    /** The source credits the user with the lives. */
    public static void credit(String name, int lives, String source) throws Exception {
        // lives goes into the JSON as a number and source as a string; admin fails the test on any
        // reply other than 201.
        admin("credit/", "{\"username\":\"" + name + "\",\"amount\":" + lives + ",\"source\":\"" + source + "\"}");
    }

    /** Signs in through the launcher's form, as the user does; returns the screen it opened. */
    public static Intent signIn(String name, String password) throws Exception {
        LocalServer.start();
        // Fills the form by view id and clicks sign-in, then waits until the login screen
        // finishes; the next started activity is returned, or null if none was started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signin).performClick();
        Await.until(login::isFinishing);
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The request sent through the app's REST client (as the signed-in user) and its reply. */
    public static ApiResponse call(ApiRequest request) {
        // A fresh client for each call; the reply is returned as it is, without a status check.
        return ApiClient.create(RuntimeEnvironment.getApplication(), API).execute(request, true);
    }

    /** The signed-in user publishes a small worldwide ad for 1000 views at 52.5, 13.4 with a one-colour image; returns its id. */
    public static String ad(String name, int color) {
        // The ad id is read from the publish reply; a body that is not a JSON object with an "id"
        // makes the parsing throw.
        String id = JsonParser.parseString(call(new ApiPostRequest("/ads/publish/", "{\"name\":\"" + name + "\",\"type\":1,"
            + "\"status\":1,\"lat\":52.5,\"lon\":13.4,\"radio\":9999,\"url\":\"http://" + name + ".example\",\"max\":1000}")).body)
            .getAsJsonObject().get("id").getAsString();
        // A 320 by 50 bitmap in a single colour is uploaded as the ad's image; any status other
        // than 200 fails the test.
        Bitmap image = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        assertEquals(200, call(new ImageUploadRequest("/ads/publish/" + id + "/image/", image, "picture", "picture")).statusCode);
        return id;
    }

    /** The user's own lives, as the backend counts them. */
    public static int own(String name) {
        // Reads the "own" field of the user's overview, fetched with the user's own credentials.
        return JsonParser.parseString(get(name, "v0.5/my/overview/")).getAsJsonObject().get("own").getAsInt();
    }

    /** Waits for the requests still under way (the REST client's and the loaders' threads), so that none reaches the next test. */
    public static void settle() throws InterruptedException {
        // Polls until no live thread's name matches the whole pattern: "ApiClient" or "Thread-12"
        // match, while "ApiClient-1" does not and is not waited for.
        Await.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().matches("ApiClient|Thread-\\d+")));
    }

    /** A new verified account whose sign-up names the referrer. */
    public static void account(String name, String referrer) throws Exception {
        // Sign-up must answer 201; the operator then sets the account to active, and that must
        // answer 200.
        assertEquals(201, send("POST", API + "users/",
            "{\"username\":\"" + name + "\",\"password\":\"secret\",\"email\":\"" + name + "@mail.example\",\"referred\":\"" + referrer + "\"}"));
        state(name, "active");
    }

    /** The backend's answer to a GET of the path (below the api's root) for the user, who signs it with password "secret". */
    public static String get(String name, String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
            // Basic credentials built from "name:secret"; for the user "bea" the encoded text is
            // "bea:secret".
            conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((name + ":secret").getBytes(StandardCharsets.UTF_8)));
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // getInputStream throws for error statuses too; the IOException is wrapped unchecked
            // so that get can be used inside lambdas such as Await.until conditions.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
