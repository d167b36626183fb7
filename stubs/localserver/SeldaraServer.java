/*
 * Stand-in for the SeldaRa SDK's server (api.seldara.example), a plain stand-in for an ad server: the app's session,
 * the offer-wall page with its offers as the SDK's own seldara:// links, the wall-open and offer-completion calls,
 * the offer pages, ad media files, and the ad events (video play and complete, end-card click), which it keeps and lists
 * at /events. An offer counts as completed once its page was fetched for the wall's salt.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class SeldaraServer {
    static final String HOST = "api.seldara.example";
    private static final String BASE = "https://" + HOST + "/";

    /** The app ids, by package, given out in the order the apps first asked. */
    private static final Map<String, Integer> appIds = new ConcurrentHashMap<>();
    /** The wall salts whose offers were visited. */
    private static final Set<String> completed = ConcurrentHashMap.newKeySet();
    /** The ad events received, oldest first, as "videoplay 7": the event and its campaign id. */
    private static final List<String> events = new CopyOnWriteArrayList<>();

    private SeldaraServer() {
    }

    static void register() {
        LocalServer.register(HOST, "/session", SeldaraServer::session);
        LocalServer.register(HOST, "/wall", SeldaraServer::wall);
        LocalServer.register(HOST, "/wallopen", exchange -> LocalServer.reply(exchange, 200, ""));
        LocalServer.register(HOST, "/checkforoffercompletion", SeldaraServer::checkCompletion);
        LocalServer.register(HOST, "/offer/", SeldaraServer::offer);
        LocalServer.register(HOST, "/media/", SeldaraServer::media);
        for (String event : new String[]{"videoplay", "videocomplete", "click"}) {
            LocalServer.register(HOST, "/" + event, exchange -> {
                events.add(event + " " + LocalServer.params(exchange.getRequestURI().getRawQuery()).get("cid"));
                LocalServer.reply(exchange, 200, "");
            });
        }
        LocalServer.register(HOST, "/events", exchange -> LocalServer.reply(exchange, 200, String.join("\n", events)));
    }

    private static void session(HttpExchange exchange) throws IOException {
        String pkg = LocalServer.params(exchange.getRequestURI().getRawQuery()).get("pkd_id");
        if (pkg == null) {
            LocalServer.reply(exchange, 400, "{\"status\":\"error\"}");
            return;
        }
        int appId = appIds.computeIfAbsent(pkg, p -> 1000 + appIds.size());
        LocalServer.reply(exchange, 200, "{\"status\":\"ok\",\"data\":{\"appId\":" + appId + ",\"skipButton\":true}}");
    }

    private static void wall(HttpExchange exchange) throws IOException {
        String salt = LocalServer.params(exchange.getRequestURI().getRawQuery()).get("salt");
        if (salt == null) {
            LocalServer.reply(exchange, 400, "");
            return;
        }
        String page = "<html><body><h1>Offers</h1>\n"
            + "<a href=\"seldara://close\">Close</a>\n"
            + link("{\"action\":\"browser\",\"url\":\"" + BASE + "offer/1?salt=" + salt + "\"}", "Visit our partner")
            + link("{\"action\":\"appstore\",\"url\":\"" + BASE + "offer/2?salt=" + salt
                + "\",\"storeUrl\":\"market://details?id=example.offer\"}", "Install the app")
            + link("{\"action\":\"reward\"}", "Collect your reward")
            + "</body></html>\n";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        LocalServer.reply(exchange, 200, page);
    }

    /** An offer as the SDK's link: its JSON in URL-safe Base64 as the host. */
    private static String link(String json, String text) {
        String host = Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return "<a href=\"seldara://" + host + "\">" + text + "</a>\n";
    }

    private static void checkCompletion(HttpExchange exchange) throws IOException {
        String salt = LocalServer.params(exchange.getRequestURI().getRawQuery()).get("salt");
        LocalServer.reply(exchange, 200, "{\"status\":\"ok\",\"data\":" + (completed.contains(salt) ? "{}" : "null") + "}");
    }

    private static void offer(HttpExchange exchange) throws IOException {
        String salt = LocalServer.params(exchange.getRequestURI().getRawQuery()).get("salt");
        if (salt != null) {
            completed.add(salt);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        LocalServer.reply(exchange, 200, "<html><body>Offer " + exchange.getRequestURI().getPath() + "</body></html>");
    }

    /** An image (.png, .jpg, .gif): a small PNG of one colour; any other media file: its path, repeated. */
    private static void media(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().matches(".*\\.(png|jpe?g|gif)")) {
            PrivinexServer.creative(exchange);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        LocalServer.reply(exchange, 200, exchange.getRequestURI().getPath().repeat(100));
    }
}
