package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.ApiClient.ShopSmartApiClient;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.InformationFragment;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Takes a guest from the app's start to the checkout (product, cart, information step) and reads what it shows. */
final class CheckoutDriver {
    private CheckoutDriver() {
    }

    /** Adds the Classic Cotton Tee (Rs.1800), checks out from the cart as a guest in Lahore and returns the settled checkout. */
    static CheckoutFragment open(DashboardActivity d) {
        AppDriver.addFromProductPage(d, "Classic Cotton Tee");
        AppDriver.checkoutFromCart(d);
        return continueToCheckout(d);
    }

    /** Signs in, then checkoutSignedIn. */
    static CheckoutFragment openSignedIn(DashboardActivity d, String email, String password, String product) {
        AppDriver.logIn(d, email, password);
        AppDriver.waitUntil(() -> UserHelper.getCurrentUser().getLogin().equals("true"));
        return checkoutSignedIn(d, product);
    }

    /** A signed-in customer adds this product from its page and checks out to the first saved address; returns the settled checkout. */
    static CheckoutFragment checkoutSignedIn(DashboardActivity d, String product) {
        AppDriver.addFromProductPage(d, product);
        AppDriver.checkoutFromCart(d);
        AppDriver.tapText(AppDriver.fragment(d, InformationFragment.class).getView(), "Continue");
        AppDriver.waitUntil(() -> AppDriver.fragment(d, CheckoutFragment.class) != null);
        CheckoutFragment checkout = AppDriver.fragment(d, CheckoutFragment.class);
        settled(checkout);
        return checkout;
    }

    /** On the information step: the guest's details filled in, Continue; returns the settled checkout. */
    static CheckoutFragment continueToCheckout(DashboardActivity d) {
        View v = AppDriver.fragment(d, InformationFragment.class).getView();
        AppDriver.type(v, "Email", "guest@example.com");
        AppDriver.type(v, "First name", "Guest");
        AppDriver.type(v, "Last name", "Buyer");
        AppDriver.type(v, "Phone", "03001112222");
        AppDriver.type(v, "Address", "1 Mall Road");
        AppDriver.type(v, "City", "Lahore");
        AppDriver.type(v, "Postal code", "54000");
        AppDriver.tapText(v, "Continue");
        AppDriver.waitUntil(() -> AppDriver.fragment(d, CheckoutFragment.class) != null);
        CheckoutFragment checkout = AppDriver.fragment(d, CheckoutFragment.class);
        settled(checkout);
        return checkout;
    }

    /** Waits until the checkout's requests are answered (no loading dialog, the delivery days shown). */
    static void settled(CheckoutFragment checkout) {
        AppDriver.waitUntil(() -> (checkout.loadingDialog == null || !checkout.loadingDialog.isShowing())
                && checkout.checkoutBinding.scheduleDeliveryRv.getChildCount() > 0);
    }

    /** Settles until the checkout's loading dialog is gone (REST answers come from the local server). */
    static void answered(CheckoutFragment checkout) {
        AppDriver.settle();
        AppDriver.waitUntil(() -> checkout.loadingDialog == null || !checkout.loadingDialog.isShowing());
    }

    /** Title and message of the message dialog shown last ([] when none is showing); it is then closed. */
    static List<String> message() {
        Dialog dialog = messageDialog();
        if (dialog == null) {
            return new ArrayList<>();
        }
        List<String> texts = new ArrayList<>(AppDriver.texts(dialog.getWindow().getDecorView()).subList(0, 2));
        dialog.dismiss();
        return texts;
    }

    /** The message dialog (title, text, OK) shown last and still showing, or null. */
    static Dialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.textView2) != null && dialog.findViewById(R.id.yes_btn) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The latest dialog that is showing and holds this view id, or null. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Adds a card as the card vault page would: the checkout's "Add card" row opens the vault page, the card is
     * posted to it and the web view follows the page's answer (the success or error page). Returns that URL.
     */
    static String addCard(CheckoutFragment checkout, String number) throws Exception {
        AppDriver.tap(checkout.checkoutBinding.addCardCl);
        AppDriver.waitUntil(() -> dialogWith(R.id.webView) != null);
        WebView web = dialogWith(R.id.webView).findViewById(R.id.webView);
        String form = Shadows.shadowOf(web).getLastLoadedUrl();
        String session = form.substring(form.indexOf("session=") + "session=".length());
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(form), "/safepay/vault/cards").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(("session=" + session + "&number=" + number + "&exp_month=12&exp_year=2030&cvv=123")
                .getBytes(StandardCharsets.UTF_8));
        String next = new URL(new URL(form), post.getHeaderField("Location")).toString();
        List<String> before = AppDriver.texts(checkout.checkoutBinding.paymentRv);
        Shadows.shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, next, false);
        // The page is closed after 1.5 s; on success the saved cards are then fetched again.
        AppDriver.waitUntil(() -> messageDialog() != null || !AppDriver.texts(checkout.checkoutBinding.paymentRv).equals(before));
        return next;
    }

    /** Test clock: the order portal's server time becomes today at this hour and minute (null for the real clock). */
    static void serverTimeToday(Integer hour, int minute) {
        if (hour == null) {
            StandInServer.setServerTime(null);
            return;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, hour);
        today.set(Calendar.MINUTE, minute);
        StandInServer.setServerTime(today.getTime());
    }

    /** GETs a JSON answer of the local REST stand-in, path relative to RestApiClient.local_host. */
    static JSONObject rest(String path) throws Exception {
        return read((HttpURLConnection) new URL(RestApiClient.local_host + path).openConnection());
    }

    /** The loyalty service's answer whether this phone is a member (returnvalue 0) or not (1). */
    static JSONObject loyaltyMember(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ShopSmartApiClient.store_url + "customers/exists").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "test");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("phone=" + phone).getBytes(StandardCharsets.UTF_8));
        return read(c).getJSONObject("data");
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    /** The app's Storefront cart as the shop holds it: its note and discount codes ("CODE applicable|not applicable"). */
    static List<String> storeCart() {
        List<String> out = new ArrayList<>();
        String cartId = ((JSONObject) UserHelper.getShopifyCart()).optString("cart_id");
        Storefront.QueryRootQuery query = Storefront.query(root -> root.cart(new ID(cartId), c -> c.note()
                .discountCodes(dc -> dc.code().applicable())));
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            Storefront.Cart cart = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCart();
            out.add("note: " + cart.getNote());
            for (Storefront.CartDiscountCode code : cart.getDiscountCodes()) {
                out.add(code.getCode() + (code.getApplicable() ? " applicable" : " not applicable"));
            }
            return kotlin.Unit.INSTANCE;
        });
        AppDriver.settle();
        return out;
    }
}
