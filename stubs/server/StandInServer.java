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

    // The products come from the one catalogue stubs/billing/products.json (the store stand-in
    // reads it too); they belong to the shipped app (appConfig xd_appid). Orders are kept here.
    record PayOrder(String gameId, String pid, String uid, String serverId) {
    }

    static final Map<String, PayOrder> payOrders = new ConcurrentHashMap<>();
    /** purchase token -> the order it paid; one purchase pays one order. */
    static final Map<String, String> paidTokens = new ConcurrentHashMap<>();
    static final java.util.concurrent.atomic.AtomicInteger payOrderCount = new java.util.concurrent.atomic.AtomicInteger();
    /** Seconds between the client's re-checks of an unconfirmed purchase. */
    static final int PAY_RECHECK_INTERVAL = 20;

    static void registerPay() {
        routes.put("/srv/getorder.ashx", req -> {
            String refused = checkAppAndProduct(req.get("gameId"), req.get("pid"));
            if (refused != null) {
                req.json(Map.of("ret", 1, "msg", refused));
                return;
            }
            String orderId = "KO" + System.currentTimeMillis() + "-" + payOrderCount.incrementAndGet();
            payOrders.put(orderId, new PayOrder(req.get("gameId"), req.get("pid"), req.get("passportid"), req.get("serverId")));
            req.json(Map.of("ret", 0, "msg", orderId, "interval", PAY_RECHECK_INTERVAL));
        });
        routes.put("/pay/googleplay/callback.ashx", req -> {
            String data = jsonField(req.get("receipt"), "INAPP_PURCHASE_DATA");
            String pid = jsonField(data, "productId");
            String token = jsonField(data, "purchaseToken");
            // The order the game put in the payload; a purchase made outside the game has none and
            // pays the order made for it afterwards.
            String orderId = jsonField(jsonField(data, "developerPayload"), "orderid");
            if (orderId.isEmpty()) {
                orderId = req.get("orderid");
            }
            PayOrder order = payOrders.get(orderId);
            String paidOrder;
            if (order == null || token.isEmpty()) {
                req.json(Map.of("ret", 1, "msg", "No such order: " + orderId));
            } else if (!order.pid().equals(pid)) {
                req.json(Map.of("ret", 2, "msg", "The purchase is not for the order's product"));
            } else if ((paidOrder = paidTokens.putIfAbsent(token, orderId)) != null && !paidOrder.equals(orderId)) {
                req.json(Map.of("ret", 3, "msg", "The purchase already paid order " + paidOrder));
            } else {
                Map<String, String> product = payCatalogue().get(pid);
                req.json(Map.of("ret", 0, "msg", "ok",
                        "price", String.valueOf(Long.parseLong(product.get("price_amount_micros")) / 1_000_000),
                        "currency", product.get("price_currency_code")));
            }
        });
        routes.put("/pay/products.ashx", req -> {
            String refused = checkAppAndProduct(req.get("appid"), null);
            if (refused != null) {
                req.json(Map.of("ret", 1, "msg", refused));
                return;
            }
            StringBuilder data = new StringBuilder();
            for (Map<String, String> product : payCatalogue().values()) {
                data.append(data.length() == 0 ? "[" : ",").append(product.get(""));
            }
            req.json(Map.of("ret", 0, "data", new Raw(data.length() == 0 ? "[]" : data + "]")));
        });
        // The web pay page (model.MainActivity's "thirdPay"): the product asked for, or every product.
        routes.put("/pay/web", req -> {
            String refused = checkAppAndProduct(req.get("appid"), null);
            StringBuilder page = new StringBuilder("<html><body><h1>Pay</h1>");
            if (refused != null) {
                page.append("<p>").append(htmlEscape(refused)).append("</p>");
            } else {
                for (Map<String, String> product : payCatalogue().values()) {
                    if (req.get("productid").isEmpty() || req.get("productid").equals(product.get("productId"))) {
                        page.append("<p><a href=\"comet://sdk_payment_callback\">Pay ")
                                .append(htmlEscape(product.get("title"))).append(" (")
                                .append(htmlEscape(product.get("price"))).append(")</a></p>");
                    }
                }
            }
            req.html(page.append("</body></html>").toString());
        });
    }

    /** Why the pay server refuses this app / product (product null: any), or null. */
    static String checkAppAndProduct(String gameId, String pid) throws IOException {
        if (!gameId.equals(appConfig.getProperty("xd_appid"))) {
            return "Unknown game: " + gameId;
        }
        if (pid != null && !payCatalogue().containsKey(pid)) {
            return "Unknown product: " + pid;
        }
        return null;
    }

    /** productId -> the product's fields (key "" holds its JSON), from the catalogue file. */
    static Map<String, Map<String, String>> payCatalogue() throws IOException {
        String text = Files.readString(projectDir.resolve("stubs/billing/products.json"));
        Map<String, Map<String, String>> products = new LinkedHashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{[^{}]*\\}").matcher(text);
        while (m.find()) {
            Map<String, String> product = new HashMap<>();
            product.put("", m.group());
            for (String key : new String[] {"productId", "title", "price", "price_amount_micros", "price_currency_code"}) {
                product.put(key, jsonField(m.group(), key));
            }
            products.put(product.get("productId"), product);
        }
        return products;
    }

    /** The value of "key" in a flat JSON object (a string unescaped, or a number), "" when absent. */
    static String jsonField(String json, String key) {
        int at = json.indexOf(quote(key));
        if (at < 0) {
            return "";
        }
        int i = json.indexOf(':', at) + 1;
        while (Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        StringBuilder value = new StringBuilder();
        if (json.charAt(i) != '"') {
            while (i < json.length() && ",}] \n".indexOf(json.charAt(i)) < 0) {
                value.append(json.charAt(i++));
            }
            return value.toString();
        }
        for (i++; json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u': c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16); i += 4; break;
                    default: break;
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    // ---------------------------------------------------------------- pool server (part E)

    static void registerPool() {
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
