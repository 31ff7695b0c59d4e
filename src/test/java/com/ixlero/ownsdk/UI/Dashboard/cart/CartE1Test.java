/*
 * Robolectric tests of the Cart tab against the in-process Store. Each test adds lines through
 * product pages, then either reads the cart view's texts or changes Store variant fields (price,
 * quantityAvailable, __stockHidden) and taps Checkout. The assertions compare what the cart shows
 * with the store's values. They also check whether InformationFragment was opened, which shows
 * whether checkout got past the stock and price check. The helpers cartView and dialogTexts and
 * the TEE_S_BLACK id are reused by the other cart tests in this package.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.minionfy.ui.splash.SplashActivity;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.InformationFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.shopify.buy3.store.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** E1: the Cart tab lists the stored cart with the Storefront's prices; the stock check shows what changed at the store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartE1Test {
    /**
     * Variant id of the tee's S / Black option, the line that addFromProductPage adds for Classic
     * Cotton Tee according to the assertions; passed to Store.setVariantField to change that
     * variant at the store.
     */
    static final String TEE_S_BLACK = "10101";

    /**
     * Switches to the Cart tab first, so that the CartFragment lookup finds a fragment that has a
     * view.
     */
    static View cartView(DashboardActivity dashboard) {
        AppDriver.tab(dashboard, "Cart");
        return AppDriver.fragment(dashboard, CartFragment.class).getView();
    }

    /**
     * Returns an empty list rather than null when there is no dialog or the latest one is no
     * longer showing, so callers can call contains and toString without a guard.
     */
    static List<String> dialogTexts() {
        return AppDriver.latestDialog() != null && AppDriver.latestDialog().isShowing()
                ? AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView()) : Collections.emptyList();
    }

    /**
     * Runs before each test, so no test starts with the cart or store changes of an earlier one.
     */
    @Before
    public void freshShop() throws Exception {
        AppDriver.newProcess();
    }

    @Test
    public void addedLinesAreListedWithTheStorePrices() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        AppDriver.addFromProductPage(dashboard, "Aviator Sunglasses");

        List<String> shown = AppDriver.texts(cartView(dashboard));
        // Worked total: 1,800 for the tee plus 3,200 for the sunglasses gives the Rs. 5,000.00
        // subtotal over 2 items.
        assertTrue(shown.toString(), shown.containsAll(List.of("Classic Cotton Tee", "S / Black", "Rs. 1,800.00",
                "Aviator Sunglasses", "Gold", "Rs. 3,200.00", "Subtotal (2 items)", "Rs. 5,000.00")));
        // Compared as sets because the order of the store cart's lines is not part of the check.
        assertEquals(Set.of("S / Black of Classic Cotton Tee x 1", "Gold of Aviator Sunglasses x 1"), new HashSet<>(AppDriver.storeCartLines()));
    }

    @Test
    public void theStoredCartIsShownAfterARestartWithTheStorePrice() {
        // The activities are built by hand instead of with AppDriver.start, so the splash's
        // started intent feeds the first dashboard and that dashboard can be torn down before the
        // second start.
        StandInServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ActivityController<DashboardActivity> first = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        AppDriver.settle();
        AppDriver.addFromProductPage(first.get(), "Classic Cotton Tee");
        first.pause().stop().destroy();
        // A new process reads the list back from storage; meanwhile the store lowered the price.
        Constants.cartDataArrayList = null;
        // The store price drops from 1,800 to 1,500 while the stored cart still holds the old
        // line, so the expected Rs. 1,500.00 and the notice prove the tab takes the store's price.
        Store.get().setVariantField(TEE_S_BLACK, "price", 1500);

        DashboardActivity dashboard = AppDriver.start();
        List<String> shown = AppDriver.texts(cartView(dashboard));
        assertTrue(shown.toString(), shown.containsAll(List.of("Classic Cotton Tee", "S / Black", "Rs. 1,500.00",
                "Subtotal (1 items)", "Prices of some products in your cart have changed.")));
    }

    @Test
    public void stockCheckShowsSoldOutAndChangedPricesBeforeCheckout() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        View cart = cartView(dashboard);

        // Zero stock must stop checkout in three visible ways: a Sold Out dialog, the row marked
        // Sold out, and no InformationFragment.
        Store.get().setVariantField(TEE_S_BLACK, "quantityAvailable", 0);
        AppDriver.tapText(cart, "Checkout");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Sold Out"));
        assertTrue(AppDriver.texts(cart).toString(), AppDriver.texts(cart).contains("Sold out"));
        assertNull(AppDriver.fragment(dashboard, InformationFragment.class));
        // The dialog is closed before the next Checkout tap so that dialogTexts reads the new
        // dialog, not this one.
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "OK");

        // Stock is restored and the price raised to 1,650, so the second check hits only the
        // price-change case; the row must show the new price and drop the Sold out mark.
        Store.get().setVariantField(TEE_S_BLACK, "quantityAvailable", 15);
        Store.get().setVariantField(TEE_S_BLACK, "price", 1650);
        AppDriver.tapText(cart, "Checkout");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Price Changed"));
        List<String> shown = AppDriver.texts(cart);
        assertTrue(shown.toString(), shown.contains("Rs. 1,650.00") && !shown.contains("Sold out"));
        assertNull(AppDriver.fragment(dashboard, InformationFragment.class));
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "OK");

        // Once the cart shows the store's prices, checkout goes on.
        AppDriver.tapText(cart, "Checkout");
        // The third Checkout comes with nothing changed since the last check, so it reaches the
        // information step.
        assertTrue(AppDriver.fragment(dashboard, InformationFragment.class) != null);
    }

    @Test
    public void aChangedPriceIsShownWhenALaterLineKeptItsPrice() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Aviator Sunglasses");
        // The kurta is added from its own page with the Stitched option, after the sunglasses
        // line.
        AppDriver.tab(dashboard, "Home");
        AppDriver.tapText(dashboard.getWindow().getDecorView(), "Linen Summer Kurta");
        View kurta = AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView();
        AppDriver.tapText(kurta, "Stitched");
        AppDriver.tapText(kurta, "Add to cart");
        View cart = cartView(dashboard);

        // Only the kurta variant changes, so Price Changed must be reported even though the
        // sunglasses line kept its price.
        Store.get().setVariantField("10301", "price", 4500); // Linen Summer Kurta, M / Beige
        AppDriver.tapText(cart, "Checkout");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Price Changed"));
        assertNull(AppDriver.fragment(dashboard, InformationFragment.class));
    }

    @Test
    public void aLineWhoseStockTheStoreHidesIsListedAndChecksOut() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        // With the variant's stock hidden, the row is still listed at its price and checkout still
        // opens the information step.
        Store.get().setVariantField(TEE_S_BLACK, "__stockHidden", true);
        List<String> shown = AppDriver.texts(cartView(dashboard));
        assertTrue(shown.toString(), shown.containsAll(List.of("Classic Cotton Tee", "S / Black", "Rs. 1,800.00")));
        AppDriver.checkoutFromCart(dashboard);
        assertTrue(AppDriver.fragment(dashboard, InformationFragment.class) != null);
    }
}
