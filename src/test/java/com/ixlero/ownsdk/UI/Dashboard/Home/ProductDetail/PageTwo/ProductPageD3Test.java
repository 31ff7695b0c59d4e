/*
 * Tests that add to cart, update and buy now put the chosen variant in the shop's cart, and that
 * the cart badges follow. It also covers a required add-on, which must be picked and then travels
 * with the line, and a call-for-price variant, which dials instead of adding. Each check compares
 * three things: the app's cart list in Constants, the shop's cart lines read through AppDriver,
 * and the counts on the badges. Before each test, Pdp.reset clears the cart and favourite statics
 * and the shop's cart, since an earlier test may have left lines in them.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.Information.InformationFragment;
import com.ixlero.ownsdk.Utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/** D3: add to cart and buy now put the line in the Storefront cart and the badges follow; a required add-on goes with the line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1800dp")
public class ProductPageD3Test {
    @Before
    public void reset() {
        Pdp.reset();
    }

    @Test
    public void addToCartThenBuyNow() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Classic Cotton Tee");
        Pdp.choose(dashboard, "Size", "L");
        Pdp.choose(dashboard, "Colour", "White");
        // One plus tap from 1 makes 2. The new cart line and both badges then show that count.
        AppDriver.tap(Pdp.page(dashboard).findViewById(R.id.pdp_plus_iv));
        AppDriver.tapText(Pdp.page(dashboard), "Add to cart");
        assertEquals(Collections.singletonList("L / White of Classic Cotton Tee x 2"), AppDriver.storeCartLines());
        // The page's own badge and the dashboard's badge both count the cart.
        assertEquals("2", text(Pdp.page(dashboard).findViewById(R.id.cartQuantity)));
        assertEquals("2", text(dashboard.findViewById(com.ixlero.minionfy.R.id.cartDashQuantity)));
        // Once this variant is in the cart, the add button reads UPDATE CART.
        assertTrue(Pdp.texts(dashboard).contains("UPDATE CART"));

        // the line's quantity changes through the same button
        AppDriver.tap(Pdp.page(dashboard).findViewById(R.id.pdp_minus_iv));
        // Update sets the line to the page's quantity, 2 minus 1 = 1, and does not add to it.
        AppDriver.tapText(Pdp.page(dashboard), "UPDATE CART");
        assertEquals(Collections.singletonList("L / White of Classic Cotton Tee x 1"), AppDriver.storeCartLines());
        assertEquals("1", text(dashboard.findViewById(com.ixlero.minionfy.R.id.cartDashQuantity)));

        // the variant limit of 5 counts the product's other lines: 1 in the cart leaves 4 for S / Black
        Pdp.choose(dashboard, "Size", "S");
        Pdp.choose(dashboard, "Colour", "Black");
        // From 1, taps reach 2, 3 and 4. The fourth tap is refused because 4 here plus the 1 of L
        // / White already uses the limit of 5.
        for (int i = 0; i < 4; i++) AppDriver.tap(Pdp.page(dashboard).findViewById(R.id.pdp_plus_iv));
        assertEquals("4", text(Pdp.page(dashboard).findViewById(R.id.pdp_qty_tv)));
        assertTrue(AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView()).contains("Maximum quantity reached"));
        AppDriver.latestDialog().dismiss();

        // buy now adds the other variant, closes the page and goes on to the checkout's first step
        AppDriver.tapText(Pdp.page(dashboard), "Buy now");
        // The new line comes first in the shop's list, and L / White keeps its 1, so the dashboard
        // badge counts 4 + 1 = 5.
        assertEquals(Arrays.asList("S / Black of Classic Cotton Tee x 4", "L / White of Classic Cotton Tee x 1"), AppDriver.storeCartLines());
        assertEquals("5", text(dashboard.findViewById(com.ixlero.minionfy.R.id.cartDashQuantity)));
        assertNull(Pdp.page(dashboard));
        assertTrue(AppDriver.texts(AppDriver.fragment(dashboard, InformationFragment.class).getView()).contains("Contact information"));
    }

    @Test
    public void aRequiredAddOnMustBeChosenAndGoesWithTheLine() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Linen Summer Kurta");
        // Without the required Stitching add-on, the add is refused with a dialog, and the shop's
        // cart stays empty.
        AppDriver.tapText(Pdp.page(dashboard), "Add to cart");
        assertTrue(AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView())
                .contains("You have to select minimum 1 for Stitching to add this product in cart"));
        AppDriver.latestDialog().dismiss();
        assertEquals(0, AppDriver.storeCartLines().size());

        // Picking the Stitched value meets the minimum of one for Stitching.
        AppDriver.tapText(Pdp.page(dashboard), "Stitched");
        AppDriver.tapText(Pdp.page(dashboard), "Add to cart");
        assertEquals(Collections.singletonList("M / Beige of Linen Summer Kurta x 1"), AppDriver.storeCartLines());
        // The app's cart line keeps the chosen add-on as its first custom attribute and its added
        // price as a string.
        CartData line = Constants.getCartDataArrayList().get(0);
        assertEquals("Stitched", line.getCustomAttributesDataArrayList().get(0).getSavedValue());
        assertEquals("800.0", line.getExtraPrice());
    }

    @Test
    public void aBlankOptionalNumberAddOnIsLeftOut() throws Exception {
        DashboardActivity dashboard = AppDriver.start();
        // An optional number add-on with a range of 10 to 30 is appended to the stitching add-ons
        // before the page opens. Left blank, it must not stop the line from being added.
        Constants.addons_fields.getJSONObject("stitching").getJSONArray("addons").put(new JSONObject()
                .put("label", "Sleeve length").put("type", "number").put("attribute", "sleeve_length")
                .put("is_required", "0").put("min", "10").put("max", "30"));
        Pdp.openFromHome(dashboard, "Linen Summer Kurta");
        AppDriver.tapText(Pdp.page(dashboard), "Stitched");
        AppDriver.tapText(Pdp.page(dashboard), "Add to cart");
        assertEquals(Collections.singletonList("M / Beige of Linen Summer Kurta x 1"), AppDriver.storeCartLines());
    }

    @Test
    public void aCallForPriceVariantDialsInsteadOfAdding() {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Minimal Steel Watch");
        // the price and both buttons offer the call
        assertEquals(3, Collections.frequency(Pdp.texts(dashboard), "Call for price"));
        AppDriver.tap(Pdp.page(dashboard).findViewById(R.id.pdp_button_tv)); // the first button: add to cart
        // The dial is read as the next activity the dashboard started, through Robolectric's
        // shadow of the activity.
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+924211112222", dial.getDataString());
        // Dialing puts nothing in the shop's cart.
        assertEquals(0, AppDriver.storeCartLines().size());
    }

    /**
     * Serves the quantity field and both badges, which are all TextViews.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
