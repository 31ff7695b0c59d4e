/*
 * Follows an order from checkout to the Orders tab in three tests: a signed-in customer's order, a
 * customer's second checkout with the address kept, and a guest checkout that tries a saved card,
 * then the hosted payment page, then cash on delivery. Each test fixes the server time at 10:00 so
 * delivery slots are open, and places the order through StaticplaceOrderBtn. Results are checked
 * on screen and in the order that placedOrder reads from the portal by the checkout id held in
 * Constants.guestOrder. The cart must keep its item after a failed payment and be empty after a
 * placed order.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.InformationFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderDetail.OrderDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;
import com.ixlero.ownsdk.Utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * G4: placing the order — a card charge answered unpaid, the hosted payment page, cash on delivery at the order portal;
 * the cart empties and the Orders tab shows the order (a guest's kept on the device, a customer's from the shop).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutG4Test {
    /**
     * AppDriver.newProcess runs before each test, so each starts from the state that call sets up.
     */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    @After
    public void realClock() {
        // Puts back the clock fixed at 10:00 by each test.
        CheckoutDriver.serverTimeToday(null, 0);
    }

    /** The order the portal keeps for the order the checkout placed last. */
    private static JSONObject placedOrder() throws Exception {
        // Non-digits are stripped from guestOrder's original id to form checkout_id, and the order
        // object is taken from the data field.
        return CheckoutDriver.rest("portal/orders/checkout?api_key=" + RestApiClient.payment_api_key + "&checkout_id="
                + Constants.guestOrder.getOriginal_id().replaceAll("\\D", "")).getJSONObject("data");
    }

    @Test
    public void signedInCustomersOrderShowsInTheirOrders() throws Exception {
        CheckoutDriver.serverTimeToday(10, 0);
        DashboardActivity d = AppDriver.start();
        CheckoutFragment checkout = CheckoutDriver.openSignedIn(d, "ayesha@example.com", "secret123", "Classic Cotton Tee");
        AppDriver.tap(checkout.checkoutBinding.StaticplaceOrderBtn);
        // Here the test waits for the message dialog itself instead of calling
        // CheckoutDriver.answered.
        AppDriver.waitUntil(() -> CheckoutDriver.messageDialog() != null);
        assertEquals(Arrays.asList("Success", "Your order has been placed successfully"), CheckoutDriver.message());

        JSONObject order = placedOrder();
        assertEquals("ayesha@example.com", order.getString("email"));
        // The Orders tab loads its list later, so every read of it waits for the expected text
        // first.
        View orders = AppDriver.fragment(d, OrderFragment.class).getView();
        AppDriver.waitUntil(() -> AppDriver.findText(orders, "Current Orders") != null);
        AppDriver.tapText(orders, "Current Orders");
        String name = "Order " + order.getString("name");
        AppDriver.waitUntil(() -> AppDriver.texts(orders).contains(name));
        // Rs. 2,050.00 is the 1800 subtotal plus 250 standard delivery, written with a thousands
        // separator in the orders list.
        assertTrue(AppDriver.texts(orders).contains("Rs. 2,050.00"));
        AppDriver.tapText(orders, name);
        List<String> detail = AppDriver.texts(AppDriver.fragment(d, OrderDetailFragment.class).getView());
        // startsWith allows further lines after the street lines and city in the order detail's
        // address text.
        assertTrue(detail.toString(), detail.stream().anyMatch(text -> text.startsWith("22 Canal View\nBlock C\nLahore")));

        // The next order holds only its own lines.
        checkout = CheckoutDriver.checkoutSignedIn(d, "Aviator Sunglasses");
        AppDriver.tap(checkout.checkoutBinding.StaticplaceOrderBtn);
        AppDriver.waitUntil(() -> CheckoutDriver.messageDialog() != null);
        // The dialog's text is read but not checked here.
        CheckoutDriver.message();
        JSONArray lines = placedOrder().getJSONArray("line_items");
        // Exactly one line item shows the first order's product was not carried into this one.
        assertEquals(1, lines.length());
        assertEquals("Aviator Sunglasses", lines.getJSONObject(0).getString("title"));
    }

    @Test
    public void aCustomersSecondCheckoutShowsTheSavedAddressComplete() throws Exception {
        CheckoutDriver.serverTimeToday(10, 0);
        DashboardActivity d = AppDriver.start();
        // A first order is placed so that the second checkout has a saved address to show.
        AppDriver.tap(CheckoutDriver.openSignedIn(d, "bilal@example.com", "password1", "Classic Cotton Tee").checkoutBinding.StaticplaceOrderBtn);
        AppDriver.waitUntil(() -> CheckoutDriver.messageDialog() != null);
        CheckoutDriver.message();

        AppDriver.addFromProductPage(d, "Aviator Sunglasses");
        List<String> shown = AppDriver.texts(AppDriver.checkoutFromCart(d).getView());
        // Takes the texts from City up to, but not including, Continue; the list must equal these
        // label and value pairs exactly, so a missing value shifts it and fails.
        assertEquals(List.of("City", "Islamabad", "Province", "Islamabad", "Postal code", "44000"), shown.subList(shown.indexOf("City"), shown.indexOf("Continue")));
        AppDriver.tapText(AppDriver.fragment(d, InformationFragment.class).getView(), "Continue");
        // Reaching CheckoutFragment shows the prefilled address passes the information step.
        AppDriver.waitUntil(() -> AppDriver.fragment(d, CheckoutFragment.class) != null);
    }

    @Test
    public void cardDeclinedHostedPageOpensThenCashOnDeliveryPlacesTheOrder() throws Exception {
        CheckoutDriver.serverTimeToday(10, 0);
        DashboardActivity d = AppDriver.start();
        CheckoutFragment checkout = CheckoutDriver.open(d);
        // The cart badge on the dashboard must be visible while the cart holds an item, and gone
        // once the order is placed.
        View badge = d.findViewById(com.ixlero.minionfy.R.id.cartDashQuantity);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // A saved card is charged: the card service answers unpaid and the cart stays.
        CheckoutDriver.addCard(checkout, "4111111111111111");
        // Choosing the saved card by its masked number makes it the method the order is charged
        // to.
        AppDriver.tapText(checkout.checkoutBinding.paymentRv, "**** **** **** 1111");
        CheckoutDriver.answered(checkout);
        AppDriver.tap(checkout.checkoutBinding.StaticplaceOrderBtn);
        CheckoutDriver.answered(checkout);
        assertEquals(Arrays.asList("Error", "Payment declined: the card was not charged"), CheckoutDriver.message());
        // getAllProductCount staying at 1 shows the cart was kept after the declined charge.
        assertEquals(1, Constants.getAllProductCount());

        // The hosted gateway opens its payment page; leaving it keeps the order open.
        AppDriver.tapText(checkout.checkoutBinding.paymentRv, "Pay online");
        CheckoutDriver.answered(checkout);
        AppDriver.tap(checkout.checkoutBinding.StaticplaceOrderBtn);
        CheckoutDriver.answered(checkout);
        // The hosted page is found as the dialog holding textView11; its title and a visible
        // webView show the page opened.
        Dialog page = CheckoutDriver.dialogWith(R.id.textView11);
        assertNotNull("payment page", page);
        assertEquals("Pay online", ((TextView) page.findViewById(R.id.textView11)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webView).getVisibility());
        // Leaving through backIv must also keep the cart at one item.
        AppDriver.tap(page.findViewById(R.id.backIv));
        assertEquals(1, Constants.getAllProductCount());

        // Cash on delivery: the portal keeps the order, the cart empties and the Orders tab shows it.
        AppDriver.tapText(checkout.checkoutBinding.paymentRv, "Cash on Delivery");
        CheckoutDriver.answered(checkout);
        AppDriver.tap(checkout.checkoutBinding.StaticplaceOrderBtn);
        CheckoutDriver.answered(checkout);
        assertEquals(Arrays.asList("Success", "Your order has been placed successfully"), CheckoutDriver.message());

        JSONObject order = placedOrder();
        assertEquals("guest@example.com", order.getString("email"));
        // Gateway and a pending financial status show the order went through as cash on delivery,
        // not as a charge.
        assertEquals("Cash on Delivery", order.getString("gateway"));
        assertEquals("pending", order.getString("financial_status"));
        // Worked total: 1800 + 250 = 2050, compared as a double within 0.001.
        assertEquals(2050.0, order.getDouble("total_price"), 0.001);
        assertEquals(1, order.getJSONArray("line_items").getJSONObject(0).getInt("quantity"));
        // variant_id is compared as a string.
        assertEquals("10101", order.getJSONArray("line_items").getJSONObject(0).getString("variant_id"));

        assertEquals(View.GONE, badge.getVisibility());
        // After placing, the dashboard's ViewPager must be on page index 1.
        assertEquals(1, ((ViewPager) d.findViewById(com.ixlero.minionfy.R.id.viewPager)).getCurrentItem());
        View orders = AppDriver.fragment(d, OrderFragment.class).getView();
        AppDriver.tapText(orders, "Current Orders");
        assertTrue(AppDriver.texts(orders).toString(), AppDriver.texts(orders).contains("Order " + order.getString("name")));
        // Switching to the Cart tab checks the empty-cart text as well as the badge.
        AppDriver.tab(d, "Cart");
        assertTrue(AppDriver.texts(AppDriver.fragment(d, CartFragment.class).getView()).contains("Your cart is empty"));
    }
}
