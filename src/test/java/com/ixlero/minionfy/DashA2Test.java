/*
 * Follows one dashboard session across the tabs, using pager indexes 0 for Home, 1 for Orders and
 * 2 for Cart. It checks the pager index after each tab tap, the empty-cart text and the hidden
 * badge, and the badge count after a product is added. It then checks that a re-tap of Home clears
 * its product page and that the Orders page's cart icon moves to the Cart tab, where the added
 * item is listed.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.CartFragment;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A2: tab taps, a tab re-tap, the BackAllScreens event (the Orders page's cart icon) and the cart badge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DashA2Test {
    @Test
    public void tabsFollowTapsAndEventsAndTheBadgeCountsTheCart() {
        DashboardActivity dashboard = AppDriver.start();
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        TextView badge = dashboard.findViewById(R.id.cartDashQuantity);
        AppDriver.tab(dashboard, "Cart");
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppDriver.texts(AppDriver.fragment(dashboard, CartFragment.class).getView()).contains("Your cart is empty"));
        // With an empty cart the badge is GONE, not merely blank.
        assertEquals(android.view.View.GONE, badge.getVisibility());

        AppDriver.addFromProductPage(dashboard, "Aviator Sunglasses");
        // After the product page flow the pager is on Home, and the badge shows the single unit.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1", badge.getText().toString());
        // Tapping the shown tab again takes it back to its first screen.
        AppDriver.tab(dashboard, "Home");
        assertNull(AppDriver.fragment(dashboard, ProductPageTwoFragment.class));

        AppDriver.tab(dashboard, "Orders");
        assertEquals(1, pager.getCurrentItem());
        // No tab is tapped here, so the move to index 2 can only come from the icon's event.
        AppDriver.tap(AppDriver.fragment(dashboard, OrderFragment.class).getView().findViewById(com.ixlero.ownsdk.R.id.cartIconIv));
        assertEquals(2, pager.getCurrentItem());
        // The Cart page now lists the item added earlier in this test.
        assertTrue(AppDriver.texts(AppDriver.fragment(dashboard, CartFragment.class).getView()).contains("Aviator Sunglasses"));
    }
}
