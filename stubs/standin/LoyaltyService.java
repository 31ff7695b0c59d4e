// Stand-in for the loyalty programme service: members with points, one-time codes, rewards, redeem, store options.
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;

import static standin.StandInServer.arr;
import static standin.StandInServer.get;
import static standin.StandInServer.obj;
import static standin.StandInServer.put;
import static standin.StandInServer.table;

/**
 * Phones are compared by their digits. Seed members: 03001234567 (Ayesha Khan, 500 points, 12500 spent) and
 * 03111234567 (Bilal Ahmed, 0 points, 2400 spent). sendOTP keeps a random 4-digit code per phone
 * (StandInServer.otp(phone) reads it); verifyOTP consumes it and lets that phone read rewards and redeem.
 * Points are worth Rs.1 each; an order placed with the cart id of a loyalty lookup earns 1 point per Rs.100.
 * Tier by amount spent: Gold from 10000, Silver from 5000, else Bronze. Every call needs a Cookie header.
 */
class LoyaltyService {
    private static final SecureRandom random = new SecureRandom();

    static void seed() {
        put("members", "03001234567", obj("phone", "03001234567", "cust_name", "Ayesha Khan", "points", 500, "spent", 12500.0));
        put("members", "03111234567", obj("phone", "03111234567", "cust_name", "Bilal Ahmed", "points", 0, "spent", 2400.0));
    }

    static String handle(StandInServer.Req r) {
        if (r.cookie == null || r.cookie.trim().isEmpty()) {
            return obj("code", 401, "error", true, "message", "The store cookie is missing").toString();
        }
        String route = r.method + " " + r.path.substring("/loyalty".length());
        if (route.equals("GET /store/options")) {
            return ok(obj("loyalty_on_discount", "0", "display_msg",
                    "Join our loyalty programme: earn 1 point for every Rs.100 you spend and redeem points at checkout."));
        }
        String phone = digits(r.p("phone"));
        if (phone.length() < 10) return fail("Please enter a valid phone number");
        JsonObject member = get("members", phone);
        boolean verified = table("verified").containsKey(phone);
        switch (route) {
            case "POST /customers/exists":
                if (!r.p("cart_id").isEmpty()) table("carts").put(r.p("cart_id"), phone);
                return ok(member != null ? obj("returnvalue", 0, "success", true) : obj("returnvalue", 1, "success", false));
            case "POST /customers/update": {
                if (member == null) member = obj("phone", phone, "points", 0, "spent", 0.0);
                member.addProperty("gender", r.p("gender"));
                member.addProperty("dob", r.p("dob"));
                put("members", phone, member);
                table("verified").put(phone, "1");
                if (!r.p("cart_id").isEmpty()) table("carts").put(r.p("cart_id"), phone);
                return ok(obj("returnvalue", 0, "success", true));
            }
            case "POST /otp/send": {
                if (member == null) return fail("No loyalty member has this number");
                table("otps").put(phone, String.format(Locale.US, "%04d", random.nextInt(10000)));
                return ok(obj("otp_sent", true, "phone", phone));
            }
            case "POST /otp/verify": {
                String code = table("otps").get(phone);
                if (code == null || !code.equals(r.p("otp"))) return ok(obj("returnvalue", 1, "success", false));
                table("otps").remove(phone);
                table("verified").put(phone, "1");
                return ok(obj("returnvalue", 0, "success", true));
            }
            case "GET /customers/info": {
                if (member == null) return ok(obj("success", false));
                if (!verified) return fail("Please verify your number first");
                double spent = member.get("spent").getAsDouble();
                JsonObject info = obj("success", true, "amount_spent", String.format(Locale.US, "%.2f", spent),
                        "loyal_type_name", spent >= 10000 ? "Gold" : spent >= 5000 ? "Silver" : "Bronze",
                        "redeemable_amt", String.valueOf(member.get("points").getAsInt()));
                if (member.has("cust_name")) info.add("cust_name", member.get("cust_name"));
                return ok(info);
            }
            case "POST /redeem": {
                if (member == null || !verified) return fail("Please verify your number first");
                int points = member.get("points").getAsInt();
                int amount = (int) Math.floor(OrderPortal.number(r.p("amount")));
                if (amount <= 0 || amount > points) return fail("You can redeem from 1 to " + points + " points");
                member.addProperty("points", points - amount);
                put("members", phone, member);
                String code = "LOYAL" + Long.toString(random.nextInt(Integer.MAX_VALUE), 36).toUpperCase(Locale.US);
                OrderPortal.addDiscount(code, "Loyalty reward Rs." + amount, "fixed_amount", "-" + amount + ".0", null,
                        "2024-01-01T00:00:00+0500", null, "1");
                return ok(obj("status", "ACTIVE", "amount", String.valueOf(amount), "remaining_points", points - amount,
                        "codes", obj("edges", arr(obj("node", obj("code", code))))));
            }
            default:
                return null;
        }
    }

    /** Called by the order portal: the member linked to this cart id earns points and spend. */
    static void orderPlaced(String cartId, double total) {
        String phone = cartId.isEmpty() ? null : table("carts").get(cartId);
        JsonObject member = get("members", phone);
        if (member == null) return;
        member.addProperty("spent", member.get("spent").getAsDouble() + total);
        member.addProperty("points", member.get("points").getAsInt() + (int) (total / 100));
        put("members", phone, member);
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    private static String ok(JsonObject data) {
        return obj("code", 200, "error", false, "message", "Success", "data", data).toString();
    }

    private static String fail(String message) {
        return obj("code", 400, "error", true, "message", message).toString();
    }
}
