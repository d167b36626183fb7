/*
 * Stand-in for the LifeSlide backend: one backend under the several api host names the app calls, with one
 * in-memory state for all of them. It keeps the users and their sessions and does the real work: a user who
 * registered can sign in with that password and no other. A request is the user's when it carries the session
 * cookie that signing in set, or HTTP Basic authentication with the user's name and password or with the session.
 * New accounts are unverified until the e-mail link (here the operator's call) verifies them. The operator's calls,
 * under /admin/, stand in for the backend's own tools: PUT /admin/users/{name}/ {"state": ...} sets an account's
 * state (active, unverified, inactive or banned).
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class LifeSlideServer {
    /** The api hosts of the one backend. */
    static final String[] HOSTS = {"api.backend.example", "api.service.example", "api.app.example", "api.vendor.example",
        "api.app-backend.example", "api.rewards.example", "api.registration.example", "api.lockscreen-app.example",
        "api.example", "api.bidgame.example", "api.adplatform.example"};

    /** A handler of one route; args are the path's parts that the route's "*" stood for. */
    interface Route {
        void handle(HttpExchange exchange, String[] args) throws IOException;
    }

    /** Routes by "METHOD /path/" with "*" for one path part, in the order registered. */
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static final class User {
        final String id;
        final String username;
        final String email;
        final String password;
        final User referrer;
        String state = "unverified";

        User(String id, String username, String email, String password, User referrer) {
            this.id = id;
            this.username = username;
            this.email = email;
            this.password = password;
            this.referrer = referrer;
        }
    }

    /** The users in the order they registered. */
    private static final List<User> users = new ArrayList<>();
    /** The signed-in users by session. */
    private static final Map<String, User> sessions = new LinkedHashMap<>();

    private LifeSlideServer() {
    }

    static void register() {
        for (String host : HOSTS) {
            LocalServer.register(host, "/", LifeSlideServer::dispatch);
        }
        ROUTES.put("POST /session/", LifeSlideServer::signIn);
        ROUTES.put("GET /session/", LifeSlideServer::checkSession);
        ROUTES.put("POST /users/", LifeSlideServer::signUp);
        ROUTES.put("PUT /admin/users/*/", LifeSlideServer::setState);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", -1);
        for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
            String[] route = e.getKey().split(" ", 2);
            String[] pattern = route[1].split("/", -1);
            if (!route[0].equals(exchange.getRequestMethod()) || pattern.length != path.length) {
                continue;
            }
            List<String> args = new ArrayList<>();
            boolean match = true;
            for (int i = 0; i < path.length && match; i++) {
                if (pattern[i].equals("*")) {
                    args.add(path[i]);
                } else {
                    match = pattern[i].equals(path[i]);
                }
            }
            if (match) {
                synchronized (LifeSlideServer.class) {
                    e.getValue().handle(exchange, args.toArray(new String[0]));
                }
                return;
            }
        }
        LocalServer.reply(exchange, 404, "");
    }

    /** The request's JSON body as an object (empty when it is none). */
    static JsonObject json(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseString(LocalServer.body(exchange));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** The member as text, "" when it is missing or null. */
    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The user by name or e-mail, or null. */
    static User find(String name) {
        for (User user : users) {
            if (user.username.equals(name) || user.email.equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    /** The user the request is made for (session cookie or Basic authentication), or null. */
    static User caller(HttpExchange exchange) {
        for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals("session") && pair.length == 2 && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            User user = find(pair[0]);
            if (user != null && pair.length == 2 && user.password.equals(pair[1])) {
                return user;
            }
            return sessions.get(pair[0]);
        }
        return null;
    }

    /** POST /session/ {username, password}: 201 {session, username} with the session cookie; 403 otherwise. */
    private static void signIn(HttpExchange exchange, String[] args) throws IOException {
        JsonObject body = json(exchange);
        User user = find(text(body, "username"));
        if (user == null || !user.password.equals(text(body, "password"))) {
            LocalServer.reply(exchange, 403, "");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        JsonObject reply = new JsonObject();
        reply.addProperty("session", session);
        reply.addProperty("username", user.username);
        LocalServer.reply(exchange, 201, reply.toString());
    }

    /** GET /session/: 200 {id, username, email}; 410 inactive, 412 unverified, 423 banned; 401 without a session. */
    private static void checkSession(HttpExchange exchange, String[] args) throws IOException {
        User user = caller(exchange);
        if (user == null) {
            LocalServer.reply(exchange, 401, "");
        } else if (!user.state.equals("active")) {
            LocalServer.reply(exchange, user.state.equals("inactive") ? 410 : user.state.equals("unverified") ? 412 : 423, "");
        } else {
            JsonObject reply = new JsonObject();
            reply.addProperty("id", user.id);
            reply.addProperty("username", user.username);
            reply.addProperty("email", user.email);
            LocalServer.reply(exchange, 200, reply.toString());
        }
    }

    /** POST /users/ {username, password, email, referred}: 201 {id}; 400 missing field, 404 unknown referrer, 409 taken. */
    private static void signUp(HttpExchange exchange, String[] args) throws IOException {
        JsonObject body = json(exchange);
        String username = text(body, "username");
        String email = text(body, "email");
        String referred = text(body, "referred");
        User referrer = referred.isEmpty() ? null : find(referred);
        if (username.isEmpty() || email.isEmpty() || text(body, "password").isEmpty()) {
            LocalServer.reply(exchange, 400, "");
        } else if (!referred.isEmpty() && referrer == null) {
            LocalServer.reply(exchange, 404, "");
        } else if (find(username) != null || find(email) != null) {
            LocalServer.reply(exchange, 409, "");
        } else {
            User user = new User(String.valueOf(users.size() + 1), username, email, text(body, "password"), referrer);
            users.add(user);
            LocalServer.reply(exchange, 201, "{\"id\":\"" + user.id + "\"}");
        }
    }

    /** PUT /admin/users/{name}/ {state}: the operator sets the account's state. */
    private static void setState(HttpExchange exchange, String[] args) throws IOException {
        User user = find(args[0]);
        String state = text(json(exchange), "state");
        if (user == null || !List.of("active", "unverified", "inactive", "banned").contains(state)) {
            LocalServer.reply(exchange, 404, "");
            return;
        }
        user.state = state;
        LocalServer.reply(exchange, 200, "{}");
    }
}
