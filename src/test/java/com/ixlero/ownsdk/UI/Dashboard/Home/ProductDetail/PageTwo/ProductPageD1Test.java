package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** D1: the product page opens from a list cell, by id (a notification) and by handle (a web link), with its template blocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1800dp")
public class ProductPageD1Test {

    @Test
    public void aHomeCellOpensThePageWithItsTemplateBlocks() throws Exception {
        DashboardActivity dashboard = AppDriver.start();
        Pdp.openFromHome(dashboard, "Classic Cotton Tee");
        List<String> shown = Pdp.texts(dashboard);
        AppDriver.screenshot(dashboard, "pdp-d1");
        // gallery, title, price (sale and struck-through), SKU, picker with the first variant, size guide,
        // quantity, add to cart, buy now, description, related products
        assertEquals(shown.toString(), Arrays.asList("Classic Cotton Tee", "1 / 3", "Classic Cotton Tee", "Rs. 1,800.00", "Rs. 2,200.00",
                "SKU: DT-101-S-BLACK", "Size", "S", "Colour", "Black", "Size guide", "Quantity", "1", "Add to cart", "Buy now",
                "Description"), shown.subList(0, 16));
        assertTrue(shown.toString(), shown.contains("You may also like"));
    }

    @Test
    public void aNotificationOpensTheProductById() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("campaign_action", "product").putExtra("page_id", "110");
        DashboardActivity dashboard = AppDriver.start(launch);
        List<String> shown = Pdp.texts(dashboard);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Aviator Sunglasses", "Rs. 3,200.00", "Colour", "Gold", "Add to cart")));
    }

    @Test
    public void aWebLinkOpensTheProductByHandle() {
        DashboardActivity dashboard = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo-shop.myshopify.com/products/denim-jacket")));
        List<String> shown = Pdp.texts(dashboard);
        // its sold-out S / Blue sells on: the button offers a pre-order
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Denim Jacket", "Rs. 7,900.00", "Rs. 9,500.00", "Size", "S", "Pre-order")));
    }

    @Test
    public void anUnknownHandleSaysTheProductIsUnavailable() {
        DashboardActivity dashboard = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo-shop.myshopify.com/products/no-such-thing")));
        List<String> dialog = AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("Unavailable", "This product is not available at your location")));
    }
}
