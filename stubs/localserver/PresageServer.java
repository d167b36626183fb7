/*
 * Stand-in for the servers of the bundled Presage ad SDK (io.presage): the *.adserver.example hosts that
 * HttpClientWrapper.urlFor names on the prod servers, the only ones it selects. A plain stand-in for an ad server:
 * it takes what the SDK sends, a JSON body by POST or PUT, gzipped (Content-Encoding: gzip) or not, keeps it, and
 * answers 200 {"status":"ok"}; a body that is not a JSON object or array gets 400. Every answer is gzipped and
 * flagged with x-amz-meta-content-encoding, as the SDK's servers send theirs. A GET on an address lists what was
 * posted there, oldest first, each as {"method", "gzip", "api_key" (the Api-Key header), "body"}. It keeps a profile
 * per api key, made on its first setting with {"apiKey", "optins": []}: the manage calls (presage) set their
 * "content" fields in the profiles of the keys of their Api-Key header, and the operator's POST /admin/profig on the
 * profig host sets the fields of its body in the profile of its "apiKey". A GET on the profig address answers the
 * profiles of the keys of its Api-Key header ("[123,456]"), a JSON array.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class PresageServer {
    /** The hosts of urlFor's keys, as "sub-version". */
    private static final String[] HOSTS = {"a-v2", "t-v2", "ac-v1", "it-v2", "au-v2", "e-v2", "i-v2", "tr-v1", "v-v1",
        "ah-v1", "as-v1", "p-v2", "pr-v1", "l-v1", "pl-v2", "pd-v1", "sy-v1"};

    /** What was posted, by host and path. */
    private static final Map<String, JsonArray> received = new ConcurrentHashMap<>();

    /** The profile of each api key. */
    private static final Map<String, JsonObject> profiles = new HashMap<>();

    private PresageServer() {
    }

    static void register() {
        for (String host : HOSTS) {
            LocalServer.register(host + ".adserver.example", "/", PresageServer::handle);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String address = host + exchange.getRequestURI().getPath();
        JsonArray list = received.computeIfAbsent(address, a -> new JsonArray());
        if ("GET".equals(exchange.getRequestMethod()) && address.equals("p-v2.adserver.example/v2/p")) {
            JsonArray answer = new JsonArray();
            synchronized (profiles) {
                for (String key : keys(exchange)) {
                    if (profiles.containsKey(key)) {
                        answer.add(profiles.get(key).deepCopy());
                    }
                }
            }
            reply(exchange, 200, answer.toString());
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            synchronized (list) {
                reply(exchange, 200, list.toString());
            }
            return;
        }
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        JsonElement body;
        try (InputStream in = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            body = null;
        }
        if (body == null || !(body.isJsonObject() || body.isJsonArray())) {
            reply(exchange, 400, "{\"status\":\"error\",\"message\":\"the body is not JSON\"}");
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("method", exchange.getRequestMethod());
        record.addProperty("gzip", gzip);
        record.addProperty("api_key", exchange.getRequestHeaders().getFirst("Api-Key"));
        record.add("body", body);
        synchronized (list) {
            list.add(record);
        }
        if (address.equals("pr-v1.adserver.example/v1/presage")) {
            for (String key : keys(exchange)) {
                set(key, body.getAsJsonObject().getAsJsonObject("content"));
            }
        } else if (address.equals("p-v2.adserver.example/admin/profig")) {
            set(body.getAsJsonObject().get("apiKey").getAsString(), body.getAsJsonObject());
        }
        reply(exchange, 200, "{\"status\":\"ok\"}");
    }

    /** The keys of the Api-Key header, "[123,456]" as the SDK sends it; none without one. */
    private static String[] keys(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Api-Key");
        return header == null ? new String[0] : header.replaceAll("[\\[\\] ]", "").split(",");
    }

    /** Sets the fields in the key's profile, made first when the key has none. */
    private static void set(String key, JsonObject fields) {
        synchronized (profiles) {
            if (!profiles.containsKey(key)) {
                JsonObject profile = new JsonObject();
                profile.addProperty("apiKey", key);
                profile.add("optins", new JsonArray());
                profiles.put(key, profile);
            }
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                profiles.get(key).add(field.getKey(), field.getValue());
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("x-amz-meta-content-encoding", "gzip");
        exchange.sendResponseHeaders(status, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }
}
