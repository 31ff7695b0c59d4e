package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ProductPageTwoFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;
import com.shopify.buy3.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A10: the settings' promotional pop-up, call for price (the dialer), and the "Cart Updated" toast after an add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DashA10Test {
    @Test
    public void popUpCallForPriceAndCartUpdatedToast() throws Exception {
        DashboardActivity dashboard = AppDriver.start();
        // The pop-up shows after its delay (3 s); its image opens its link, the tag "sale".
        AppDriver.settle();
        Dialog popup = AppDriver.latestDialog();
        View image = popup.findViewById(com.ixlero.ownsdk.R.id.popUpImageIv);
        assertTrue(popup.isShowing());
        AppDriver.tap(image);
        List<String> sale = AppDriver.texts(AppDriver.fragment(dashboard, ProductFragment.class).getView());
        assertEquals("Sale", sale.get(0));
        assertTrue(sale.toString(), sale.containsAll(List.of("Knitted Wool Sweater", "Canvas Tote Bag")));

        AppDriver.tab(dashboard, "Home");
        AppDriver.tapText(AppDriver.fragment(dashboard, HomeFragment.class).getView(), "Minimal Steel Watch");
        AppDriver.tap(button(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView(), "Call for price"));
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+924211112222", dial.getDataString());

        AppDriver.tab(dashboard, "Home");
        AppDriver.tapText(AppDriver.fragment(dashboard, HomeFragment.class).getView(), "Aviator Sunglasses");
        AppDriver.findText(AppDriver.fragment(dashboard, ProductPageTwoFragment.class).getView(), "Add to cart").performClick();
        boolean toast = false;
        for (int i = 0; i < 15 && !toast; i++) {
            Store.EXECUTOR.submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            toast = AppDriver.texts(AppDriver.topWindow(dashboard)).contains("Cart Updated");
        }
        assertTrue(toast);
        AppDriver.settle();
        assertTrue(!AppDriver.texts(AppDriver.topWindow(dashboard)).contains("Cart Updated"));
    }

    /** The shown, clickable text view with this text (the page also shows it as a label). */
    static TextView button(View root, String text) {
        if (root instanceof TextView && root.isClickable() && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
