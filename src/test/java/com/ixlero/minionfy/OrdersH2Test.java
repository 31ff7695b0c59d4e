/*
 * Tests order detail, reorder and the rating prompt for a signed-in customer. Rows are reached
 * through OrderFragment's view. tapInRow climbs from an order's label to its row so that a button
 * is tapped for the right order, and cart() turns the Constants cart list into comparable strings.
 * Review behaviour is driven by keys in the shared Constants.app_json, which one test changes and
 * then restores in a finally block. Two rotation checks confirm that the detail and rating screens
 * are rebuilt in the new activity.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderDetail.OrderDetailFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.RateReviewFragment;
import com.ixlero.ownsdk.Utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** H2: an order's detail, reorder into the cart, and the review prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
public class OrdersH2Test {

    static View orders(DashboardActivity d) {
        return AppDriver.fragment(d, OrderFragment.class).getView();
    }

    /** Taps this button (Reorder, Rate) of the order row with this name. */
    static void tapInRow(DashboardActivity d, String name, String button) {
        // The label must lie inside a view with id orderRowLl; the loop climbs parents until it
        // reaches that row.
        View row = AppDriver.findText(orders(d), "Order " + name);
        while (row.getId() != com.ixlero.ownsdk.R.id.orderRowLl) row = (View) row.getParent();
        // Searching only inside the row keeps the tap on this order's button, since other rows may
        // show the same label.
        AppDriver.tapText(row, button);
    }

    /**
     * Each cart entry becomes "product variant xquantity", in the cart list's order; for example
     * two small black tees read "Classic Cotton Tee S / Black x2".
     */
    static List<String> cart() {
        List<String> out = new ArrayList<>();
        for (CartData c : Constants.getCartDataArrayList())
            out.add(c.getProduct_name() + " " + c.getSelectVariant().getTitle() + " x" + c.getProductQuantity());
        return out;
    }

    @Test
    public void orderDetailAndReorder() throws Exception {
        DashboardActivity d = AppDriver.start();
        AppDriver.logIn(d, "ayesha@example.com", "secret123");
        AppDriver.tab(d, "Orders");

        AppDriver.tapText(orders(d), "Order #1001");
        OrderDetailFragment detail = AppDriver.fragment(d, OrderDetailFragment.class);
        List<String> shown = AppDriver.texts(detail.getView());
        // Status joins the display word and the raw fulfilment status; the total is the subtotal
        // of 5,800.00 plus 250.00 shipping.
        assertTrue(shown.toString(), shown.containsAll(List.of("Order #1001", "Placed on 14-Feb-2025", "Status: Completed (FULFILLED)",
                "Classic Cotton Tee", "S / Black  Qty: 2", "Rs. 3,600.00", "Leather Belt", "Rs. 5,800.00", "Rs. 250.00", "Rs. 6,050.00")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("22 Canal View")));
        AppDriver.tap(detail.getView().findViewById(com.ixlero.ownsdk.R.id.backIv));
        // The back icon pops the detail screen, so the fragment is gone.
        assertNull(AppDriver.fragment(d, OrderDetailFragment.class));

        // Reorder an open order, then a past one: the second replaces the first's products.
        AppDriver.tapText(orders(d), "Current Orders");
        tapInRow(d, "#1002", "Reorder");
        assertEquals(List.of("Printed Lawn Dupatta Pink x2", "Linen Summer Kurta M / Beige x1"), cart());
        AppDriver.tab(d, "Orders");
        AppDriver.tapText(orders(d), "Past Orders");
        tapInRow(d, "#1001", "Reorder");
        // The past order's lines replace #1002's rather than being added, so the cart holds only
        // two entries, belt first.
        assertEquals(List.of("Leather Belt 32 / Black x1", "Classic Cotton Tee S / Black x2"), cart());
        // Reorder also moves the pager to page index 2, where the cart tab sits.
        assertEquals(2, ((ViewPager) d.findViewById(com.ixlero.minionfy.R.id.viewPager)).getCurrentItem());
        List<String> cartTab = AppDriver.texts(AppDriver.fragment(d, CartFragment.class).getView());
        // "3 items" counts quantities (one belt, two tees), and Rs. 2,200.00 + Rs. 3,600.00 gives
        // the subtotal.
        assertTrue(cartTab.toString(), cartTab.containsAll(List.of("Leather Belt", "Classic Cotton Tee", "Subtotal (3 items)", "Rs. 5,800.00")));
        assertFalse(cartTab.contains("Linen Summer Kurta"));
    }

    @Test
    public void reviewPromptFollowsTheSettings() throws Exception {
        DashboardActivity d = AppDriver.start();
        // Shipped settings: reviews are not mandatory, so no prompt opens by itself; a completed order offers Rate.
        AppDriver.logIn(d, "ayesha@example.com", "secret123");
        AppDriver.tab(d, "Orders");
        // With reviews not mandatory, opening the tab alone shows no rating screen.
        assertNull(AppDriver.fragment(d, RateReviewFragment.class));
        tapInRow(d, "#1001", "Rate");
        RateReviewFragment review = AppDriver.fragment(d, RateReviewFragment.class);
        assertTrue(AppDriver.texts(review.getView()).toString(), AppDriver.texts(review.getView()).contains("How was your order #1001 of 14-Feb-2025?"));
        AppDriver.tapText(review.getView(), "Submit");
        // Submitting without a star is refused with a toast, and the screen stays open.
        assertEquals("Please choose a rating", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppDriver.fragment(d, RateReviewFragment.class));
        AppDriver.tap(review.getView().findViewById(com.ixlero.ownsdk.R.id.star4));
        AppDriver.tapText(review.getView(), "Submit");
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
        // After a star is chosen, Submit confirms with a toast and removes the rating screen.
        assertNull(AppDriver.fragment(d, RateReviewFragment.class));
    }

    @Test
    public void mandatoryReviewPromptWaitsForTheDelayAndTheSetStatus() throws Exception {
        DashboardActivity d = AppDriver.start();
        // app_json is shared across tests, so the changed keys are restored to the shipped values
        // in finally.
        Constants.app_json.put("order_reviews_mandatory", "Yes").put("order_reviews_delay", "100000");
        try {
            // #1001 (fulfilled, 14-Feb-2025) is not yet 100000 days old.
            AppDriver.logIn(d, "ayesha@example.com", "secret123");
            AppDriver.tab(d, "Orders");
            // No prompt: the order is younger than the 100000-day delay.
            assertNull(AppDriver.fragment(d, RateReviewFragment.class));
            // "paid_fullfilled" asks for a paid order; #1001's status is FULFILLED.
            Constants.app_json.put("order_reviews_delay", "3").put("order_reviews_settings", "paid_fullfilled");
            // Each pull reloads the orders, which is when the test expects the review rule to be
            // checked again.
            OrdersH1Test.pull(orders(d));
            assertNull(AppDriver.fragment(d, RateReviewFragment.class));
            Constants.app_json.put("order_reviews_settings", "fullfilled");
            OrdersH1Test.pull(orders(d));
            // With "fullfilled" and a three-day delay, #1001 qualifies and the prompt opens
            // without a tap.
            RateReviewFragment review = AppDriver.fragment(d, RateReviewFragment.class);
            assertTrue(AppDriver.texts(review.getView()).contains("How was your order #1001 of 14-Feb-2025?"));
        } finally {
            Constants.app_json.put("order_reviews_mandatory", "No").put("order_reviews_delay", "3").put("order_reviews_settings", "fullfilled");
        }
    }

    @Test
    public void detailAndReviewOutlastARotation() throws Exception {
        DashboardActivity d = AppDriver.start();
        AppDriver.logIn(d, "ayesha@example.com", "secret123");
        AppDriver.tab(d, "Orders");
        AppDriver.tapText(orders(d), "Order #1001");
        // rotate() returns the recreated activity; d is reassigned so later lookups use it.
        d = AppDriver.rotate();
        assertTrue(AppDriver.texts(AppDriver.fragment(d, OrderDetailFragment.class).getView()).contains("Order #1001"));
        // Back to the list, where the Rate button is tapped in the new activity.
        d.getSupportFragmentManager().popBackStackImmediate();
        tapInRow(d, "#1001", "Rate");
        d = AppDriver.rotate();
        assertTrue(AppDriver.texts(AppDriver.fragment(d, RateReviewFragment.class).getView()).contains("How was your order #1001 of 14-Feb-2025?"));
    }
}
