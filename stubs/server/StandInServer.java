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

    // ---------------------------------------------------------------- passport server
    // Sign-in replies (guest, register, login, phone, token): {"ret":0,"uid":..,"sid":..,"uname":..} plus
    // "notice" (a page to show first) for accounts whose name starts with "notice"; a failure is
    // {"ret":1,"msg":..}; {"ret":2,"msg":..} asks for the device's verify code. API requests carry the
    // signed query of CometPassport.signedQuery (sig = CometUtility.getSig over the query before "&sig=").

    static void registerPassport() {
        Passport.register();
    }

    /** The passport stand-in's state and helpers (kept in one class so they meet no other section's names). */
    static final class Passport {
        record Account(int uid, String uname, String pwd, boolean guest) {
        }

        static final java.util.concurrent.atomic.AtomicInteger nextUid = new java.util.concurrent.atomic.AtomicInteger(100001);
        static final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
        /** registered account name -> uid */
        static final Map<String, Integer> uidByName = new ConcurrentHashMap<>();
        /** "facebook:<id>", "google:<name>", "twitter:<id>", "phone:<number>" -> uid */
        static final Map<String, Integer> uidByIdentity = new ConcurrentHashMap<>();
        static final Map<String, Integer> guestByDevice = new ConcurrentHashMap<>();
        /** the verify code issued to a device (shown by /api/getggimage and /api/verifyimage), until used */
        static final Map<String, String> codeByDevice = new ConcurrentHashMap<>();
        /** the code "texted" to a phone by /phone/code */
        static final Map<String, String> codeByPhone = new ConcurrentHashMap<>();
        /** the last session issued to a device: the sign-in page offers to continue with it */
        static final Map<String, String> lastSidByDevice = new ConcurrentHashMap<>();

        static void register() {
            routes.put("/api/appinfo", req -> {
                if (signed(req)) {
                    String pubkey = java.util.Base64.getEncoder().encodeToString(("stand-in billing key of app " + req.get("appid")).getBytes(StandardCharsets.UTF_8));
                    req.json(Map.of("ret", 0, "pubkey", pubkey, "third_pay", 0, "third_pay_level", 0, "web_payment_level", 0));
                }
            });
            routes.put("/api/guest", req -> {
                if (signed(req)) {
                    String device = req.get("device_id");
                    Integer uid = guestByDevice.get(device);
                    if (uid == null && !useCode(device, req.get("verifycode"))) {
                        req.json(Map.of("ret", 2, "msg", "Enter the verify code"));
                        return;
                    }
                    session(req, uid != null ? uid : guestByDevice.computeIfAbsent(device, d -> newAccount("guest", "", "")));
                }
            });
            routes.put("/api/register", req -> {
                String name = req.get("name");
                if (!signed(req)) {
                    return;
                } else if (name.isEmpty() || req.get("pwd").isEmpty()) {
                    fail(req, "Enter an account name and a password");
                } else if (uidByName.containsKey(name)) {
                    fail(req, "This account name is taken");
                } else if (!useCode(req.get("device_id"), req.get("verifycode"))) {
                    fail(req, "Wrong verify code");
                } else {
                    session(req, uidByName.computeIfAbsent(name, n -> newAccount("", n, req.get("pwd"))));
                }
            });
            routes.put("/api/login", req -> {
                Integer uid = uidByName.get(req.get("name"));
                if (!signed(req)) {
                    return;
                } else if (!req.get("third").isEmpty()) {
                    thirdPartyLogin(req);
                } else if (uid == null) {
                    fail(req, "No such account");
                } else if (!accounts.get(uid).pwd().equals(req.get("pwd"))) {
                    fail(req, "Wrong password");
                } else {
                    session(req, uid);
                }
            });
            routes.put("/api/phone", req -> {
                String phone = req.get("phone");
                if (!signed(req)) {
                    return;
                } else if (phone.isEmpty() || !req.get("code").equals(codeByPhone.get(phone))) {
                    fail(req, "Wrong phone code");
                } else {
                    session(req, uidByIdentity.computeIfAbsent("phone:" + phone, k -> newAccount("phone", "", "")));
                }
            });
            routes.put("/api/token", req -> {
                Integer uid = sessionsBySid.get(req.get("token"));
                if (!signed(req)) {
                    return;
                } else if (uid == null || !uid.toString().equals(req.get("userid"))) {
                    fail(req, "Your session has ended, please sign in again");
                } else {
                    session(req, uid);
                }
            });

            // verify code: the page shows the image; its link carries the code, standing in for a person reading it
            routes.put("/api/getggimage", req -> {
                String device = req.get("device_id");
                String code = codeByDevice.computeIfAbsent(device, d -> newCode());
                page(req, "Verify code", "<img src=\"/api/verifyimage?device_id=" + htmlEscape(java.net.URLEncoder.encode(device, StandardCharsets.UTF_8)) + "\"><br>"
                        + link("comet://sdk_web_captcha?code=" + code, "Submit"));
            });
            routes.put("/api/verifyimage", req -> {
                String code = codeByDevice.computeIfAbsent(req.get("device_id"), d -> newCode());
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, 160, 60);
                g.setColor(java.awt.Color.BLACK);
                g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 36));
                g.drawString(code, 20, 44);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                req.reply(200, "image/png", png.toByteArray());
            });

            // the sign-in page (CometUtility.openPhoneNumberHtml); its links reach WebViewsShow's comet://sdk_web_login
            routes.put("/phone/open", req -> {
                if (!signed(req)) {
                    return;
                }
                StringBuilder body = new StringBuilder();
                String lastSid = lastSidByDevice.get(req.get("device_id"));
                Integer lastUid = lastSid == null ? null : sessionsBySid.get(lastSid);
                if (lastUid != null) {
                    body.append(link("comet://sdk_web_login?type=token&userid=" + lastUid + "&token=" + lastSid, "Continue as " + accounts.get(lastUid).uname()));
                }
                body.append(link("comet://sdk_web_login?type=guest", "Guest"))
                        .append(link("comet://sdk_web_login?type=fb", "Facebook"))
                        .append(link("comet://sdk_web_login?type=gg", "Google"))
                        .append(link("comet://sdk_web_login?type=tw", "Twitter"))
                        .append("<form onsubmit=\"location.href='comet://sdk_web_login?type=pwd&name='+encodeURIComponent(this.n.value)")
                        .append("+'&pwd='+encodeURIComponent(this.p.value);return false\"><input name=n><input name=p type=password><button>Sign in</button></form>")
                        .append("<form action=\"/phone/code\"><input name=phone value=\"").append(htmlEscape(req.get("phone")))
                        .append("\"><button>Send code</button></form>");
                page(req, "Sign in", body.toString());
            });
            // "texts" a code to the phone; the page shows it in the sign-in link, standing in for the person typing it
            routes.put("/phone/code", req -> {
                String phone = req.get("phone");
                String code = newCode();
                codeByPhone.put(phone, code);
                page(req, "Phone code", "A code was sent to " + htmlEscape(phone) + "<br>"
                        + link("comet://sdk_web_login?type=phone&phone=" + java.net.URLEncoder.encode(phone, StandardCharsets.UTF_8) + "&captcha=" + code, "Sign in"));
            });

            routes.put("/api/usercenter", req -> {
                Account user = pageUser(req);
                if (user != null) {
                    String bind = user.guest() ? link("comet://sdk_guest_bind_facebook", "Bind Facebook")
                            + link("comet://sdk_guest_bind_google", "Bind Google") + link("comet://sdk_guest_bind_twitter", "Bind Twitter") : "";
                    page(req, "User center", "Signed in as " + htmlEscape(user.uname()) + " (" + user.uid() + ")<br>" + bind
                            + link("comet://sdk_webview_terms", "Terms") + link("comet://switch_cafe_widget", "Cafe")
                            + link("comet://sdk_web_game_quit", "Quit game") + link("comet://sdk_webview_close", "Close"));
                }
            });
            routes.put("/api/bugreport", req -> {
                Account user = pageUser(req);
                if (user != null) {
                    page(req, "Report a problem", "Report from " + htmlEscape(req.get("nickname")) + " on server " + htmlEscape(req.get("svrid"))
                            + ", version " + htmlEscape(req.get("version")) + "<br>" + link("comet://sdk_question_callback", "Send"));
                }
            });
            routes.put("/api/like", req -> {
                Account user = pageUser(req);
                if (user != null) {
                    page(req, "Like", "Like us, " + htmlEscape(req.get("nickname")) + " of server " + htmlEscape(req.get("svrid")) + "<br>"
                            + link("comet://sdk_webview_close", "Close"));
                }
            });
            routes.put("/api/notice", req -> {
                Account user = accounts.get(Integer.parseInt(req.get("uid")));
                page(req, "Notice", "Notice for " + htmlEscape(user.uname()) + "<br>" + link("comet://sdk_webview_signin_continue", "Continue"));
            });
            routes.put("/api/terms", req -> page(req, "Terms", "Terms of service of app " + htmlEscape(req.get("appid"))));
        }

        /** Checks the request's signature with the app key of appConfig; answers a failure itself when wrong. */
        static boolean signed(Request req) throws Exception {
            String raw = req.exchange.getRequestURI().getRawQuery();
            int at = raw == null ? -1 : raw.lastIndexOf("&sig=");
            if (at >= 0 && appConfig.getProperty("xd_appid").equals(req.get("appid"))) {
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
                String key = md5(md5(appConfig.getProperty("xd_appkey")) + "dGjrdfdd");
                mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                byte[] sig = mac.doFinal(decode(raw.substring(0, at)).getBytes(StandardCharsets.UTF_8));
                if (java.util.Base64.getEncoder().encodeToString(sig).equals(req.get("sig"))) {
                    return true;
                }
            }
            fail(req, "Bad signature");
            return false;
        }

        /** The signed-in user of a signed page request (its uid and sid), or null after answering "not signed in". */
        static Account pageUser(Request req) throws Exception {
            if (!signed(req)) {
                return null;
            }
            Integer uid = sessionsBySid.get(req.get("sid"));
            if (uid == null || !uid.toString().equals(req.get("uid"))) {
                page(req, "Not signed in", "Please sign in first.");
                return null;
            }
            return accounts.get(uid);
        }

        /** Third-party sign-in; with binduid (a guest signed in with sid) the identity is bound to that guest first. */
        static void thirdPartyLogin(Request req) throws Exception {
            String platform = req.get("third");
            String identity = platform + ":" + req.get("token");
            int bindUid = Integer.parseInt(req.get("binduid").isEmpty() ? "0" : req.get("binduid"));
            if (bindUid != 0) {
                Account guest = accounts.get(bindUid);
                if (guest == null || !guest.guest() || !Integer.valueOf(bindUid).equals(sessionsBySid.get(req.get("sid")))
                        || uidByIdentity.putIfAbsent(identity, bindUid) != null) {
                    fail(req, "This account cannot be bound");
                    return;
                }
            }
            session(req, uidByIdentity.computeIfAbsent(identity, k -> newAccount(platform, "", "")));
        }

        /** A new account; without a name its name is the kind and the uid (guest100001). */
        static int newAccount(String kind, String name, String pwd) {
            int uid = nextUid.getAndIncrement();
            accounts.put(uid, new Account(uid, name.isEmpty() ? kind + uid : name, pwd, kind.equals("guest")));
            return uid;
        }

        static boolean useCode(String device, String code) {
            return !code.isEmpty() && codeByDevice.remove(device, code);
        }

        static String newCode() {
            return String.valueOf(1000 + new java.security.SecureRandom().nextInt(9000));
        }

        /** Answers a new session of uid. */
        static void session(Request req, int uid) throws IOException {
            String sid = java.util.UUID.randomUUID().toString().replace("-", "");
            sessionsBySid.put(sid, uid);
            lastSidByDevice.put(req.get("device_id"), sid);
            Account account = accounts.get(uid);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("ret", 0);
            reply.put("uid", uid);
            reply.put("sid", sid);
            reply.put("uname", account.uname());
            if (account.uname().startsWith("notice")) {
                reply.put("notice", "https://" + req.exchange.getRequestHeaders().getFirst("Host") + "/api/notice?uid=" + uid);
            }
            req.json(reply);
        }

        static void fail(Request req, String msg) throws IOException {
            req.json(Map.of("ret", 1, "msg", msg));
        }

        static void page(Request req, String title, String body) throws IOException {
            req.html("<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
        }

        static String link(String href, String text) {
            return "<p><a href=\"" + htmlEscape(href) + "\">" + htmlEscape(text) + "</a></p>";
        }

        static String md5(String s) throws Exception {
            byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
    }

    // ---------------------------------------------------------------- pay server

    // The products come from the one catalogue stubs/billing/products.json (the store stand-in
    // reads it too); they belong to the shipped app (appConfig xd_appid). Orders are kept here.

    /** Whether the web pay page pays; false (unpaid) unless a test switched it. */
    static volatile boolean webPay;
    /** order id -> the product it is for. */
    static final Map<String, String> payOrders = new ConcurrentHashMap<>();
    /** purchase token -> the order it paid; one purchase pays one order. */
    static final Map<String, String> paidTokens = new ConcurrentHashMap<>();
    static final java.util.concurrent.atomic.AtomicInteger payOrderCount = new java.util.concurrent.atomic.AtomicInteger();
    /** Seconds between the client's re-checks of an unconfirmed purchase. */
    static final int PAY_RECHECK_INTERVAL = 20;

    static void registerPay() {
        routes.put("/srv/getorder.ashx", req -> {
            String refused = checkAppAndProduct(req.get("gameId"), req.get("pid"));
            if (refused != null) {
                Passport.fail(req, refused);
                return;
            }
            String orderId = "KO" + System.currentTimeMillis() + "-" + payOrderCount.incrementAndGet();
            payOrders.put(orderId, req.get("pid"));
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
            String orderPid = payOrders.get(orderId);
            String paidOrder;
            if (orderPid == null || token.isEmpty()) {
                Passport.fail(req, "No such order: " + orderId);
            } else if (!orderPid.equals(pid)) {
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
                Passport.fail(req, refused);
                return;
            }
            StringBuilder data = new StringBuilder();
            for (Map<String, String> product : payCatalogue().values()) {
                data.append(data.length() == 0 ? "[" : ",").append(product.get(""));
            }
            req.json(Map.of("ret", 0, "data", new Raw(data.length() == 0 ? "[]" : data + "]")));
        });
        // A test's own call switches the web pay page to pay (/pay/web/setpay?pay=true); until then it answers unpaid.
        routes.put("/pay/web/setpay", req -> {
            webPay = Boolean.parseBoolean(req.get("pay"));
            req.json(Map.of("ret", 0, "pay", webPay));
        });
        // The web pay page (model.MainActivity's "thirdPay"): the product asked for, or every product;
        // unpaid, it names them without the link that reports a payment.
        routes.put("/pay/web", req -> {
            String refused = checkAppAndProduct(req.get("appid"), null);
            StringBuilder page = new StringBuilder("<html><body><h1>Pay</h1>");
            if (refused != null) {
                page.append("<p>").append(htmlEscape(refused)).append("</p>");
            } else {
                for (Map<String, String> product : payCatalogue().values()) {
                    if (req.get("productid").isEmpty() || req.get("productid").equals(product.get("productId"))) {
                        String name = htmlEscape(product.get("title")) + " (" + htmlEscape(product.get("price")) + ")";
                        page.append(webPay ? "<p><a href=\"comet://sdk_payment_callback\">Pay " + name + "</a></p>"
                                : "<p>" + name + ": not paid, the payment did not go through</p>");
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

    // ---------------------------------------------------------------- pool server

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
                Passport.fail(req, "session not valid");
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

    // ---------------------------------------------------------------- CDN

    /** Serves the files under stubs/cdn/ as /cdn/<path>: version lists N/N.json and the resources. */
    static void registerCdn() {
        routes.put("/cdn/*", req -> {
            Path file = projectDir.resolve("stubs/cdn").resolve(req.path.substring("/cdn/".length()));
            if (Files.isRegularFile(file)) {
                req.reply(200, "application/octet-stream", Files.readAllBytes(file));
            } else {
                req.reply(404, "text/plain", ("no such file: " + req.path).getBytes(StandardCharsets.UTF_8));
            }
        });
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
