/*
 * Robolectric tests of what the Checkout button leads to. With the shop reachable,
 * checkoutFromCart opens InformationFragment and Constants holds the billing rows. With
 * Store.offline set, the tap shows an Error dialog instead, and the cart stays in place with its
 * line.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.InformationFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.shopify.buy3.store.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** E3: checkout from the Cart tab opens the information step, with the bill the later steps read; not when the shop is unreachable. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartE3Test {
    @Before
    public void freshShop() throws Exception {
        AppDriver.newProcess();
    }

    @Test
    public void checkoutOpensTheInformationStepWithTheBill() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        AppDriver.addFromProductPage(dashboard, "Aviator Sunglasses");

        // checkoutFromCart returns the step fragment, and the step's first text is its heading.
        InformationFragment step = AppDriver.checkoutFromCart(dashboard);
        assertNotNull(step);
        assertEquals("Information", AppDriver.texts(step.getView()).get(0));
        List<String> bill = new ArrayList<>();
        for (BillingData row : Constants.getBillingDataArrayList()) {
            bill.add(row.getBilling_type() + " " + row.getBilling_label());
        }
        // 1,800 + 3,200 gives 5000.00; with delivery Free the net payable equals the subtotal. The
        // labels are plain numbers, without the Rs. formatting shown on screen.
        assertEquals(List.of("subTotal 5000.00", "delivery Free", "netPayable 5000.00"), bill);
    }

    @Test
    public void whenTheShopCannotBeReachedCheckoutStaysOnTheCartWithAnError() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        View cart = CartE1Test.cartView(dashboard);
        // offline is a static field on Store, so the finally block resets it even if the tap
        // throws; otherwise the flag would still be set for later tests in the same run.
        Store.offline = true;
        try {
            AppDriver.tapText(cart, "Checkout");
        } finally {
            Store.offline = false;
        }
        // The dialog raised during the tap is read after the reset; the tee is still listed
        // because no step was opened.
        assertTrue(CartE1Test.dialogTexts().toString(), CartE1Test.dialogTexts().contains("Error"));
        assertNull(AppDriver.fragment(dashboard, InformationFragment.class));
        assertTrue(AppDriver.texts(cart).contains("Classic Cotton Tee"));
    }
}
