/*
 * Tests that a choice of options on the product page leads to the matching variant, and that
 * quantity stops at the stock, at the variant limit and at the minimum of 1. Each test starts the
 * app through AppDriver and drives the page with Pdp's helpers: it opens the page from Home or
 * from a web link, picks values in an option pop-up and reads the shown texts. Each check reads
 * the page on top, the quantity field or the newest dialog again after the tap that should have
 * changed it.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** D2: options pick the matching variant with its price and stock; sold-out values and products show so; quantity limits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1800dp")
public class ProductPageD2Test {

    @Test
    public void optionsSelectTheMatchingVariantAndSoldOutValuesCannotBePicked() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Classic Cotton Tee");
        Pdp.choose(dashboard, "Size", "XL");
        assertTrue(Pdp.texts(dashboard).toString(), Pdp.texts(dashboard).containsAll(Arrays.asList("SKU: DT-101-XL-BLACK", "XL", "Black", "Rs. 1,800.00", "Add to cart")));

        // XL / Navy has no stock: its swatch is faded and a tap leaves the choice as it was
        AppDriver.tapText(Pdp.page(dashboard), "Colour");
        // Swatches are found by content description because the colour pop-up shows them as views,
        // not text. The pop-up has to be opened first by tapping the Colour header.
        View navy = Pdp.byDescription(AppDriver.topWindow(dashboard), "Navy");
        // An alpha below 1 marks a value that has no stock for the size now chosen.
        assertTrue(navy.getAlpha() < 1f);
        AppDriver.tap(navy);
        assertTrue(Pdp.texts(dashboard).contains("SKU: DT-101-XL-BLACK"));
        // White is looked up again in the top window, without the header being tapped again after
        // the tap on Navy was ignored.
        AppDriver.tap(Pdp.byDescription(AppDriver.topWindow(dashboard), "White"));
        List<String> shown = Pdp.texts(dashboard);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("SKU: DT-101-XL-WHITE", "XL", "White", "Add to cart")));

        // in size L Navy has stock again
        Pdp.choose(dashboard, "Size", "L");
        AppDriver.tapText(Pdp.page(dashboard), "Colour");
        // An alpha of exactly 1 shows that the fade depends on the chosen size, not on the colour
        // alone.
        assertTrue(Pdp.byDescription(AppDriver.topWindow(dashboard), "Navy").getAlpha() == 1f);
    }

    @Test
    public void quantityStopsAtTheStockTheVariantLimitAndTheMinimum() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Classic Cotton Tee");
        // Plus and minus are looked up once here and tapped again after later option changes.
        View plus = Pdp.page(dashboard).findViewById(R.id.pdp_plus_iv);
        View minus = Pdp.page(dashboard).findViewById(R.id.pdp_minus_iv);
        Pdp.choose(dashboard, "Size", "L");
        Pdp.choose(dashboard, "Colour", "White");

        // L / White: two in stock
        AppDriver.tap(plus);
        // From 1, the first tap reaches 2. The second tap is refused at the stock of two and
        // raises the maximum dialog.
        AppDriver.tap(plus);
        assertEquals("2", quantity(dashboard));
        assertTrue(dialog().contains("Maximum quantity reached"));
        AppDriver.latestDialog().dismiss();
        // From 2, one minus reaches 1. The second minus is refused at the minimum of 1 and raises
        // a dialog that names the product.
        AppDriver.tap(minus);
        AppDriver.tap(minus);
        assertEquals("1", quantity(dashboard));
        assertTrue(dialog().toString(), dialog().containsAll(Arrays.asList("Minimum Quantity Reached", "You can buy minimum 1 Classic Cotton Tee")));
        AppDriver.latestDialog().dismiss();

        // a new choice starts again at 1; S / Black has 15 in stock but a variant limit of 5
        Pdp.choose(dashboard, "Size", "S");
        Pdp.choose(dashboard, "Colour", "Black");
        assertEquals("1", quantity(dashboard));
        // From 1, four taps reach 5. The fifth tap is refused at the variant limit of 5, which is
        // lower than the 15 in stock.
        for (int i = 0; i < 5; i++) AppDriver.tap(plus);
        assertEquals("5", quantity(dashboard));
        assertTrue(dialog().contains("Maximum quantity reached"));
    }

    @Test
    public void aSoldOutProductShowsOutOfStockAndAddsNothing() {
        // A web link with the product's handle opens its page directly, without going through
        // Home.
        DashboardActivity dashboard = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo-shop.myshopify.com/products/wool-beanie")));
        List<String> shown = Pdp.texts(dashboard);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Wool Beanie", "OUT OF STOCK")));
        // Neither the out-of-stock button nor the plus changes anything: the quantity stays at 1
        // and no line reaches the app's cart list or the shop's cart.
        AppDriver.tapText(Pdp.page(dashboard), "OUT OF STOCK");
        AppDriver.tap(Pdp.page(dashboard).findViewById(R.id.pdp_plus_iv));
        assertEquals("1", quantity(dashboard));
        assertEquals(0, Constants.getCartDataArrayList().size());
        assertEquals(0, AppDriver.storeCartLines().size());
    }

    /**
     * Looks up the page on top on every call, so it reads whichever product page is shown at that
     * moment.
     */
    private static String quantity(DashboardActivity dashboard) {
        return ((android.widget.TextView) Pdp.page(dashboard).findViewById(R.id.pdp_qty_tv)).getText().toString();
    }

    /**
     * Reads the newest dialog afresh on each call, so it sees the dialog raised by the last tap.
     */
    private static List<String> dialog() {
        return AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView());
    }
}
