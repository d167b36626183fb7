/*
 * Stand-in for every outside server the code calls (the LifeSlide backend and the bundled SDKs' servers).
 * One small program on 127.0.0.1, port 443 (TLS) and port 80, that dispatches by host and path to the handlers
 * registered with it and answers 404 for anything unknown. The code's own host names reach it through the hosts
 * file beside it (-Djdk.net.hosts.file) and its certificate is trusted through -Djavax.net.ssl.trustStore.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    /** Handlers by "host/path-prefix"; kept JVM-wide, so that every class loader that loads this class sees one. */
    @SuppressWarnings("unchecked")
    private static final Map<String, HttpHandler> HANDLERS = (Map<String, HttpHandler>)
            System.getProperties().computeIfAbsent("localserver.handlers", k -> new ConcurrentHashMap<String, HttpHandler>());

    private LocalServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (System.getProperties().putIfAbsent("localserver.started", "true") != null) {
            return;
        }
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", LocalServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        SeldaraServer.register();
        PrivinexServer.register();
        LifeSlideServer.register();
        PresageServer.register();
    }

    /** Sends the requests for this host whose path starts with pathPrefix to the handler; the longest prefix wins. */
    public static void register(String host, String pathPrefix, HttpHandler handler) {
        HANDLERS.put(host + pathPrefix, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String key = host + exchange.getRequestURI().getPath();
            HttpHandler best = null;
            int bestLength = -1;
            for (Map.Entry<String, HttpHandler> e : HANDLERS.entrySet()) {
                if (key.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
            if (best == null) {
                reply(exchange, 404, "");
            } else {
                best.handle(exchange);
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Answers with the status and the text (JSON unless the handler set another Content-Type). */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The query parameters (or those of a form body passed in), decoded, in their order. */
    public static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("localserver.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("localserver.keystore", "target/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
