// Stand-in for the card payment service and hosted payment page (billing): customers, card vault, saved cards; charges declined.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;

import static standin.StandInServer.get;
import static standin.StandInServer.obj;
import static standin.StandInServer.put;
import static standin.StandInServer.str;
import static standin.StandInServer.table;

/**
 * Charges answer declined and take no money; only test code can switch them to paid
 * (StandInServer.setChargesPaid). The vault form accepts Visa (4…) and Mastercard (2…, 5…) numbers passing
 * the Luhn check with an unexpired month; it then redirects to /safepay/vault/success, otherwise to
 * /safepay/vault/error (the store settings' embedded_card_add_success_url / _error_url name these paths).
 * The hosted payment page (POST /payment/, the checkout's order form) likewise ends on
 * /payment/result?status=0&message=…&order_id= unless test code switched charges to paid.
 */
class CardPayments {

    static String handle(StandInServer.Req r) {
        String route = r.method + " " + r.path.substring("/safepay".length());
        switch (route) {
            case "GET /vault/form":
                return form(r);
            case "POST /vault/cards":
                return saveCard(r);
            case "GET /vault/success":
            case "GET /vault/error":
                r.contentType = "text/html; charset=utf-8";
                return "<html><body><p>" + (route.endsWith("success") ? "Card saved" : "Card not saved: " + escape(r.p("message")))
                        + "</p></body></html>";
            default:
                break;
        }
        // Any non-empty api_key is accepted. It is never compared with a known key, as a real
        // payment API would do.
        if (r.p("api_key").isEmpty()) {
            r.status = 401;
            return obj("status", "0", "error", "Missing or invalid API key").toString();
        }
        JsonObject customer = get("paycustomers", r.p("customer_token"));
        switch (route) {
            case "POST /customers":
                return createCustomer(r).toString();
            case "POST /vault/sessions": {
                if (customer == null) return error("customer_token", "Unknown customer");
                String session = "vs_" + StandInServer.next("vault_session", 1);
                table("sessions").put(session, str(customer, "token"));
                return obj("status", "1", "url", "http://" + r.host + "/safepay/vault/form?session=" + session).toString();
            }
            case "GET /payment-methods": {
                if (customer == null) return error("customer_token", "Unknown customer");
                JsonArray methods = new JsonArray();
                for (String text : table("cards").values()) {
                    JsonObject card = JsonParser.parseString(text).getAsJsonObject();
                    if (str(card, "customer").equals(str(customer, "token"))) methods.add(card);
                }
                return obj("status", "1", "payment_methods", methods).toString();
            }
            case "DELETE /payment-methods": {
                JsonObject card = ownCard(customer, r.p("payment_method_token"));
                if (card == null) return error("payment_method_token", "Payment method not found");
                card.addProperty("is_deleted", true);
                put("cards", str(card, "token"), card);
                return obj("status", "1").toString();
            }
            case "POST /charges":
                return charge(r, customer).toString();
            default:
                return null;
        }
    }

    /** POST /payment/ with api_key, cart_id, sync_id, sales_channel and order (JSON text); GET /payment/result. */
    static String hostedPage(StandInServer.Req r) {
        if (r.method.equals("GET") && r.path.equals("/payment/result")) {
            r.contentType = "text/html; charset=utf-8";
            return "<html><body><p>" + escape(r.p("message")) + "</p></body></html>";
        }
        if (!r.method.equals("POST") || !r.path.equals("/payment/")) return null;
        String status = "0", message = "Payment declined: the card was not charged", orderId = "";
        if (r.p("api_key").isEmpty()) {
            message = "Missing or invalid API key";
        } else if (StandInServer.chargesPaid()) {
            JsonObject order = JsonParser.parseString(r.p("order")).getAsJsonObject();
            if (order.has("order")) order = order.getAsJsonObject("order");
            order.addProperty("financial_status", "paid");
            orderId = str(OrderPortal.store(order, r.p("sales_channel")), "id");
            status = "1";
            message = "Payment received";
        }
        r.status = 302;
        r.location = "/payment/result?status=" + status + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8)
                + "&order_id=" + orderId;
        return "";
    }

    private static JsonObject createCustomer(StandInServer.Req r) {
        String email = r.p("email");
        if (email.isEmpty() && r.p("phone").isEmpty()) {
            return obj("status", "0", "errors", obj("email", "An email or phone is required"));
        }
        for (String text : table("paycustomers").values()) {
            JsonObject c = JsonParser.parseString(text).getAsJsonObject();
            if (!email.isEmpty() && str(c, "email").equalsIgnoreCase(email)) return obj("status", "1", "token", str(c, "token"));
        }
        String token = "cus_" + StandInServer.next("pay_customer", 10001);
        put("paycustomers", token, obj("token", token, "first_name", r.p("first_name"), "last_name", r.p("last_name"),
                "email", email, "phone", r.p("phone"), "country_code", r.p("country_code"), "is_guest", r.p("is_guest")));
        return obj("status", "1", "token", token);
    }

    private static JsonObject charge(StandInServer.Req r, JsonObject customer) {
        if (customer == null) return obj("status", "0", "errors", obj("customer_token", "Unknown customer"));
        JsonObject card = ownCard(customer, r.p("payment_method_token"));
        if (card == null || card.get("is_deleted").getAsBoolean()) {
            return obj("status", "0", "errors", obj("payment_method_token", "Payment method not found"));
        }
        JsonElement body = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body);
        JsonObject order = body.isJsonObject() && body.getAsJsonObject().has("order") ? body.getAsJsonObject().getAsJsonObject("order") : null;
        if (order == null) return obj("status", "0", "errors", obj("order", "The order is missing"));
        // The outcome depends only on the test switch, not on the card, its limits or the amount.
        // A declined charge is still recorded in the charges table.
        boolean paid = StandInServer.chargesPaid();
        String id = "ch_" + StandInServer.next("charge", 1);
        put("charges", id, obj("id", id, "customer", str(customer, "token"), "card", str(card, "token"),
                "order_key", r.p("order_key"), "amount", str(order, "total_price"), "status", paid ? "paid" : "declined"));
        if (!paid) {
            return obj("status", "0", "errors", obj("payment", "Payment declined: the card was not charged"));
        }
        card.addProperty("usage_count", card.get("usage_count").getAsInt() + 1);
        put("cards", str(card, "token"), card);
        order.addProperty("financial_status", "paid");
        return obj("status", "1", "order", OrderPortal.store(order, r.p("platform")));
    }

    private static JsonObject ownCard(JsonObject customer, String token) {
        JsonObject card = get("cards", token);
        return customer != null && card != null && str(card, "customer").equals(str(customer, "token")) ? card : null;
    }

    private static String form(StandInServer.Req r) {
        if (!table("sessions").containsKey(r.p("session"))) return redirect(r, "error", "Unknown session");
        r.contentType = "text/html; charset=utf-8";
        return "<html><body><form method=\"post\" action=\"/safepay/vault/cards\">"
                + "<input type=\"hidden\" name=\"session\" value=\"" + escape(r.p("session")) + "\">"
                + "<input name=\"number\" placeholder=\"Card number\"><input name=\"exp_month\" placeholder=\"MM\">"
                + "<input name=\"exp_year\" placeholder=\"YYYY\"><input name=\"cvv\" placeholder=\"CVV\">"
                + "<button type=\"submit\">Save card</button></form></body></html>";
    }

    private static String saveCard(StandInServer.Req r) {
        String customer = table("sessions").remove(r.p("session"));
        if (customer == null) return redirect(r, "error", "Unknown or used session");
        String number = r.p("number").replaceAll("[ -]", "");
        // Any number starting with 4 is taken as Visa and any starting with 2 or 5 as Mastercard,
        // wider than Mastercard's real ranges of 51–55 and 2221–2720, so a Luhn-valid 2000… or
        // 5900… number is saved as scheme 2 too.
        int scheme = number.startsWith("4") ? 1 : number.startsWith("5") || number.startsWith("2") ? 2 : 0;
        if (!number.matches("[0-9]{13,19}") || !luhn(number) || scheme == 0) return redirect(r, "error", "Invalid card number");
        // The security code is only checked to be three or four digits. It is not stored and never
        // matched against the card.
        if (!r.p("cvv").matches("[0-9]{3,4}")) return redirect(r, "error", "Invalid security code");
        YearMonth expiry;
        try {
            int year = Integer.parseInt(r.p("exp_year"));
            expiry = YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(r.p("exp_month")));
        } catch (RuntimeException e) {
            return redirect(r, "error", "Invalid expiry date");
        }
        if (expiry.atEndOfMonth().isBefore(LocalDate.now())) return redirect(r, "error", "The card has expired");
        long n = StandInServer.next("card", 1);
        String token = "pm_" + n;
        put("cards", token, obj("token", token, "customer", customer, "kind", 1, "scheme", scheme, "max_usage", -1,
                "usage_count", 0, "usage_interval", 0, "is_deleted", false, "last_four", number.substring(number.length() - 4),
                "expiry_month", String.format("%02d", expiry.getMonthValue()), "expiry_year", String.valueOf(expiry.getYear()),
                "expires_at", expiry.atEndOfMonth() + " 23:59:59",
                "cybersource", obj("token", "vt_" + n, "customer_payment_method", "cpm_" + n, "bin", number.substring(0, 6))));
        return redirect(r, "success", token);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String redirect(StandInServer.Req r, String outcome, String detail) {
        r.status = 302;
        r.location = "/safepay/vault/" + outcome + "?" + (outcome.equals("success") ? "card=" : "message=")
                + URLEncoder.encode(detail, StandardCharsets.UTF_8);
        return "";
    }

    private static String error(String key, String message) {
        return obj("status", "0", "errors", obj(key, message)).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
