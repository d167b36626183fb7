/*
 * Stand-in for the servers of the bundled Presage ad SDK (io.presage): the *.adserver.example hosts that
 * HttpClientWrapper.urlFor names on the prod servers, the only ones it selects. A plain stand-in for an ad server:
 * it takes what the SDK sends, a JSON body by POST or PUT, gzipped (Content-Encoding: gzip) or not, keeps it, and
 * answers 200 {"status":"ok"}; a body that is not a JSON object or array gets 400. Every answer is gzipped and
 * flagged with x-amz-meta-content-encoding, as the SDK's servers send theirs. A GET on an address lists what was
 * posted there, oldest first, each as {"method", "gzip", "api_key" (the Api-Key header), "body"}.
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

    private PresageServer() {
    }

    static void register() {
        for (String host : HOSTS) {
            LocalServer.register(host + ".adserver.example", "/", PresageServer::handle);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        JsonArray list = received.computeIfAbsent(host + exchange.getRequestURI().getPath(), a -> new JsonArray());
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
        reply(exchange, 200, "{\"status\":\"ok\"}");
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
