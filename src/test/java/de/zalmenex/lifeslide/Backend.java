package de.zalmenex.lifeslide;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.activities.LoginActivity;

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
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return conn.getResponseCode();
    }

    /** A new verified account with that name, password "secret" and e-mail name@mail.example. */
    public static void account(String name) throws Exception {
        assertEquals(201, send("POST", API + "users/",
            "{\"username\":\"" + name + "\",\"password\":\"secret\",\"email\":\"" + name + "@mail.example\",\"referred\":\"\"}"));
        state(name, "active");
    }

    /** The operator sets the account's state (active, unverified, inactive, banned). */
    public static void state(String name, String state) throws Exception {
        assertEquals(200, send("PUT", API + "admin/users/" + name + "/", "{\"state\":\"" + state + "\"}"));
    }

    /** An operator's POST under /admin/ (credit/, dashboard/, promotional/), which the backend takes with 201. */
    public static void admin(String path, String json) throws Exception {
        assertEquals(201, send("POST", API + "admin/" + path, json));
    }

    /** The source credits the user with the lives. */
    public static void credit(String name, int lives, String source) throws Exception {
        admin("credit/", "{\"username\":\"" + name + "\",\"amount\":" + lives + ",\"source\":\"" + source + "\"}");
    }

    /** Signs in through the launcher's form, as the user does; returns the screen it opened. */
    public static Intent signIn(String name, String password) throws Exception {
        LocalServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.signin).performClick();
        Await.until(login::isFinishing);
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A new verified account whose sign-up names the referrer. */
    public static void account(String name, String referrer) throws Exception {
        assertEquals(201, send("POST", API + "users/",
            "{\"username\":\"" + name + "\",\"password\":\"secret\",\"email\":\"" + name + "@mail.example\",\"referred\":\"" + referrer + "\"}"));
        state(name, "active");
    }

    /** The backend's answer to a GET of the path (below the api's root) for the user, who signs it with password "secret". */
    public static String get(String name, String path) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
            conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((name + ":secret").getBytes(StandardCharsets.UTF_8)));
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
