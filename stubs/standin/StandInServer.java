// Stand-in for the remote servers behind the app's REST clients: one local HTTP server on RestApiClient.LOCAL_PORT.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.ApiClient.SafePayClient;
import com.ixlero.ownsdk.ApiClient.ShopSmartApiClient;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Routes /app/ and /portal/ to OrderPortal, /loyalty/ to LoyaltyService, /safepay/ and /payment/ to CardPayments.
 * State lives in JDK-typed maps (tables of id -> JSON text) registered once per JVM under JMX, so class
 * copies loaded by different test sandboxes share one server and one state.
 */
public class StandInServer {
    private static Map<String, Object> state;

    public interface StateMBean { Map<String, Object> getState(); }

    public static class State implements StateMBean {
        private final Map<String, Object> map = new ConcurrentHashMap<>();
        public Map<String, Object> getState() { return map; }
    }

    /**
     * Starts the server once per JVM (later calls only point the clients at it). When another process
     * (a parallel test run) holds RestApiClient.LOCAL_PORT, it listens on a free port and the clients'
     * default URLs are pointed there.
     */
    public static void start() {
        Map<String, Object> s = state();
        synchronized (s) {
            if (!s.containsKey("server")) serve(s);
            pointClientsAt((Integer) s.get("port"));
        }
    }

    private static void serve(Map<String, Object> s) {
        try {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", RestApiClient.LOCAL_PORT), 0);
            } catch (BindException e) {
                server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            }
            server.createContext("/", StandInServer::handle);
            // Started from a daemon thread so the dispatcher thread is a daemon too and never holds the JVM open.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            OrderPortal.seed();
            LoyaltyService.seed();
            s.put("server", server);
            s.put("port", server.getAddress().getPort());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static void pointClientsAt(int port) {
        String from = "localhost:" + RestApiClient.LOCAL_PORT + "/", to = "localhost:" + port + "/";
        RestApiClient.local_host = RestApiClient.local_host.replace(from, to);
        RestApiClient.base_url = RestApiClient.base_url.replace(from, to);
        RestApiClient.order_url = RestApiClient.order_url.replace(from, to);
        SafePayClient.dev_url = SafePayClient.dev_url.replace(from, to);
        SafePayClient.embedded_card_vault_url = SafePayClient.embedded_card_vault_url.replace(from, to);
        ShopSmartApiClient.store_url = ShopSmartApiClient.store_url.replace(from, to);
        ShopifyClient.payment_url = ShopifyClient.payment_url.replace(from, to);
    }

    /** The last one-time code the loyalty stand-in sent to this phone (digits only compared), or null. */
    public static String otp(String phone) {
        return table("otps").get(LoyaltyService.digits(phone));
    }

    /** Test code only: makes the card payment stand-in answer charges paid (default: every charge declined). */
    public static void setChargesPaid(boolean paid) {
        state().put("chargesPaid", paid);
    }

    /** Records an order completed outside the app (web checkout) under its checkout id; returns the stored order JSON. */
    public static String addCheckoutOrder(String checkoutId, String orderJson) {
        JsonObject order = JsonParser.parseString(orderJson).getAsJsonObject();
        order.addProperty("checkout_id", checkoutId);
        return OrderPortal.store(order, "web").toString();
    }

    /**
     * What an order-portal discount code (seeded or issued by a loyalty redeem) takes off this subtotal by its
     * price rule (percentage or fixed amount, start and end, minimum subtotal), or -1 when the code is unknown
     * or does not apply now. The Storefront stand-in asks this for codes its catalogue lacks.
     */
    public static double discountOn(String code, double subtotal) {
        JsonObject d = code == null ? null : get("discounts", code.toUpperCase());
        if (d == null || subtotal <= 0) return -1;
        JsonObject rule = d.getAsJsonObject("price_rule");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date now = new Date();
            if (!str(rule, "starts_at").isEmpty() && now.before(f.parse(str(rule, "starts_at")))) return -1;
            if (!str(rule, "ends_at").isEmpty() && now.after(f.parse(str(rule, "ends_at")))) return -1;
        } catch (ParseException e) {
            return -1;
        }
        JsonElement min = rule.get("prerequisite_subtotal_range");
        if (min != null && min.isJsonObject() && subtotal < OrderPortal.number(str(min.getAsJsonObject(), "greater_than_or_equal_to"))) return -1;
        double value = Math.abs(OrderPortal.number(str(rule, "value")));
        return str(rule, "value_type").equals("percentage") ? subtotal * value / 100 : Math.min(subtotal, value);
    }

    /** Test code only: the order portal's clock (its /app/time answer) reads this time from now on; null = the real clock. */
    public static void setServerTime(Date time) {
        state().put("clockOffset", time == null ? 0L : time.getTime() - System.currentTimeMillis());
    }

    static Date serverTime() {
        Object offset = state().get("clockOffset");
        return new Date(System.currentTimeMillis() + (offset == null ? 0L : (Long) offset));
    }

    static boolean chargesPaid() {
        return Boolean.TRUE.equals(state().get("chargesPaid"));
    }

    @SuppressWarnings("unchecked")
    static synchronized Map<String, Object> state() {
        if (state == null) {
            try {
                MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName("standin:type=State");
                try {
                    mbs.registerMBean(new State(), name);
                } catch (InstanceAlreadyExistsException ignored) {
                    // registered by another class copy
                }
                state = (Map<String, Object>) mbs.getAttribute(name, "State");
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> table(String name) {
        return (Map<String, String>) state().computeIfAbsent("table." + name, k -> new ConcurrentHashMap<String, String>());
    }

    static JsonObject get(String table, String id) {
        String text = id == null ? null : table(table).get(id);
        return text == null ? null : JsonParser.parseString(text).getAsJsonObject();
    }

    static void put(String table, String id, JsonObject value) {
        table(table).put(id, value.toString());
    }

    static long next(String counter, long first) {
        return ((AtomicLong) state().computeIfAbsent("counter." + counter, k -> new AtomicLong(first - 1))).incrementAndGet();
    }

    /** JSON object from key/value pairs; values may be JsonElements, Strings, Numbers, Booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(json(v));
        return a;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** String member of o, or "" when absent or null. */
    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** One request: query and form fields in params, the raw body, and what to answer. */
    static class Req {
        String method, path, body, host;
        String cookie;
        final Map<String, String> params = new HashMap<>();
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String location;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.cookie = ex.getRequestHeaders().getFirst("Cookie");
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parse(ex.getRequestURI().getRawQuery(), r.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(r.body, r.params);
        String answer;
        try {
            if (r.path.startsWith("/app/") || r.path.startsWith("/portal/")) answer = OrderPortal.handle(r);
            else if (r.path.startsWith("/loyalty/")) answer = LoyaltyService.handle(r);
            else if (r.path.startsWith("/safepay/")) answer = CardPayments.handle(r);
            else if (r.path.startsWith("/payment/")) answer = CardPayments.hostedPage(r);
            else answer = null;
            if (answer == null) {
                r.status = 404;
                answer = obj("status", "0", "errors", obj("path", "No such endpoint: " + r.method + " " + r.path)).toString();
            }
        } catch (RuntimeException e) {
            r.status = 400;
            answer = obj("status", "0", "errors", obj("request", "Bad request: " + e.getMessage())).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.contentType);
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
