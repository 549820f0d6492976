/*
 * Stand-in for the game's servers: the passport server, the pay server, the pool server and the
 * resource CDN. Not the real services. One single-file Java program (run it with
 * `java stubs/server/StandInServer.java PORT KEYSTORE PASSWORD PROJECT_DIR`), HTTPS on localhost,
 * state kept in memory; every answer is computed from the request and that state.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    interface Route {
        void handle(Request req) throws Exception;
    }

    /** One request: its path, its query and form parameters, and the reply to send. */
    static class Request {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        void reply(int status, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }

        void json(Map<String, ?> fields) throws IOException {
            reply(200, "application/json; charset=utf-8", toJson(fields).getBytes(StandardCharsets.UTF_8));
        }

        void html(String body) throws IOException {
            reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Map<String, Route> routes = new HashMap<>();
    static Path projectDir;
    /** sid -> uid of every session the passport stand-in issued; other servers check sids here. */
    static final Map<String, Integer> sessionsBySid = new ConcurrentHashMap<>();
    /** The app settings shipped with the game (src/main/assets/poolsdk_config.properties). */
    static final Properties appConfig = new Properties();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        projectDir = Path.of(args[3]);
        try (InputStream in = Files.newInputStream(projectDir.resolve("src/main/assets/poolsdk_config.properties"))) {
            appConfig.load(in);
        }

        routes.put("/health", req -> req.json(Map.of("ret", 0)));
        registerPassport();
        registerPay();
        registerPool();
        registerCdn();

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", exchange -> {
            try {
                Request req = new Request(exchange);
                Route route = routes.get(req.path);
                if (route == null) {
                    route = prefixRoute(req.path);
                }
                if (route == null) {
                    req.reply(404, "text/plain", ("no such path: " + req.path).getBytes(StandardCharsets.UTF_8));
                } else {
                    route.handle(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("StandInServer listening on https://localhost:" + port);
    }

    /** Routes registered as "/prefix/*" serve every path below the prefix. */
    static Route prefixRoute(String path) {
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("/*") && path.startsWith(key.substring(0, key.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- passport server (part B)

    static void registerPassport() {
    }

    // ---------------------------------------------------------------- pay server (part C)

    static void registerPay() {
    }

    // ---------------------------------------------------------------- pool server (part E)

    /** passport uid -> pool user id, given at the first login check of that uid. */
    static final Map<Integer, String> poolUserIds = new ConcurrentHashMap<>();
    /** queryId -> the order's parameters, with "queryId" and "confirmed". */
    static final Map<String, Map<String, String>> poolOrders = new ConcurrentHashMap<>();
    /** Every report received, in order, with its parameters. */
    static final java.util.List<Map<String, String>> poolReports = new java.util.concurrent.CopyOnWriteArrayList<>();
    static final java.util.concurrent.atomic.AtomicInteger poolCounter = new java.util.concurrent.atomic.AtomicInteger(1000);

    static void registerPool() {
        // Login check: the sid must be a passport session of that openid (uid); answers the pool user id.
        routes.put("/pool/login/check", req -> {
            Integer uid = sessionsBySid.get(req.get("sid"));
            if (uid == null || !String.valueOf(uid).equals(req.get("openid"))) {
                req.json(Map.of("ret", 1, "msg", "session not valid"));
                return;
            }
            req.json(Map.of("ret", 0, "userId", poolUserIds.computeIfAbsent(uid, k -> "P" + poolCounter.incrementAndGet())));
        });
        // Create order for a pool user: answers its query id.
        routes.put("/pool/order/create", req -> {
            if (!poolUserIds.containsValue(req.get("userId"))) {
                req.json(Map.of("ret", 2, "msg", "unknown user " + req.get("userId")));
                return;
            }
            Map<String, String> order = new LinkedHashMap<>(req.params);
            order.put("queryId", "Q" + poolCounter.incrementAndGet());
            order.put("confirmed", "false");
            poolOrders.put(order.get("queryId"), order);
            req.json(Map.of("ret", 0, "queryId", order.get("queryId")));
        });
        routes.put("/pool/order/confirm", req -> {
            Map<String, String> order = poolOrders.get(req.get("queryId"));
            if (order == null) {
                req.json(Map.of("ret", 3, "msg", "unknown order " + req.get("queryId")));
                return;
            }
            order.put("confirmed", "true");
            req.json(Map.of("ret", 0, "queryId", order.get("queryId")));
        });
        // Read back one order: /pool/order?queryId=...
        routes.put("/pool/order", req -> {
            Map<String, ?> order = poolOrders.get(req.get("queryId"));
            req.json(order == null ? Map.of("ret", 3, "msg", "unknown order") : order);
        });
        routes.put("/pool/report", req -> {
            poolReports.add(new LinkedHashMap<>(req.params));
            req.json(Map.of("ret", 0));
        });
        // Read back the reports whose parameters match every query parameter: /pool/reports?deviceId=...
        routes.put("/pool/reports", req -> {
            StringBuilder list = new StringBuilder();
            for (Map<String, String> report : poolReports) {
                if (report.entrySet().containsAll(req.params.entrySet())) {
                    list.append(list.length() == 0 ? "" : ",").append(toJson(report));
                }
            }
            req.json(Map.of("ret", 0, "reports", new Raw("[" + list + "]")));
        });
    }

    // ---------------------------------------------------------------- CDN (part F)

    static void registerCdn() {
    }

    // ---------------------------------------------------------------- shared helpers

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A flat JSON object; values are strings, numbers, booleans, nested maps or JSON already built (Raw). */
    static String toJson(Map<String, ?> fields) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(e.getKey())).append(':').append(jsonValue(e.getValue()));
        }
        return sb.append('}').toString();
    }

    @SuppressWarnings("unchecked")
    static String jsonValue(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Number || v instanceof Boolean || v instanceof Raw) {
            return v.toString();
        }
        if (v instanceof Map) {
            return toJson((Map<String, ?>) v);
        }
        return quote(v.toString());
    }

    record Raw(String json) {
        public String toString() {
            return json;
        }
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    static String htmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
