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
 * "amount", "source"}, POST /admin/dashboard/ {"title", "sdescription", "description", "update", "username"} and
 * POST /admin/promotional/ {"key", "amount", "users": [names it is for; none: everyone]}, PUT /admin/ads/{id}/paid/,
 * PUT /admin/version/ {"version"} and PUT /admin/users/{name}/root/ {"root"} (the device check's verdict).
 * Ads: each user's ads (records as /v0.5/ads/my/ lists them, with the owner's name under "owner") and their uploaded
 * images, which the image hosts serve back by the ad's id. The payment page stands in for a billing service: an ad
 * stays unpaid until the operator's call.
 * The game: a round lasts a day (UTC); a bid costs floor(numbers x GAME_PRICE x 1.1) lives, which go into the pot;
 * the round's winner, paid the pot at its end, is who bid the lowest number bid exactly once. A payout of an amount
 * (thousandths of a dollar) costs as many lives and stays pending.
 * Ad reports: a view earns a life and counts as an unlock, a click 5 lives once in 6 hours (the reply's delay), a
 * rewarded video 2 lives up to 5 times a day; the home-screen widget shows the users' paid, enabled ads that reach the
 * place until their views reach their max, with their images and click-throughs on the vendor hosts;
 * POST /admin/advertiser/ sets the ad-provider config.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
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
import java.util.TreeMap;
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
        /** The dashboard notices read (their ids); the day whose challenge was paid; the promo codes used. */
        final Set<Integer> noticesRead = new HashSet<>();
        LocalDate dailyPaid;
        final Set<String> codesUsed = new HashSet<>();
        /** The day whose income the history noted (type 2). */
        LocalDate incomeNoted;
        /** The device check's verdict (the operator's PUT /admin/users/{name}/root/ {"root"} sets it). */
        boolean root;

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
    /** The dashboard's notices, oldest first (one with a "username" is for that user alone); the promo codes by key. */
    private static final List<JsonObject> notices = new ArrayList<>();
    private static final Map<String, JsonObject> promoCodes = new LinkedHashMap<>();
    private static int historyIds;
    private static int adIds;
    /** The ads every user published, in the order published; their images (PNG) by the ad's id. */
    static final List<JsonObject> ads = new ArrayList<>();
    static final Map<String, byte[]> adImages = new LinkedHashMap<>();
    /** The banner heights (dp, all 320 dp wide) of the ad types 1-3. */
    static final int[] AD_HEIGHTS = {50, 160, 320};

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
            notice.addProperty("id", notices.size());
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
        ROUTES.put("PUT /v0.5/user/presence/", signedIn((exchange, user) -> {
            boolean news = false;
            for (JsonObject notice : noticesFor(user)) {
                news |= !user.noticesRead.contains(notice.get("id").getAsInt());
            }
            LocalServer.reply(exchange, news ? 200 : 418, "");
        }));
        ROUTES.put("PUT /v0.5/user/status/ads/", signedIn((exchange, user) -> LocalServer.reply(exchange, 200, "{}")));
        ROUTES.put("GET /v0.5/app/version/", (exchange, args) -> LocalServer.reply(exchange, 200, "{\"version\":" + latestVersion + "}"));
        ROUTES.put("PUT /admin/version/", (exchange, args) -> {
            latestVersion = json(exchange).get("version").getAsInt();
            LocalServer.reply(exchange, 200, "{}");
        });
        ROUTES.put("GET /v1.0.0/share/fb/", signedIn(LifeSlideServer::share));
        ROUTES.put("PUT /v1.0.0/check/", signedIn((exchange, user) -> LocalServer.reply(exchange, 200, "{\"root\":" + user.root + "}")));
        ROUTES.put("PUT /admin/users/*/root/", (exchange, args) -> {
            find(args[0]).root = json(exchange).get("root").getAsBoolean();
            LocalServer.reply(exchange, 200, "{}");
        });
        ROUTES.put("GET /v0.5/dashboard/", signedIn(LifeSlideServer::dashboard));
        ROUTES.put("POST /v0.5/promotional/", signedIn(LifeSlideServer::redeem));
        // The user's ads and the image hosts that serve their pictures
        ROUTES.put("GET /v0.5/ads/my/", signedIn((exchange, user) -> {
            JsonArray mine = new JsonArray();
            for (JsonObject ad : ads) {
                if (text(ad, "owner").equals(user.username)) {
                    mine.add(ad);
                }
            }
            LocalServer.reply(exchange, 200, mine.toString());
        }));
        ROUTES.put("POST /ads/publish/", signedIn(LifeSlideServer::publish));
        ROUTES.put("PUT /ads/publish/*/", (exchange, args) -> ownAd(exchange, args[0], ad -> {
            for (Map.Entry<String, JsonElement> e : json(exchange).entrySet()) {
                if (List.of("name", "url", "status").contains(e.getKey())) {
                    ad.add(e.getKey(), e.getValue());
                }
            }
        }));
        // The payment page stands in for the billing service: it takes no payment; the operator's call marks an ad paid
        LocalServer.register("ads.adplatform.example", "/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            LocalServer.reply(exchange, 200, "This ad is not paid.");
        });
        ROUTES.put("PUT /admin/ads/*/paid/", (exchange, args) -> {
            ads.stream().filter(ad -> text(ad, "id").equals(args[0])).findFirst().orElseThrow().addProperty("paid", true);
            LocalServer.reply(exchange, 200, "{}");
        });
        ROUTES.put("POST /ads/publish/*/image/", (exchange, args) -> ownAd(exchange, args[0], ad -> adImages.put(args[0], picture(exchange))));
        ROUTES.put("DELETE /v0.5/ads/publish/*/", (exchange, args) -> ownAd(exchange, args[0], ad -> {
            ads.remove(ad);
            adImages.remove(args[0]);
        }));
        for (String host : new String[]{"images.adplatform.example", "images.service.example", "images.vendor.example"}) {
            LocalServer.register(host, "/", LifeSlideServer::adImage);
        }
        // The bidding game and instant payouts
        ROUTES.put("GET /v1.0.0/thegame/", signedIn(LifeSlideServer::game));
        ROUTES.put("POST /v1.0.0/thegame/", signedIn(LifeSlideServer::bid));
        ROUTES.put("GET /v0.5/my/payouts/", signedIn((exchange, user) -> {
            List<JsonObject> list = payouts.getOrDefault(user, List.of());
            LocalServer.reply(exchange, list.isEmpty() ? 404 : 200, list.isEmpty() ? "" : list.toString());
        }));
        ROUTES.put("GET /v0.5/payout/methods/", (exchange, args) -> LocalServer.reply(exchange, 200, new com.google.gson.Gson().toJson(PAYOUT_METHODS)));
        ROUTES.put("GET /v0.5/payout/steps/", (exchange, args) -> LocalServer.reply(exchange, 200, new com.google.gson.Gson().toJson(PAYOUT_STEPS)));
        ROUTES.put("POST /v0.5/payout/", signedIn(LifeSlideServer::payout));
        // Ad views and clicks, the rewarded video, the ad-provider config, the home-screen widget's ads
        ROUTES.put("POST /v0.5/ads/v/*/", signedIn(LifeSlideServer::adView));
        ROUTES.put("POST /v0.5/ads/c/*/", signedIn(LifeSlideServer::adClick));
        ROUTES.put("GET /thirdparty/provider/admob/*/", signedIn(LifeSlideServer::rewardedVideo));
        ROUTES.put("GET /v1.0.0/advertiser/", signedIn((exchange, user) -> LocalServer.reply(exchange, 200, advertiser.toString())));
        ROUTES.put("POST /admin/advertiser/", (exchange, args) -> {
            json(exchange).entrySet().forEach(e -> advertiser.add(e.getKey(), e.getValue()));
            LocalServer.reply(exchange, 201, "{}");
        });
        ROUTES.put("GET /v0.5/ads/", signedIn(LifeSlideServer::widgetAd));
        LocalServer.register("postback.vendor.example", "/href/", LifeSlideServer::clickThrough);
        // The rankings, the referrals and the user's referrer, the income history, the third-party earnings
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
        ROUTES.put("DELETE /v0.5/history/*/", (exchange, args) -> signedIn((ex, user) ->
            LocalServer.reply(ex, user.history.removeIf(entry -> text(entry, "id").equals(args[0])) ? 200 : 404, "{}")).handle(exchange, args));
        ROUTES.put("GET /v0.5/provider/history/", signedIn(LifeSlideServer::providerHistory));
    }

    /** The newest version code of the app (the operator's PUT /admin/version/ {"version"} sets it). */
    static int latestVersion = 1;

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

    /** The time (ms) today (UTC) started: the daily counters count from it. */
    static long dayStart() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000;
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
        long dayStart = dayStart();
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

    /** The notices for everyone and for the user, newest first. */
    static List<JsonObject> noticesFor(User user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject notice : notices) {
            if (!notice.has("username") || text(notice, "username").equals(user.username)) {
                list.add(0, notice);
            }
        }
        return list;
    }

    /** GET /v0.5/dashboard/: the user's notices, newest first; they are read from now on. */
    private static void dashboard(HttpExchange exchange, User user) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject notice : noticesFor(user)) {
            list.add(notice);
            user.noticesRead.add(notice.get("id").getAsInt());
        }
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

    /** POST /ads/publish/ {name, type (1-3), status, lat, lon, radio (km, 9999 global), url, max (views)}: 201 {id}. */
    private static void publish(HttpExchange exchange, User user) throws IOException {
        JsonObject body = json(exchange);
        JsonObject ad = new JsonObject();
        ad.addProperty("id", ++adIds);
        ad.addProperty("owner", user.username);
        ad.addProperty("name", text(body, "name"));
        ad.addProperty("url", text(body, "url"));
        int type = body.get("type").getAsInt();
        ad.addProperty("type", type);
        ad.addProperty("width", 320);
        ad.addProperty("height", AD_HEIGHTS[type - 1]);
        ad.addProperty("status", body.get("status").getAsInt());
        ad.addProperty("clicks", 0);
        ad.addProperty("views", 0);
        ad.addProperty("max", body.get("max").getAsInt());
        ad.addProperty("paid", false);
        for (String name : new String[]{"radio", "lat", "lon"}) {
            ad.addProperty(name, body.get(name).getAsDouble());
        }
        ads.add(ad);
        LocalServer.reply(exchange, 201, "{\"id\":" + ad.get("id") + "}");
    }

    /** A change to one of the caller's ads. */
    interface AdChange {
        void apply(JsonObject ad) throws IOException;
    }

    /** Applies the change to the caller's ad with that id: 200; 401 without a user, 404 when the user has no such ad. */
    private static void ownAd(HttpExchange exchange, String id, AdChange change) throws IOException {
        User user = caller(exchange);
        for (JsonObject ad : ads) {
            if (user != null && text(ad, "id").equals(id) && text(ad, "owner").equals(user.username)) {
                change.apply(ad);
                LocalServer.reply(exchange, 200, "{}");
                return;
            }
        }
        LocalServer.reply(exchange, user == null ? 401 : 404, "");
    }

    /** The file of the multipart/form-data body's first part. */
    private static byte[] picture(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        // Latin-1 keeps each byte as one character, so the part's bytes come back unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n") + 4;
        return body.substring(start, body.indexOf(boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** GET https://images.(adplatform|service).example/{id}: the ad's uploaded image; 404 when it has none. */
    private static void adImage(HttpExchange exchange) throws IOException {
        byte[] png;
        synchronized (LifeSlideServer.class) {
            png = adImages.get(exchange.getRequestURI().getPath().replace("/", ""));
        }
        if (png == null) {
            LocalServer.reply(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    /** The lives one number of a bid costs, before the tenth that a bid adds. */
    static final int GAME_PRICE = 2;
    /** The round's day and pot, the bidders of each number (lowest first), and the last round's winner. */
    private static LocalDate gameDay = LocalDate.now(ZoneOffset.UTC);
    private static int gamePot;
    private static final TreeMap<Integer, List<User>> gameBids = new TreeMap<>();
    private static JsonObject lastWinner = JsonParser.parseString("{\"username\":\"-\",\"number\":0}").getAsJsonObject();

    /** The round's winner as it stands, {username, number}: the lowest number bid exactly once; null if none. */
    static JsonObject leader() {
        for (Map.Entry<Integer, List<User>> e : gameBids.entrySet()) {
            if (e.getValue().size() == 1) {
                JsonObject winner = new JsonObject();
                winner.addProperty("username", e.getValue().get(0).username);
                winner.addProperty("number", e.getKey());
                return winner;
            }
        }
        return null;
    }

    /** Ends the round once its day is over: its winner gets the pot, and a new round starts. */
    static void endedRound() {
        if (!gameDay.equals(LocalDate.now(ZoneOffset.UTC))) {
            JsonObject winner = leader();
            if (winner != null) {
                earn(find(text(winner, "username")), gamePot, "game");
                lastWinner = winner;
            }
            gameDay = LocalDate.now(ZoneOffset.UTC);
            gamePot = 0;
            gameBids.clear();
        }
    }

    /** GET /v1.0.0/thegame/: {price, amount (the pot), username and number (the winner so far, else the last round's),
     *  date (seconds left), bids: [the user's numbers with how many bids each holds, lowest first]}. */
    private static void game(HttpExchange exchange, User user) throws IOException {
        endedRound();
        JsonObject reply = leader() != null ? leader() : lastWinner.deepCopy();
        reply.addProperty("price", GAME_PRICE);
        reply.addProperty("amount", gamePot);
        reply.addProperty("date", secondsToNextDay());
        JsonArray bids = new JsonArray();
        for (Map.Entry<Integer, List<User>> e : gameBids.entrySet()) {
            if (e.getValue().contains(user)) {
                JsonObject bid = new JsonObject();
                bid.addProperty("number", e.getKey());
                bid.addProperty("bids", e.getValue().size());
                bids.add(bid);
            }
        }
        reply.add("bids", bids);
        LocalServer.reply(exchange, 200, reply.toString());
    }

    /** POST /v1.0.0/thegame/ {from, to, each}: bids every each-th number of from..to at the app's quote,
     *  floor(numbers x GAME_PRICE x 1.1) lives; 200 {success: the numbers bid}; 400 no number (from below 1, each below 1
     *  or past the range), 402 short. */
    private static void bid(HttpExchange exchange, User user) throws IOException {
        endedRound();
        JsonObject body = json(exchange);
        int from = body.get("from").getAsInt();
        int each = body.get("each").getAsInt();
        int count = each < 1 ? 0 : (body.get("to").getAsInt() - from + 1) / each;
        long cost = (long) Math.floor(count * GAME_PRICE * 1.1);
        if (from < 1 || count < 1) {
            LocalServer.reply(exchange, 400, "");
        } else if (available(user) < cost) {
            LocalServer.reply(exchange, 402, "");
        } else {
            user.spent += cost;
            gamePot += cost;
            for (int i = 1; i <= count; i++) {
                gameBids.computeIfAbsent(from + i * each - 1, number -> new ArrayList<>()).add(user);
            }
            LocalServer.reply(exchange, 200, "{\"success\":" + count + "}");
        }
    }

    /** The payout methods, and the amounts (in lives, also thousandths of a dollar) with their labels. */
    static final String[] PAYOUT_METHODS = {"PayPal", "Payza"};
    static final String[] PAYOUT_STEPS = {"2000 ($2.00)", "5000 ($5.00)", "10000 ($10.00)"};
    /** Each user's payouts {state (0 pending), amount, email, date}, newest first. */
    private static final Map<User, List<JsonObject>> payouts = new LinkedHashMap<>();

    /** POST /v0.5/payout/ {email, amount, method}: 201 takes the amount from the balance, lists the payout and notes
     *  it in the history; 400 no e-mail or an amount or method not offered, 409 the balance is short. */
    private static void payout(HttpExchange exchange, User user) throws IOException {
        JsonObject body = json(exchange);
        int amount = body.get("amount").getAsInt();
        String email = text(body, "email");
        if (email.isEmpty() || !List.of(PAYOUT_METHODS).contains(text(body, "method"))
            || List.of(PAYOUT_STEPS).stream().noneMatch(step -> step.startsWith(amount + " "))) {
            LocalServer.reply(exchange, 400, "");
        } else if (available(user) < amount) {
            LocalServer.reply(exchange, 409, "");
        } else {
            user.spent += amount;
            JsonObject payout = new JsonObject();
            payout.addProperty("state", 0);
            payout.addProperty("amount", amount);
            payout.addProperty("email", email);
            payout.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            payouts.computeIfAbsent(user, u -> new ArrayList<>()).add(0, payout);
            note(user, 1, email, String.format(java.util.Locale.ROOT, "%.2f", amount / 1000.0));
            LocalServer.reply(exchange, 201, "{}");
        }
    }

    /** Lives an ad view earns (it counts as an unlock) and an ad click; a click earns once in CLICK_DELAY hours. */
    static final int VIEW_REWARD = 1;
    static final int CLICK_REWARD = 5;
    static final float CLICK_DELAY = 6;
    /** Lives a watched rewarded video earns, so many times a day. */
    static final int VIDEO_REWARD = 2;
    static final int VIDEO_DAILY = 5;

    /** The ad-provider config: the percent of LifeSlide's own ads, AdMob's unit ids, the provider (0 AdMob, 1 StartApp). */
    private static final JsonObject advertiser = JsonParser.parseString(
        "{\"percent\":5,\"banner_unit_id\":\"1000000001\",\"rewarded_unit_id\":\"1000000002\",\"advertiser\":0}").getAsJsonObject();
    /** How many widget ads were served: the next of the ads that fit is shown in turn. */
    private static int adsServed;

    /** The time of the user's last earning from that source, 0 if none. */
    static long last(User user, String source) {
        long last = 0;
        for (JsonObject earning : user.earnings) {
            last = text(earning, "source").equals(source) ? earning.get("time").getAsLong() : last;
        }
        return last;
    }

    /** POST /v0.5/ads/v/{format}/: the user saw an ad: one unlock, VIEW_REWARD lives. */
    private static void adView(HttpExchange exchange, User user) throws IOException {
        user.unlocks.add(System.currentTimeMillis());
        earn(user, VIEW_REWARD, "unlock");
        LocalServer.reply(exchange, 201, "{}");
    }

    /** POST /v0.5/ads/c/{format}/: 201 {delay: hours until a click earns again}; a click after that earns CLICK_REWARD. */
    private static void adClick(HttpExchange exchange, User user) throws IOException {
        float waited = (System.currentTimeMillis() - last(user, "click")) / 3600000f;
        if (waited >= CLICK_DELAY) {
            earn(user, CLICK_REWARD, "click");
            waited = 0;
        }
        LocalServer.reply(exchange, 201, "{\"delay\":" + (CLICK_DELAY - waited) + "}");
    }

    /** GET /thirdparty/provider/admob/{seconds}/: a watched video earns VIDEO_REWARD; 412 once VIDEO_DAILY did today. */
    private static void rewardedVideo(HttpExchange exchange, User user) throws IOException {
        long dayStart = dayStart();
        int today = 0;
        for (JsonObject earning : user.earnings) {
            today += text(earning, "source").equals("admob") && earning.get("time").getAsLong() >= dayStart ? 1 : 0;
        }
        if (today < VIDEO_DAILY) {
            earn(user, VIDEO_REWARD, "admob");
        }
        LocalServer.reply(exchange, today < VIDEO_DAILY ? 200 : 412, "");
    }

    /** GET /v0.5/ads/?t={type}[&lat&lon&acc]: {ad: id}, the paid, enabled ads of that type with views below their max that
     *  reach the place, in turn; 404 none. */
    private static void widgetAd(HttpExchange exchange, User user) throws IOException {
        Map<String, String> query = LocalServer.params(exchange.getRequestURI().getRawQuery());
        List<JsonObject> fit = new ArrayList<>();
        for (JsonObject ad : ads) {
            if (text(ad, "type").equals(query.get("t")) && ad.get("status").getAsInt() == 1 && ad.get("paid").getAsBoolean()
                && ad.get("views").getAsInt() < ad.get("max").getAsInt() && reaches(ad, query.get("lat"), query.get("lon"))) {
                fit.add(ad);
            }
        }
        if (fit.isEmpty()) {
            LocalServer.reply(exchange, 404, "");
            return;
        }
        JsonObject ad = fit.get(adsServed++ % fit.size());
        count(ad, "views");
        LocalServer.reply(exchange, 200, "{\"ad\":\"" + text(ad, "id") + "\"}");
    }

    /** Whether the ad is shown at the place (lat and lon null when unknown): within its radio in km, unless worldwide. */
    static boolean reaches(JsonObject ad, String lat, String lon) {
        if (ad.get("radio").getAsDouble() > 6371) {
            return true;
        }
        if (lat == null || lon == null) {
            return false;
        }
        double lat1 = Math.toRadians(ad.get("lat").getAsDouble());
        double lat2 = Math.toRadians(Double.parseDouble(lat));
        double dLon = Math.toRadians(Double.parseDouble(lon) - ad.get("lon").getAsDouble());
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return 6371 * Math.acos(Math.min(1, cos)) <= ad.get("radio").getAsDouble();
    }

    static void count(JsonObject ad, String counter) {
        ad.addProperty(counter, ad.has(counter) ? ad.get(counter).getAsInt() + 1 : 1);
    }

    /** postback.vendor.example/href/{id}/: counts a click, on to the ad's url. */
    private static void clickThrough(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        synchronized (LifeSlideServer.class) {
            for (JsonObject ad : ads) {
                if (text(ad, "id").equals(path[path.length - 1])) {
                    count(ad, "clicks");
                    exchange.getResponseHeaders().set("Location", text(ad, "url"));
                    LocalServer.reply(exchange, 302, "");
                    return;
                }
            }
        }
        LocalServer.reply(exchange, 404, "");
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
