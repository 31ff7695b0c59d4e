/*
 * Robolectric tests of what follows the information step. Continue sends the buyer and delivery
 * address to the Storefront cart and opens CheckoutFragment with the rates for the chosen country.
 * With Constants.checkout_method set to web, checkout instead opens ShopifyCheckoutSheetFragment.
 * storeBuyer queries the shop's copy of the cart through the app's GraphClient, so the asserts
 * check the store's state and not only the screen. The web tests drive the sheet's WebView through
 * Robolectric shadows: its loaded URL, a faked thank-you page, and a rotation.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.CheckoutFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import standin.StandInServer;

/** F2: Continue sends the buyer to the cart and opens the checkout with the country's rates; the web checkout path. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class InformationF2Test {

    @Before
    public void freshShop() throws Exception {
        AppDriver.newProcess();
    }

    /** The Storefront cart's buyer: email, phone, country and first delivery address's city. */
    static List<String> storeBuyer() throws Exception {
        // The cart id is read from the JSON the app keeps for its Shopify cart; the query asks
        // only for buyer identity and delivery address city, the only fields read back.
        String cartId = new JSONObject(UserHelper.getShopifyCart().toString()).getString("cart_id");
        List<String> out = new ArrayList<>();
        Storefront.QueryRootQuery query = Storefront.query(root -> root.cart(new ID(cartId), c -> c
                .buyerIdentity(b -> b.email().phone().countryCode())
                .delivery(d -> d.addresses(a -> a.address(ad -> ad.onCartDeliveryAddress(x -> x.city()))))));
        // The callback fills out asynchronously, and the list is returned after AppDriver.settle;
        // a failed result makes the cast to Success throw ClassCastException.
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            Storefront.Cart cart = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getCart();
            out.add(cart.getBuyerIdentity().getEmail());
            out.add(cart.getBuyerIdentity().getPhone());
            out.add(String.valueOf(cart.getBuyerIdentity().getCountryCode()));
            // The delivery address is a union type, so it is cast to CartDeliveryAddress to read
            // the city; only the first address is read.
            out.add(((Storefront.CartDeliveryAddress) cart.getDelivery().getAddresses().get(0).getAddress()).getCity());
            return Unit.INSTANCE;
        });
        AppDriver.settle();
        return out;
    }

    @Test
    public void continueSendsTheBuyerToTheCartAndOpensCheckoutWithTheCountryRates() throws Exception {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        View step = AppDriver.checkoutFromCart(dashboard).getView();
        // United Kingdom is chosen before typing so that the Postcode field exists to type into.
        AppDriver.tap(step.findViewById(com.ixlero.ownsdk.R.id.countryTv));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "United Kingdom");
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "Next");
        AppDriver.type(step, "Email", "guest@example.com");
        AppDriver.type(step, "First name", "Guest");
        AppDriver.type(step, "Last name", "Buyer");
        // This short number gets past the form to the store, which refuses it.
        AppDriver.type(step, "Phone", "+44 77");
        AppDriver.type(step, "Address", "10 Baker Street");
        AppDriver.type(step, "City", "London");
        AppDriver.type(step, "Postcode", "NW1 6XE");
        // The store refuses the phone: its message is shown and the step stays.
        AppDriver.tapText(step, "Continue");
        // waitUntil rather than a direct check, because the refusal only appears once the store
        // has answered.
        AppDriver.waitUntil(() -> AppDriver.latestDialog().isShowing()
                && AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView()).contains("Phone is invalid"));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "OK");
        assertTrue(AppDriver.fragment(dashboard, CheckoutFragment.class) == null);

        // A full international number is accepted, and Continue then opens the checkout.
        AppDriver.type(step, "Phone", "+447700900123");
        AppDriver.tapText(step, "Continue");
        AppDriver.waitUntil(() -> AppDriver.fragment(dashboard, CheckoutFragment.class) != null);

        // Each storeBuyer call runs a fresh query against the store; the country code at index 2
        // is read but not asserted.
        assertEquals("guest@example.com", storeBuyer().get(0));
        assertEquals("+447700900123", storeBuyer().get(1));
        assertEquals("London", storeBuyer().get(3));
        List<String> shown = AppDriver.texts(AppDriver.fragment(dashboard, CheckoutFragment.class).getView());
        // For this UK address the checkout shows the International rate at Rs. 4,500.00, and
        // neither Standard nor Express.
        assertTrue(shown.toString(), shown.containsAll(List.of("Guest Buyer", "10 Baker Street", "International", "Rs. 4,500.00")));
        assertTrue(shown.toString(), !shown.contains("Standard") && !shown.contains("Express"));
    }

    @Test
    public void theWebCheckoutEndsWithTheOrderLookupAnEmptyCartAndTheSuccessDialog() throws Exception {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        // A store whose settings send buyers to the web checkout from the cart.
        Constants.checkout_method = "web";
        AppDriver.checkoutFromCart(dashboard);
        ShopifyCheckoutSheetFragment sheet = AppDriver.fragment(dashboard, ShopifyCheckoutSheetFragment.class);
        WebView page = (WebView) sheet.getView();
        // The sheet's WebView must have loaded the shop's cart permalink path, not some other
        // page.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://demo-shop.myshopify.com/cart/c/"));

        // The buyer pays on the page; the order portal then knows the order under the checkout's id.
        StandInServer.addCheckoutOrder(sheet.checkoutId(), "{\"email\":\"guest@example.com\",\"financial_status\":\"paid\","
                + "\"line_items\":[{\"title\":\"Classic Cotton Tee\",\"quantity\":1,\"product_id\":\"101\",\"variant_id\":\"10101\",\"variant_title\":\"S / Black\"}],"
                + "\"subtotal_price\":1800.0,\"total_price\":2050.0}");
        // The faked page-finished call stands for the buyer reaching the thank-you page, built by
        // swapping /cart/c/ for /checkouts/; the order registered above under the sheet's checkout
        // id is what the lookup then finds.
        shadowOf(page).getWebViewClient().onPageFinished(page, url.replace("/cart/c/", "/checkouts/") + "/thank_you");
        AppDriver.waitUntil(() -> AppDriver.latestDialog().isShowing()
                && AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView()).contains("Your order has been placed successfully"));

        // After the success dialog, the local cart list is empty and the guest order holds a
        // non-empty original id.
        assertTrue(Constants.getCartDataArrayList().isEmpty());
        assertTrue(Constants.guestOrder.getOriginal_id().length() > 0);
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "OK");
        // The Cart tab then shows its empty state.
        AppDriver.tab(dashboard, "Cart");
        assertTrue(AppDriver.texts(AppDriver.fragment(dashboard, CartFragment.class).getView()).contains("Your cart is empty"));
    }

    @Test
    public void theWebCheckoutOutlastsARotationOverTheProductPage() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        Constants.checkout_method = "web";
        AppDriver.checkoutFromCart(dashboard);
        String url = shadowOf((WebView) AppDriver.fragment(dashboard, ShopifyCheckoutSheetFragment.class).getView()).getLastLoadedUrl();
        // rotate returns the recreated activity, so dashboard is reassigned; the old reference
        // would still point at the destroyed activity.
        dashboard = AppDriver.rotate();
        List<String> sheets = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : dashboard.getSupportFragmentManager().getFragments())
            if (f instanceof ShopifyCheckoutSheetFragment) sheets.add(shadowOf((WebView) f.getView()).getLastLoadedUrl());
        // Exactly one sheet must remain, with the same URL, so the check fails both if the sheet
        // was lost and if a second copy was added when the activity was recreated.
        assertEquals(List.of(url), sheets);
    }
}
