package com.ixlero.ownsdk.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's session store in SharedPreferences: the signed-in user, the Storefront cart (id and
 * checkout URL), the order key, the wishlist, the saved cart list, guest orders, the selected
 * address, the chat token and the app state. Everything survives a restart.
 */
public class UserHelper {

    private static final String PREFS = "user_helper";

    private static SharedPreferences prefs() {
        return BaseApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value == null ? "" : value).apply();
    }

    /** The stored user, or a new logged-out User when none is saved. */
    public static User getCurrentUser() {
        String json = get("user");
        User user = json.isEmpty() ? null : new Gson().fromJson(json, User.class);
        return user == null ? new User() : user;
    }

    public static void saveCurrentUser(User user) {
        put("user", user == null ? "" : new Gson().toJson(user));
    }

    /** {"cart_id": …, "checkout_url": …} of the Storefront cart, or null when there is none. */
    public static Object getShopifyCart() {
        String json = get("shopify_cart");
        if (json.isEmpty()) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** An empty or null cart id forgets the cart. */
    public static void saveShopifyCart(String cartId, String checkoutUrl) {
        if (cartId == null || cartId.isEmpty()) {
            put("shopify_cart", "");
            return;
        }
        try {
            JSONObject cart = new JSONObject();
            cart.put("cart_id", cartId);
            cart.put("checkout_url", checkoutUrl == null ? "" : checkoutUrl);
            put("shopify_cart", cart.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getOrderKey() {
        return get("order_key");
    }

    public static void saveOrderKey(String orderKey) {
        put("order_key", orderKey);
    }

    public static String getWishListStr() {
        return get("wishlist");
    }

    public static void saveWishListStr(String json) {
        put("wishlist", json);
    }

    /** The cart lines as Gson JSON; Constants.getCartDataArrayList reads them back. */
    public static String getCartList() {
        return get("cart_list");
    }

    public static void saveCartList(String json) {
        put("cart_list", json);
    }

    /** Guest orders as the Gson JSON of an OrderData list, "" when none. */
    public static String getOrderListStr() {
        return get("order_list");
    }

    public static void saveOrderList(String json) {
        put("order_list", json);
    }

    public static AddressData getSelectedAddress() {
        String json = get("selected_address");
        return json.isEmpty() ? null : new Gson().fromJson(json, AddressData.class);
    }

    public static void saveSelectedAddress(AddressData addressData) {
        put("selected_address", addressData == null ? "" : new Gson().toJson(addressData));
    }

    public static void saveChatCustomerToken(String token) {
        put("chat_customer_token", token);
    }

    public static boolean getAppState() {
        return prefs().getBoolean("app_state", false);
    }

    public static void saveAppState(boolean running) {
        prefs().edit().putBoolean("app_state", running).apply();
    }

    public static void setDashboardVisible(boolean visible) {
        prefs().edit().putBoolean("dashboard_visible", visible).apply();
    }
}
