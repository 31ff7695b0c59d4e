// Stand-in for the app's backend and order portal: server time, orders placed and found, customer tags, discount codes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.buy3.store.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.arr;
import static standin.StandInServer.get;
import static standin.StandInServer.obj;
import static standin.StandInServer.put;
import static standin.StandInServer.str;
import static standin.StandInServer.table;

/**
 * Seed: customers blocked@example.com / 923001112233 tagged "no_cod" and vip@example.com / 923009998877
 * tagged "VIP","wholesale"; discount codes SAVE10 (10% off, no end), FLAT200 (200 off orders of 1000 or
 * more, usage limit 100) and WINTER2023 (15% off, ended 2024-01-31). Codes are case-insensitive; a code's
 * usage_count is the number of stored orders that carry it.
 */
class OrderPortal {
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ssZ";

    static void seed() {
        put("customers", "blocked@example.com", obj("email", "blocked@example.com", "phone", "+923001112233", "tags", arr("no_cod")));
        put("customers", "vip@example.com", obj("email", "vip@example.com", "phone", "+923009998877", "tags", arr("VIP", "wholesale")));
        addDiscount("SAVE10", "10% off everything", "percentage", "-10.0", null, "2024-01-01T00:00:00+0500", null, null);
        addDiscount("FLAT200", "Rs.200 off orders of 1000", "fixed_amount", "-200.0", "1000.0", "2024-01-01T00:00:00+0500", null, "100");
        addDiscount("WINTER2023", "Winter sale 15%", "percentage", "-15.0", null, "2023-12-01T00:00:00+0500", "2024-01-31T23:59:59+0500", null);
    }

    /** Adds a code with its price rule (store-admin price_rule shape, all items targeted). */
    static void addDiscount(String code, String title, String valueType, String value, String minSubtotal,
                            String startsAt, String endsAt, String usageLimit) {
        long id = StandInServer.next("price_rule", 900001);
        JsonObject rule = obj("id", id, "title", title, "value_type", valueType, "value", value,
                "target_type", "line_item", "target_selection", "all", "allocation_method", "across",
                "customer_selection", "all", "once_per_customer", false, "usage_limit", usageLimit,
                "starts_at", startsAt, "ends_at", endsAt,
                "prerequisite_subtotal_range", minSubtotal == null ? null : obj("greater_than_or_equal_to", minSubtotal),
                "prerequisite_quantity_range", null, "prerequisite_shipping_price_range", null,
                "prerequisite_to_entitlement_quantity_ratio", obj("prerequisite_quantity", null, "entitled_quantity", null),
                "prerequisite_to_entitlement_purchase", obj("prerequisite_amount", null));
        for (String key : new String[]{"entitled_product_ids", "entitled_variant_ids", "entitled_collection_ids",
                "entitled_country_ids", "prerequisite_product_ids", "prerequisite_variant_ids",
                "prerequisite_collection_ids", "customer_segment_prerequisite_ids", "prerequisite_customer_ids"}) {
            rule.add(key, new JsonArray());
        }
        put("discounts", code.toUpperCase(), obj("id", id + 100000, "code", code, "price_rule_id", id, "price_rule", rule));
    }

    static String handle(StandInServer.Req r) {
        if (r.path.equals("/app/time") && r.method.equals("GET")) {
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(StandInServer.serverTime());
            return obj("status", "success", "current_date_time", now).toString();
        }
        if (r.p("api_key").isEmpty()) {
            r.status = 401;
            return obj("status", "0", "errors", obj("api_key", "Missing or invalid API key")).toString();
        }
        String route = r.method + " " + r.path.substring("/portal".length());
        switch (route) {
            case "GET /customers/verify":
                return customers(r.p("email"), r.p("phone")).toString();
            case "POST /orders": {
                JsonElement body = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body);
                JsonObject order = body.isJsonObject() && body.getAsJsonObject().has("order")
                        ? body.getAsJsonObject().getAsJsonObject("order") : null;
                if (order == null || !order.has("line_items") || order.getAsJsonArray("line_items").size() == 0) {
                    return obj("status", "0", "errors", obj("order", "The order has no items")).toString();
                }
                if (str(order, "email").isEmpty() && str(order, "phone").isEmpty()) {
                    return obj("status", "0", "errors", obj("email", "An email or phone is required")).toString();
                }
                order.addProperty("sync_id", r.p("sync_id"));
                return obj("status", "1", "order", store(order, r.p("sales_channel"))).toString();
            }
            case "GET /discounts":
                return discount(r.p("code")).toString();
            case "GET /orders/checkout": {
                JsonObject order = findByCheckout(r.p("checkout_id"), r.p("email"));
                return order == null
                        ? obj("status", "0", "errors", obj("checkout_id", "No order found for this checkout")).toString()
                        : obj("status", "1", "data", order).toString();
            }
            default:
                return null;
        }
    }

    /** Stores an order with the portal's own fields added; its customer becomes known; loyalty points are earned. */
    static JsonObject store(JsonObject order, String channel) {
        // An order the app places is the shop's order too (its customer's order list) and takes the shop's number.
        long number = channel.equals("web") ? 0 : shopOrder(order);
        if (number == 0) number = StandInServer.next("order_number", 1001);
        long id = 5000000000L + number;
        order.addProperty("id", id);
        order.addProperty("admin_graphql_api_id", "gid://shopify/Order/" + id);
        order.addProperty("order_number", number);
        order.addProperty("name", "#" + number);
        order.addProperty("sales_channel", channel);
        if (str(order, "created_at").isEmpty()) {
            order.addProperty("created_at", new SimpleDateFormat(TIME, Locale.US).format(new Date()));
        }
        // Lines priced as the shop's order does it: the variant's price when the request gives none.
        for (JsonElement e : order.has("line_items") ? order.getAsJsonArray("line_items") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            String price = str(line, "price").isEmpty() ? com.shopify.buy3.store.Store.get().variantPrice(str(line, "variant_id")) : null;
            if (price != null) line.addProperty("price", price);
        }
        put("orders", String.valueOf(id), order);
        String email = str(order, "email").toLowerCase(Locale.US);
        if (!email.isEmpty() && get("customers", email) == null) {
            put("customers", email, obj("email", email, "phone", str(order, "phone"), "tags", arr()));
        }
        if (order.has("note_attributes") && order.get("note_attributes").isJsonArray()) {
            for (JsonElement e : order.getAsJsonArray("note_attributes")) {
                if (str(e.getAsJsonObject(), "name").equals("ss_cart_id")) {
                    LoyaltyService.orderPlaced(str(e.getAsJsonObject(), "value"), number(str(order, "total_price")));
                }
            }
        }
        return order;
    }

    /** Records the order's lines, address, first code and shipping in the Storefront shop for its email; the shop's order number, or 0. */
    private static long shopOrder(JsonObject order) {
        Map<String, Integer> lines = new LinkedHashMap<>();
        for (JsonElement e : order.has("line_items") ? order.getAsJsonArray("line_items") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            lines.merge(str(line, "variant_id"), line.get("quantity").getAsInt(), Integer::sum);
        }
        JsonArray codes = order.has("discount_codes") && order.get("discount_codes").isJsonArray() ? order.getAsJsonArray("discount_codes") : new JsonArray();
        JsonArray shipping = order.has("shipping_lines") && order.get("shipping_lines").isJsonArray() ? order.getAsJsonArray("shipping_lines") : new JsonArray();
        Map<String, Object> shipTo = null;
        if (order.has("shipping_address") && order.get("shipping_address").isJsonObject()) {
            JsonObject to = order.getAsJsonObject("shipping_address");
            shipTo = new LinkedHashMap<>();
            for (String key : new String[]{"address1", "address2", "city", "province", "zip", "country", "phone"}) shipTo.put(key, str(to, key));
            shipTo.put("firstName", str(to, "first_name"));
            shipTo.put("lastName", str(to, "last_name"));
        }
        Store shop = Store.get();
        String id = shop.createOrder(str(order, "email"), lines, shipTo, codes.size() == 0 ? null : str(codes.get(0).getAsJsonObject(), "code"),
                shipping.size() == 0 ? 0 : number(str(shipping.get(0).getAsJsonObject(), "price")), str(order, "financial_status").toUpperCase(Locale.US));
        return id == null ? 0 : shop.orderNumber(id);
    }

    /** Known customers whose email (case-insensitive) or phone (digits) match, with their tags. */
    private static JsonObject customers(String email, String phone) {
        JsonArray edges = new JsonArray();
        String digits = LoyaltyService.digits(phone);
        for (String text : table("customers").values()) {
            JsonObject c = JsonParser.parseString(text).getAsJsonObject();
            boolean byEmail = !email.isEmpty() && str(c, "email").equalsIgnoreCase(email);
            boolean byPhone = !digits.isEmpty() && LoyaltyService.digits(str(c, "phone")).equals(digits);
            if (byEmail || byPhone) edges.add(obj("node", c));
        }
        return obj("status", "1", "customers", obj("edges", edges));
    }

    private static JsonObject discount(String code) {
        JsonObject d = get("discounts", code.toUpperCase());
        if (d == null) {
            return obj("status", 0, "errors", obj("code", "The discount code " + code + " does not exist"));
        }
        JsonObject rule = d.remove("price_rule").getAsJsonObject();
        d.addProperty("usage_count", String.valueOf(usageCount(code)));
        return obj("status", 1, "discount", d, "price_rule", rule);
    }

    private static int usageCount(String code) {
        int count = 0;
        for (String text : table("orders").values()) {
            JsonObject order = JsonParser.parseString(text).getAsJsonObject();
            if (!order.has("discount_codes") || !order.get("discount_codes").isJsonArray()) continue;
            for (JsonElement e : order.getAsJsonArray("discount_codes")) {
                if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) count++;
            }
        }
        return count;
    }

    /** The order stored under this checkout id (the part before "?" compared too) or order id, for this email. */
    private static JsonObject findByCheckout(String checkoutId, String email) {
        if (checkoutId.isEmpty()) return null;
        String bare = checkoutId.split("\\?")[0];
        for (String text : table("orders").values()) {
            JsonObject order = JsonParser.parseString(text).getAsJsonObject();
            String stored = str(order, "checkout_id");
            boolean match = str(order, "id").equals(checkoutId)
                    || (!stored.isEmpty() && (stored.equals(checkoutId) || stored.split("\\?")[0].equals(bare)));
            boolean sameBuyer = email.isEmpty() || str(order, "email").isEmpty() || str(order, "email").equalsIgnoreCase(email);
            if (match && sameBuyer) return order;
        }
        return null;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
