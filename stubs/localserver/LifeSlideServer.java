/*
 * Stand-in for the LifeSlide backend: one backend under the several api host names the app calls, with one
 * in-memory state for all of them. It keeps the users and their sessions and does the real work: a user who
 * registered can sign in with that password and no other. A request is the user's when it carries the session
 * cookie that signing in set, or HTTP Basic authentication with the user's name and password or with the session.
 * New accounts are unverified until the e-mail link (here the operator's call) verifies them.
 * Lives: a user's own earnings (each with its source and time), a share of the referrals' (10% of a direct
 * referral's own, 5% of a referral's referral's), less what was paid out or bid; the day's challenge (unlocks and
 * new referrals) pays its reward once a day. The dashboard's notices are the bell's news until the user reads them.
 * Rankings list the users by own lives or by referrals; a user's referrer is never the user or one of the user's
 * referrals' line; a day's first history listing notes the last 24 hours' income; third-party earnings are the PROVIDERS'.
 * The operator's calls, under /admin/, stand in for the backend's own tools and the partners' postbacks:
 * PUT /admin/users/{name}/ {"state"} (active, unverified, inactive, banned), POST /admin/credit/ {"username",
 * "amount", "source"}, POST /admin/dashboard/ {"title", "sdescription", "description", "update"} and
 * POST /admin/promotional/ {"key", "amount", "users": [names it is for; none: everyone]}.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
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

    /** The day's challenge: unlocks and new referrals to reach, and the lives it pays. */
    static final int DAILY_UNLOCKS = 10;
    static final int DAILY_FRIENDS = 1;
    static final int DAILY_REWARD = 5;

    static final class User {
        final String id;
        final String username;
        final String email;
        final String password;
        final long registered = System.currentTimeMillis();
        User referrer;
        String state = "unverified";
        /** What the user earned: {amount, source, time}, oldest first. */
        final List<JsonObject> earnings = new ArrayList<>();
        /** Lives paid out or bid. */
        int spent;
        /** The times of the unlocks (ad views) reported. */
        final List<Long> unlocks = new ArrayList<>();
        /** The history shown to the user: {id, type, metadata (a JSON array of strings as text)}, newest first. */
        final List<JsonObject> history = new ArrayList<>();
        /** The dashboard notices read; the day whose challenge was paid; the promo codes used; the ads setting. */
        int noticesRead;
        LocalDate dailyPaid;
        final Set<String> codesUsed = new HashSet<>();
        JsonObject adsStatus;
        /** The day whose income the history noted (type 2). */
        LocalDate incomeNoted;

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
    /** The dashboard's notices, oldest first; the promo codes by key. */
    private static final List<JsonObject> notices = new ArrayList<>();
    private static final Map<String, JsonObject> promoCodes = new LinkedHashMap<>();
    private static int historyIds;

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
        ROUTES.put("POST /admin/credit/", LifeSlideServer::adminCredit);
        ROUTES.put("POST /admin/dashboard/", (exchange, args) -> {
            JsonObject notice = json(exchange);
            notice.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            notices.add(notice);
            LocalServer.reply(exchange, 201, "{}");
        });
        ROUTES.put("POST /admin/promotional/", (exchange, args) -> {
            JsonObject code = json(exchange);
            promoCodes.put(text(code, "key"), code);
            LocalServer.reply(exchange, 201, "{}");
        });
        ROUTES.put("GET /v0.5/my/overview/", signedIn(LifeSlideServer::overview));
        ROUTES.put("GET /v0.5/my/daily/", signedIn(LifeSlideServer::daily));
        ROUTES.put("PUT /v0.5/user/presence/", signedIn((exchange, user) ->
            LocalServer.reply(exchange, notices.size() > user.noticesRead ? 200 : 418, "")));
        ROUTES.put("PUT /v0.5/user/status/ads/", signedIn((exchange, user) -> {
            user.adsStatus = json(exchange);
            LocalServer.reply(exchange, 200, "{}");
        }));
        ROUTES.put("GET /v0.5/app/version/", (exchange, args) -> LocalServer.reply(exchange, 200, "{\"version\":" + LATEST_VERSION + "}"));
        ROUTES.put("GET /v1.0.0/share/fb/", signedIn(LifeSlideServer::share));
        ROUTES.put("PUT /v1.0.0/check/", signedIn((exchange, user) -> LocalServer.reply(exchange, 200, "{\"root\":false}")));
        ROUTES.put("GET /v0.5/dashboard/", signedIn(LifeSlideServer::dashboard));
        ROUTES.put("POST /v0.5/promotional/", signedIn(LifeSlideServer::redeem));
        // issue 15: the rankings, the referrals and the user's referrer, the income history, the third-party earnings
        ROUTES.put("GET /v0.5/rank/self/", signedIn((exchange, user) -> rank(exchange, 1)));
        ROUTES.put("GET /v0.5/rank/refs/", signedIn((exchange, user) -> rank(exchange, 0)));
        ROUTES.put("GET /v0.5/my/referrals/", signedIn(LifeSlideServer::referred));
        ROUTES.put("GET /referrals/my/", signedIn(LifeSlideServer::referrer));
        ROUTES.put("PUT /referrals/add/", signedIn(LifeSlideServer::addReferrer));
        ROUTES.put("PUT /referrals/remove/", signedIn((exchange, user) -> {
            user.referrer = null;
            LocalServer.reply(exchange, 200, "{}");
        }));
        ROUTES.put("GET /v1.0.0/history/", signedIn(LifeSlideServer::history));
        ROUTES.put("GET /v0.5/history/*/", (exchange, args) -> signedIn((ex, user) ->
            LocalServer.reply(ex, user.history.removeIf(entry -> text(entry, "id").equals(args[0])) ? 200 : 404, "{}")).handle(exchange, args));
        ROUTES.put("GET /v0.5/provider/history/", signedIn(LifeSlideServer::providerHistory));
    }

    /** The newest version code of the app. */
    static final int LATEST_VERSION = 1;

    /** A handler for the signed-in user; the route answers 401 to a request without one. */
    interface UserRoute {
        void handle(HttpExchange exchange, User user) throws IOException;
    }

    static Route signedIn(UserRoute route) {
        return (exchange, args) -> {
            User user = caller(exchange);
            if (user == null) {
                LocalServer.reply(exchange, 401, "");
            } else {
                route.handle(exchange, user);
            }
        };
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
            if (referrer != null) {
                note(referrer, 0, username);
            }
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

    /** POST /admin/credit/ {username, amount, source}: a partner or the operator credits the user. */
    private static void adminCredit(HttpExchange exchange, String[] args) throws IOException {
        JsonObject body = json(exchange);
        User user = find(text(body, "username"));
        if (user == null) {
            LocalServer.reply(exchange, 404, "");
            return;
        }
        earn(user, body.get("amount").getAsInt(), text(body, "source"));
        LocalServer.reply(exchange, 201, "{}");
    }

    /** Adds to what the user earned. */
    static void earn(User user, int amount, String source) {
        JsonObject earning = new JsonObject();
        earning.addProperty("amount", amount);
        earning.addProperty("source", source);
        earning.addProperty("time", System.currentTimeMillis());
        user.earnings.add(earning);
    }

    /** Puts an entry at the top of the user's history; its metadata are the texts given. */
    static JsonObject note(User user, int type, String... metadata) {
        JsonArray texts = new JsonArray();
        for (String text : metadata) {
            texts.add(text);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", ++historyIds);
        entry.addProperty("type", type);
        entry.addProperty("metadata", texts.toString());
        user.history.add(0, entry);
        return entry;
    }

    static int own(User user) {
        int own = 0;
        for (JsonObject earning : user.earnings) {
            own += earning.get("amount").getAsInt();
        }
        return own;
    }

    /** The users the user referred. */
    static List<User> referrals(User user) {
        List<User> referrals = new ArrayList<>();
        for (User other : users) {
            if (other.referrer == user) {
                referrals.add(other);
            }
        }
        return referrals;
    }

    /** What the user's referrals earned for the user (10%), and their referrals (5%). */
    static int refs(User user) {
        int refs = 0;
        for (User referral : referrals(user)) {
            refs += own(referral) * 10 / 100;
            for (User second : referrals(referral)) {
                refs += own(second) * 5 / 100;
            }
        }
        return refs;
    }

    static int available(User user) {
        return own(user) + refs(user) - user.spent;
    }

    /** Seconds until the next day (UTC) starts: the daily counters' reset. */
    static long secondsToNextDay() {
        return LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond() - System.currentTimeMillis() / 1000;
    }

    /** GET /v0.5/my/overview/: {own, refs, available, months: [{date, total}], time}. */
    private static void overview(HttpExchange exchange, User user) throws IOException {
        SimpleDateFormat month = new SimpleDateFormat("yyyy/MM");
        month.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (JsonObject earning : user.earnings) {
            totals.merge(month.format(new Date(earning.get("time").getAsLong())), earning.get("amount").getAsInt(), Integer::sum);
        }
        JsonArray months = new JsonArray();
        for (Map.Entry<String, Integer> e : totals.entrySet()) {
            JsonObject one = new JsonObject();
            one.addProperty("date", e.getKey());
            one.addProperty("total", e.getValue());
            months.add(one);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("own", own(user));
        reply.addProperty("refs", refs(user));
        reply.addProperty("available", available(user));
        reply.add("months", months);
        reply.addProperty("time", secondsToNextDay());
        LocalServer.reply(exchange, 200, reply.toString());
    }

    /** GET /v0.5/my/daily/: today's unlocks and new referrals against the challenge; reaching both pays once a day. */
    private static void daily(HttpExchange exchange, User user) throws IOException {
        long dayStart = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000;
        int unlocks = 0;
        for (long time : user.unlocks) {
            unlocks += time >= dayStart ? 1 : 0;
        }
        int friends = 0;
        for (User referral : referrals(user)) {
            friends += referral.registered >= dayStart ? 1 : 0;
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (unlocks >= DAILY_UNLOCKS && friends >= DAILY_FRIENDS && !today.equals(user.dailyPaid)) {
            user.dailyPaid = today;
            earn(user, DAILY_REWARD, "daily");
            note(user, 4, String.valueOf(DAILY_REWARD));
        }
        LocalServer.reply(exchange, 200, "{\"unlocks\":" + DAILY_UNLOCKS + ",\"friends\":" + DAILY_FRIENDS + ",\"reward\":"
            + DAILY_REWARD + ",\"cunlocks\":" + unlocks + ",\"cfriends\":" + friends + "}");
    }

    /** GET /v1.0.0/share/fb/: what sharing the invitation on Facebook shows. */
    private static void share(HttpExchange exchange, User user) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("url_en", "https://app.example/r/" + user.username);
        reply.addProperty("url_es", "https://app.example/es/r/" + user.username);
        reply.addProperty("quote_en", "Earn lives with LifeSlide");
        reply.addProperty("quote_es", "Gana vidas con LifeSlide");
        reply.addProperty("amount", 0);
        LocalServer.reply(exchange, 200, reply.toString());
    }

    /** GET /v0.5/dashboard/: the notices, newest first; they are read from now on. */
    private static void dashboard(HttpExchange exchange, User user) throws IOException {
        JsonArray list = new JsonArray();
        for (int i = notices.size() - 1; i >= 0; i--) {
            list.add(notices.get(i));
        }
        user.noticesRead = notices.size();
        LocalServer.reply(exchange, 200, list.toString());
    }

    /** POST /v0.5/promotional/ {key}: 201 credits the code's lives once; 409 used before, 406 not for this user, 404 unknown. */
    private static void redeem(HttpExchange exchange, User user) throws IOException {
        String key = text(json(exchange), "key");
        JsonObject code = promoCodes.get(key);
        JsonArray only = code == null ? null : code.getAsJsonArray("users");
        if (code == null) {
            LocalServer.reply(exchange, 404, "");
        } else if (user.codesUsed.contains(key)) {
            LocalServer.reply(exchange, 409, "");
        } else if (only != null && only.size() > 0 && !only.contains(new com.google.gson.JsonPrimitive(user.username))) {
            LocalServer.reply(exchange, 406, "");
        } else {
            user.codesUsed.add(key);
            earn(user, code.get("amount").getAsInt(), "code");
            note(user, 3, key, text(code, "amount"));
            LocalServer.reply(exchange, 201, "{}");
        }
    }

    /** The sources of third-party earnings: the offer walls' and the video network's postbacks. */
    static final List<String> PROVIDERS = List.of("Ascend", "SeldaRa", "admob");

    /** GET /v0.5/rank/self/ (type 1: lives earned) and /v0.5/rank/refs/ (type 0: referrals): [{type, username, total}], the top first. */
    private static void rank(HttpExchange exchange, int type) throws IOException {
        List<User> ranked = new ArrayList<>(users);
        ranked.sort(java.util.Comparator.comparingInt(user -> type == 1 ? -own(user) : -referrals(user).size()));
        JsonArray list = new JsonArray();
        for (User user : ranked) {
            int total = type == 1 ? own(user) : referrals(user).size();
            if (total > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("type", type);
                row.addProperty("username", user.username);
                row.addProperty("total", total);
                list.add(row);
            }
        }
        LocalServer.reply(exchange, 200, list.toString());
    }

    /** GET /v0.5/my/referrals/: [{id, username, refs (their referrals), amount (their 10% for the user), ramount (their referrals' 5%)}]. */
    private static void referred(HttpExchange exchange, User user) throws IOException {
        JsonArray list = new JsonArray();
        for (User referral : referrals(user)) {
            int ramount = 0;
            for (User second : referrals(referral)) {
                ramount += own(second) * 5 / 100;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", Long.parseLong(referral.id));
            row.addProperty("username", referral.username);
            row.addProperty("refs", referrals(referral).size());
            row.addProperty("amount", own(referral) * 10 / 100);
            row.addProperty("ramount", ramount);
            list.add(row);
        }
        LocalServer.reply(exchange, 200, list.toString());
    }

    /** GET /referrals/my/: 200 {id, username} of the user's referrer; 404 without one. */
    private static void referrer(HttpExchange exchange, User user) throws IOException {
        if (user.referrer == null) {
            LocalServer.reply(exchange, 404, "");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", Long.parseLong(user.referrer.id));
        reply.addProperty("username", user.referrer.username);
        LocalServer.reply(exchange, 200, reply.toString());
    }

    /** PUT /referrals/add/ {username}: 200 makes that user the referrer; 404 unknown, 406 oneself, 409 one's own referral (or theirs). */
    private static void addReferrer(HttpExchange exchange, User user) throws IOException {
        User referrer = find(text(json(exchange), "username"));
        boolean below = false;
        for (User up = referrer; up != null; up = up.referrer) {
            below |= up.referrer == user;
        }
        int status = referrer == null ? 404 : referrer == user ? 406 : below ? 409 : 200;
        if (status == 200) {
            user.referrer = referrer;
            note(referrer, 0, user.username);
        }
        LocalServer.reply(exchange, status, "{}");
    }

    /**
     * GET /v1.0.0/history/: {items: the history, newest first, time: seconds until the next day}. The first listing
     * of a day notes the income of the last 24 hours (type 2: the day, the lives).
     */
    private static void history(HttpExchange exchange, User user) throws IOException {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (!today.equals(user.incomeNoted)) {
            user.incomeNoted = today;
            int income = 0;
            for (JsonObject earning : user.earnings) {
                income += earning.get("time").getAsLong() > System.currentTimeMillis() - 86_400_000L ? earning.get("amount").getAsInt() : 0;
            }
            note(user, 2, today.toString(), String.valueOf(income));
        }
        JsonObject reply = new JsonObject();
        JsonArray items = new JsonArray();
        user.history.forEach(items::add);
        reply.add("items", items);
        reply.addProperty("time", secondsToNextDay());
        LocalServer.reply(exchange, 200, reply.toString());
    }

    /** GET /v0.5/provider/history/: the third-party earnings, newest first: [{provider, amount}]. */
    private static void providerHistory(HttpExchange exchange, User user) throws IOException {
        JsonArray list = new JsonArray();
        for (int i = user.earnings.size() - 1; i >= 0; i--) {
            JsonObject earning = user.earnings.get(i);
            if (PROVIDERS.contains(text(earning, "source"))) {
                JsonObject row = new JsonObject();
                row.addProperty("provider", text(earning, "source"));
                row.addProperty("amount", earning.get("amount").getAsInt());
                list.add(row);
            }
        }
        LocalServer.reply(exchange, 200, list.toString());
    }
}
