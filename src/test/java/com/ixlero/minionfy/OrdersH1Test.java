/*
 * Checks the Orders tab for a guest and for signed-in customers. A guest's order is added on the
 * server side and fetched by its checkout id. It is then shown from the device's stored list, and
 * again after a new start. Customer orders come from the Store, split into past and current and
 * read across pages of ten. A pull to refresh reloads them, and an offline Store produces an error
 * dialog. Each test begins with a new process, and the helpers look views up again on every call
 * so that they follow a restarted activity.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderDetail.OrderDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.shopify.buy3.store.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** H1: a guest's orders kept on the device; a signed-in customer's past and current orders, paged and refreshed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2400dp")
public class OrdersH1Test {
    /**
     * Runs before every test, giving each its own AppDriver.newProcess().
     */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    /**
     * Looked up on each call, so after a second start it returns the new activity's list rather
     * than the old one's.
     */
    static View orders(DashboardActivity d) {
        return AppDriver.fragment(d, OrderFragment.class).getView();
    }

    /**
     * Counts shown labels beginning with "Order #", which the tests treat as one per order row.
     */
    static long rows(View root) {
        return AppDriver.texts(root).stream().filter(t -> t.startsWith("Order #")).count();
    }

    @Test
    public void guestSeesTheOrdersPlacedOnThisDevice() throws Exception {
        DashboardActivity d = AppDriver.start();
        AppDriver.tab(d, "Orders");
        assertTrue(AppDriver.texts(orders(d)).contains("No orders yet"));
        // For a guest the pull-to-refresh layout is disabled; pull() asserts the opposite, so it
        // is only used once signed in.
        assertFalse(orders(d).findViewById(com.ixlero.ownsdk.R.id.OrderSwipeRefresh).isEnabled());

        // A guest's order as the app sends it to the order portal (lines without prices, the portal prices them);
        // the hosted payment page then returns and the app fetches it by its id, as the checkout does.
        String json = "{\"email\":\"guest@example.com\",\"financial_status\":\"pending\",\"fulfillment_status\":null,"
                + "\"line_items\":[{\"title\":\"Classic Cotton Tee\",\"quantity\":2,\"product_id\":\"101\",\"variant_id\":\"10101\",\"variant_title\":\"S / Black\"},"
                + "{\"title\":\"Leather Belt\",\"quantity\":1,\"product_id\":\"108\",\"variant_id\":\"10802\",\"variant_title\":\"32 / Black\"}],"
                + "\"subtotal_price\":5800.0,\"total_price\":6050.0,\"shipping_lines\":[{\"title\":\"Standard\",\"price\":250.0}],"
                + "\"shipping_address\":{\"name\":\"Guest Buyer\",\"address1\":\"9 Mall Road\",\"address2\":\"\",\"city\":\"Lahore\",\"zip\":\"54000\",\"country\":\"Pakistan\"}}";
        // The returned JSON carries the order's name, which is how the order is found in the lists
        // below.
        String placed = StandInServer.addCheckoutOrder("c-guest-1", json);
        String name = new JSONObject(placed).getString("name");
        Constants.getOrderFromId(UserHelper.getCurrentUser(), "c-guest-1");
        // The fetch completes later; the test waits until the stored order list string mentions
        // the name before checking the screen.
        AppDriver.waitUntil(() -> UserHelper.getOrderListStr().contains(name));
        AppDriver.settle();

        AppDriver.tapText(orders(d), "Current Orders");
        List<String> shown = AppDriver.texts(orders(d));
        // The total 6050.0 from the JSON is expected formatted as "Rs. 6,050.00", and the pending
        // financial status as "Pending".
        assertTrue(shown.toString(), shown.contains("Order " + name) && shown.contains("Pending") && shown.contains("Rs. 6,050.00"));

        AppDriver.tapText(orders(d), "Order " + name);
        List<String> detail = AppDriver.texts(AppDriver.fragment(d, OrderDetailFragment.class).getView());
        // Line totals come from the portal's prices: two tees at Rs. 3,600.00 and one belt at Rs.
        // 2,200.00 add up to the Rs. 5,800.00 subtotal, and Rs. 250.00 shipping brings it to
        // 6,050.
        assertTrue(detail.toString(), detail.containsAll(List.of("Classic Cotton Tee", "S / Black  Qty: 2", "Rs. 3,600.00",
                "Leather Belt", "Rs. 2,200.00", "Rs. 5,800.00", "Rs. 250.00", "Guest Buyer\n9 Mall Road\nLahore 54000\nPakistan")));

        // Kept on the device: the next start shows it again.
        DashboardActivity again = AppDriver.start();
        // A second start builds a new activity; finding the order there shows the list was read
        // back from the device.
        AppDriver.tab(again, "Orders");
        AppDriver.tapText(orders(again), "Current Orders");
        assertTrue(AppDriver.texts(orders(again)).contains("Order " + name));
    }

    @Test
    public void customerOrdersArePastOrCurrentPagedAndRefreshed() throws Exception {
        // Twelve more open orders of the customer at the store: 14 in all, pages of 10, newest first;
        // the one past order is on the second page.
        for (int i = 0; i < 12; i++)
            Store.get().createOrder("ayesha@example.com", Collections.singletonMap("10101", 1), null, null, 0, "PAID");
        // Order numbers are shared across customers: this customer's seeded orders are #1001
        // (past) and #1002, another customer holds #1003, and the twelve new ones follow, so the
        // next created order is #1016.
        DashboardActivity d = AppDriver.start();
        AppDriver.logIn(d, "ayesha@example.com", "secret123");
        AppDriver.tab(d, "Orders");
        View root = orders(d);

        List<String> past = AppDriver.texts(root);
        // Newest first in pages of ten, the single past order #1001 is the oldest of 14, so it
        // appearing here means the second page was fetched.
        assertEquals(past.toString(), 1, rows(root));
        assertTrue(past.contains("Order #1001") && past.contains("Completed") && past.contains("14-Feb-2025"));
        AppDriver.tapText(root, "Current Orders");
        // #1002 plus the twelve new open orders.
        assertEquals(13, rows(root));
        assertTrue(AppDriver.texts(root).contains("Order #1002"));

        // A new order at the store shows after a pull to refresh.
        Store.get().createOrder("ayesha@example.com", Collections.singletonMap("10301", 1), null, null, 0, "PENDING");
        AppDriver.tapText(root, "Current Orders");
        pull(root);
        assertTrue(AppDriver.texts(root).contains("Order #1016"));
        // 13 earlier current orders plus the new one; the refresh replaced the list rather than
        // appending to it.
        assertEquals(14, rows(root));
        // The refresh spinner is off once the reload has finished.
        assertFalse(((SwipeRefreshLayout) root.findViewById(com.ixlero.ownsdk.R.id.OrderSwipeRefresh)).isRefreshing());
    }

    @Test
    public void cancelledOrdersArePastAndAnUnreachableStoreIsReported() {
        DashboardActivity d = AppDriver.start();
        AppDriver.logIn(d, "bilal@example.com", "password1");
        AppDriver.tab(d, "Orders");
        View root = orders(d);
        // A cancelled order is listed under past orders, with its status shown.
        assertTrue(AppDriver.texts(root).containsAll(List.of("Order #1003", "Cancelled")));
        AppDriver.tapText(root, "Current Orders");
        assertEquals(0, rows(root));
        assertTrue(AppDriver.texts(root).contains("No orders yet"));

        // Store.offline is static, so it is reset in finally even when pull() throws, keeping
        // later tests online.
        Store.offline = true;
        try {
            pull(root);
        } finally {
            Store.offline = false;
        }
        assertTrue(AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView())
                .contains("Unable to reach the store. Please check your internet connection."));
    }

    /** A pull to refresh on the orders list (the listener a downward swipe calls). */
    static void pull(View root) {
        // The listener is taken from SwipeRefreshLayout's private mListener field and called
        // directly, which runs the reload without a swipe gesture; the check below fails early
        // when the layout is disabled, as it is for a guest.
        SwipeRefreshLayout refresh = root.findViewById(com.ixlero.ownsdk.R.id.OrderSwipeRefresh);
        assertTrue(refresh.isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        AppDriver.settle();
    }
}
