/*
 * Stand-in for the offers-and-surveys SDK's server (com.privinex.sdk; under /adscend/v1/ on its api host), a plain
 * stand-in for an offer network: a fixed catalogue of surveys and offers, and per user (the sub id) the surveys
 * taken, the offers clicked (leads) and credited (postbacks), the offer history made from them, and the contact
 * forms and support tickets received. A survey counts as taken once its page was fetched; an offer's lead says
 * when it was clicked.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class PrivinexServer {
    static final String HOST = "api.service.example";
    private static final String BASE = "https://" + HOST + "/adscend/v1/";

    /** The surveys: id, name, currency, and the country it is for (null: any). */
    private static final String[][] SURVEYS = {
        {"s1", "Shopping habits", "25", null}, {"s2", "Travel plans", "40", null}, {"s3", "Life in Canada", "30", "Canada"}};
    /** The offers a lead can be posted for: id, name, description, payout. */
    private static final String[][] OFFERS = {
        {"o1", "Example Game", "Reach level 10", "120"}, {"o2", "Example Shop", "Sign up and buy once", "50"}};

    /** Per user: the offer history, oldest first; "clicked" is the click time in milliseconds. */
    private static final Map<String, List<JsonObject>> history = new ConcurrentHashMap<>();
    /** Per user: the surveys taken and not reported yet, name to currency. */
    private static final Map<String, Map<String, String>> unreported = new ConcurrentHashMap<>();
    /** Per ad wall and kind ("p1/adwalls/w1/contact"): the forms received. */
    private static final Map<String, JsonArray> received = new ConcurrentHashMap<>();

    private PrivinexServer() {
    }

    static void register() {
        LocalServer.register(HOST, "/adscend/v1/publishers/", PrivinexServer::publishers);
        LocalServer.register(HOST, "/adscend/v1/surveys/", PrivinexServer::takeSurvey);
        LocalServer.register(HOST, "/adscend/v1/leads/", PrivinexServer::lead);
        LocalServer.register(HOST, "/adscend/v1/postbacks/", PrivinexServer::postback);
        LocalServer.register(HOST, "/adscend/v1/creatives/", PrivinexServer::creative);
    }

    private static String rest(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(("/adscend/v1/" + prefix).length());
    }

    private static String param(HttpExchange exchange, String name) {
        String value = LocalServer.params(exchange.getRequestURI().getRawQuery()).get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    private static synchronized List<JsonObject> historyOf(String user) {
        return history.computeIfAbsent(user, u -> new ArrayList<>());
    }

    /** {publisher}/profiles/{profile}/surveys and {publisher}/adwalls/{adwall}/(completed|transactions|contact|tickets) */
    private static void publishers(HttpExchange exchange) throws IOException {
        String path = rest(exchange, "publishers/");
        String[] parts = path.split("/");
        String user = param(exchange, "subid");
        boolean get = "GET".equals(exchange.getRequestMethod());
        if (parts.length != 4) {
            LocalServer.reply(exchange, 404, "");
        } else if (parts[3].equals("contact") || parts[3].equals("tickets")) {
            form(exchange, path, parts[3].equals("contact") ? new String[]{"name", "email", "message"}
                : new String[]{"email", "click_id", "offer_id"});
        } else if (!get) {
            LocalServer.reply(exchange, 405, "");
        } else if (user == null) {
            LocalServer.reply(exchange, 400, "{\"error\":\"subid is required\"}");
        } else if (parts[1].equals("profiles") && parts[3].equals("surveys")) {
            surveys(exchange, user);
        } else if (parts[3].equals("completed")) {
            JsonArray completed = new JsonArray();
            Map<String, String> done = unreported.remove(user);
            for (Map.Entry<String, String> e : done == null ? Map.<String, String>of().entrySet() : done.entrySet()) {
                JsonObject one = new JsonObject();
                one.addProperty(e.getKey(), e.getValue());
                completed.add(one);
            }
            LocalServer.reply(exchange, 200, completed.toString());
        } else if (parts[3].equals("transactions")) {
            transactions(exchange, user);
        } else {
            LocalServer.reply(exchange, 404, "");
        }
    }

    /** The surveys the user has not taken and that fit the country asked for; 404 when there is none. */
    private static void surveys(HttpExchange exchange, String user) throws IOException {
        String country = param(exchange, "country");
        JsonArray list = new JsonArray();
        for (String[] survey : SURVEYS) {
            boolean taken = false;
            for (JsonObject t : historyOf(user)) {
                taken |= survey[0].equals(t.get("offer_id").getAsString());
            }
            if (!taken && (survey[3] == null || survey[3].equals(country))) {
                JsonObject item = new JsonObject();
                item.addProperty("name", survey[1]);
                item.addProperty("currency", survey[2]);
                item.addProperty("click_url", BASE + "surveys/" + survey[0] + "/take?subid=" + user);
                list.add(item);
            }
        }
        LocalServer.reply(exchange, list.size() == 0 ? 404 : 200, list.size() == 0 ? "" : list.toString());
    }

    private static void transactions(HttpExchange exchange, String user) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray list = new JsonArray();
        synchronized (PrivinexServer.class) {
            for (JsonObject t : historyOf(user)) {
                JsonObject item = t.deepCopy();
                long clicked = item.remove("clicked").getAsLong();
                item.addProperty("timestamp", format.format(new Date(clicked)));
                item.addProperty("hours", (System.currentTimeMillis() - clicked) / 3_600_000);
                list.add(item);
            }
        }
        LocalServer.reply(exchange, 200, list.toString());
    }

    /** POST stores a form that has every required field (201, else 400); GET lists those received. */
    private static void form(HttpExchange exchange, String key, String[] required) throws IOException {
        JsonArray forms = received.computeIfAbsent(key, k -> new JsonArray());
        if ("GET".equals(exchange.getRequestMethod())) {
            LocalServer.reply(exchange, 200, forms.toString());
            return;
        }
        JsonElement body = JsonParser.parseString(LocalServer.body(exchange));
        for (String field : required) {
            JsonElement value = body.isJsonObject() ? body.getAsJsonObject().get(field) : null;
            if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
                LocalServer.reply(exchange, 400, "{\"error\":\"" + field + " is required\"}");
                return;
            }
        }
        synchronized (forms) {
            forms.add(body);
        }
        LocalServer.reply(exchange, 201, "{}");
    }

    /** surveys/{id}/take?subid=: the survey's page; fetching it takes the survey. */
    private static void takeSurvey(HttpExchange exchange) throws IOException {
        String id = rest(exchange, "surveys/").replace("/take", "");
        String user = param(exchange, "subid");
        for (String[] survey : SURVEYS) {
            if (survey[0].equals(id) && user != null) {
                add(user, survey[0], survey[1], "Survey", survey[2], "", System.currentTimeMillis());
                unreported.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(survey[1], survey[2]);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                LocalServer.reply(exchange, 200, "<html><body>Thank you for taking " + survey[1] + "</body></html>");
                return;
            }
        }
        LocalServer.reply(exchange, 404, "");
    }

    private static synchronized void add(String user, String id, String name, String description, String payout,
                                         String clickId, long clicked) {
        JsonObject t = new JsonObject();
        t.addProperty("offer_id", id);
        t.addProperty("offer_name", name);
        t.addProperty("description", description);
        t.addProperty("currency_adjustment", payout);
        t.addProperty("click_id", clickId);
        t.addProperty("clicked", clicked);
        historyOf(user).add(t);
    }

    /** POST leads/{offer}?subid=&click_id=[&clicked_at=ms]: the user clicked the offer; it is open until credited. */
    private static void lead(HttpExchange exchange) throws IOException {
        String id = rest(exchange, "leads/");
        String user = param(exchange, "subid");
        String clickId = param(exchange, "click_id");
        String clicked = param(exchange, "clicked_at");
        for (String[] offer : OFFERS) {
            if (offer[0].equals(id) && "POST".equals(exchange.getRequestMethod())) {
                if (user == null || clickId == null) {
                    LocalServer.reply(exchange, 400, "");
                } else {
                    add(user, offer[0], offer[1], offer[2], offer[3], clickId,
                        clicked == null ? System.currentTimeMillis() : Long.parseLong(clicked));
                    LocalServer.reply(exchange, 201, "{}");
                }
                return;
            }
        }
        LocalServer.reply(exchange, 404, "");
    }

    /** GET postbacks/{click}: the URL that credits the click; POST postbacks/{click}/fire credits it. */
    private static void postback(HttpExchange exchange) throws IOException {
        String clickId = rest(exchange, "postbacks/").replace("/fire", "");
        boolean fire = exchange.getRequestURI().getPath().endsWith("/fire");
        synchronized (PrivinexServer.class) {
            for (List<JsonObject> list : history.values()) {
                for (JsonObject t : list) {
                    if (!clickId.isEmpty() && clickId.equals(t.get("click_id").getAsString())) {
                        if (fire && "POST".equals(exchange.getRequestMethod())) {
                            t.addProperty("click_id", "");
                            t.addProperty("clicked", System.currentTimeMillis());
                            LocalServer.reply(exchange, 200, "{}");
                        } else {
                            LocalServer.reply(exchange, 200, "{\"postback_url\":\"" + BASE + "postbacks/" + clickId + "/fire\"}");
                        }
                        return;
                    }
                }
            }
        }
        LocalServer.reply(exchange, 404, "");
    }

    /** Any creative: a small PNG of one colour (SeldaRa's ad images too). */
    static void creative(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 3; y++) {
                image.setRGB(x, y, 0x3F51B5);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
