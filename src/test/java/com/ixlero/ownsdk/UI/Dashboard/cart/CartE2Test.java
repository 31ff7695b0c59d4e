/*
 * Robolectric tests of the Cart tab's quantity controls. Each edit is made by tapping a row's +, -
 * or Remove, or Clear All, and is confirmed in the app's dialog where one appears. The result is
 * checked both in AppDriver.storeCartLines and in the cart view's texts. row finds a line by its
 * product text, and answerDialog checks the latest dialog's title before tapping its button.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.shopify.buy3.store.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** E2: plus, minus, delete and clear all change the Storefront cart and the Cart tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartE2Test {

    @Before
    public void freshShop() throws Exception {
        AppDriver.newProcess();
    }

    /** The cart row showing this product. */
    static View row(View cart, String product) {
        // Scans the list's current children and returns the first one that contains the product
        // text; a product that is not listed fails the test with the cart's texts rather than
        // returning null.
        ViewGroup list = cart.findViewById(R.id.cartRv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), product) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(product + " not listed in " + AppDriver.texts(cart));
    }

    static void answerDialog(String title, String button) {
        View dialog = AppDriver.latestDialog().getWindow().getDecorView();
        // Checking the title first makes a wrong or missing dialog fail here, instead of tapping a
        // same-named button in some other dialog.
        assertTrue(AppDriver.texts(dialog).toString(), AppDriver.latestDialog().isShowing() && AppDriver.texts(dialog).contains(title));
        AppDriver.tapText(dialog, button);
    }

    @Test
    public void plusMinusDeleteAndClearAllChangeTheStorefrontCart() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        AppDriver.addFromProductPage(dashboard, "Aviator Sunglasses");
        View cart = CartE1Test.cartView(dashboard);

        // Worked numbers: the tee goes to 2 x 1,800 = 3,600, and with the 3,200 sunglasses the
        // subtotal becomes 6,800 over 3 items.
        AppDriver.tapText(row(cart, "Classic Cotton Tee"), "+");
        assertTrue(AppDriver.storeCartLines().contains("S / Black of Classic Cotton Tee x 2"));
        assertTrue(AppDriver.texts(row(cart, "Classic Cotton Tee")).containsAll(List.of("2", "Rs. 3,600.00")));
        assertTrue(AppDriver.texts(cart).containsAll(List.of("Subtotal (3 items)", "Rs. 6,800.00")));

        // One tap of - from 2 only lowers the count; no dialog is answered here, unlike on the
        // last unit.
        AppDriver.tapText(row(cart, "Classic Cotton Tee"), "-");
        assertTrue(AppDriver.storeCartLines().contains("S / Black of Classic Cotton Tee x 1"));
        assertTrue(AppDriver.texts(cart).contains("Subtotal (2 items)"));

        // Remove asks first; YES leaves only the tee line in the store cart and takes the
        // sunglasses off screen.
        AppDriver.tapText(row(cart, "Aviator Sunglasses"), "Remove");
        answerDialog("Delete Product", "YES");
        assertEquals(List.of("S / Black of Classic Cotton Tee x 1"), AppDriver.storeCartLines());
        assertTrue(!AppDriver.texts(cart).contains("Aviator Sunglasses"));

        // After Clear All the empty state replaces the list and the Checkout button is no longer
        // shown.
        AppDriver.tapText(cart, "Clear All");
        answerDialog("Clear Cart", "YES");
        assertEquals(List.of(), AppDriver.storeCartLines());
        List<String> shown = AppDriver.texts(cart);
        assertTrue(shown.toString(), shown.contains("Your cart is empty") && !shown.contains("Checkout"));
    }

    @Test
    public void plusStopsAtTheStockAndMinusOnTheLastUnitAsksFirst() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        View cart = CartE1Test.cartView(dashboard);

        // With stock 1 and one tee already in the cart, + must be refused with the
        // maximum-quantity dialog, and the count stays 1.
        Store.get().setVariantField(CartE1Test.TEE_S_BLACK, "quantityAvailable", 1);
        AppDriver.tapText(row(cart, "Classic Cotton Tee"), "+");
        answerDialog("Maximum quantity reached", "OK");
        assertTrue(AppDriver.texts(cart).contains("Subtotal (1 items)"));

        // On the last unit, - asks to delete the line; NO keeps it both in the store cart and on
        // screen.
        AppDriver.tapText(row(cart, "Classic Cotton Tee"), "-");
        answerDialog("Delete Product", "NO");
        assertEquals(List.of("S / Black of Classic Cotton Tee x 1"), AppDriver.storeCartLines());
        assertTrue(AppDriver.texts(cart).contains("Classic Cotton Tee"));
    }
}
