/*
 * Drives the dashboard's web checkout dialog from start to finish. A posted WebCheckout event
 * opens the dialog, and its web view loads the posted address. The close button steps back while
 * the page has history. A finished thank-you page closes the dialog and reports the cart id back
 * on the global bus. The test object subscribes to that bus and records the ids it gets, and the
 * shadow below makes every web view report a complete load.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A9: the dashboard's web checkout dialog: it loads the checkout, steps back in its history, and closes on the thank-you page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashA9Test.LoadedWebView.class)
public class DashA9Test {
    /** A web view whose pages always count as fully loaded. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        /**
         * Any read of the page progress returns 100, so code that waits for a full load sees one
         * without real network traffic.
         */
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    /**
     * Checkout ids received from the bus, appended by getMessage while the test is registered.
     */
    final List<String> finished = new ArrayList<>();

    @Subscribe
    public void getMessage(Event.WebCheckout event) {
        // Only events keyed "dashboard" are kept; the final assertion expects exactly one id, so
        // the event the test itself posts is not among them.
        if (event.getKey().equals("dashboard")) finished.add(event.getCheckoutId());
    }

    @Test
    public void checkoutDialogClosesOnTheThankYouPage() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.settle();
        // Closed first so that latestDialog() later returns the checkout dialog rather than this
        // one.
        AppDriver.latestDialog().dismiss(); // the promotional pop-up
        // Registered after the start and just before the post, so getMessage sees only the events
        // of this checkout.
        GlobalBus.getBus().register(this);
        String url = "https://demo-shop.myshopify.com/cart/c/c1-abc?key=k1";
        GlobalBus.getBus().post(new Event.WebCheckout(url, "gid://shopify/Cart/c1-abc?key=k1", "info"));
        AppDriver.settle();
        Dialog dialog = AppDriver.latestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Shipping & Payment"));
        WebView web = dialog.findViewById(com.ixlero.ownsdk.R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The close button first goes back a page in the checkout.
        shadowOf(web).setCanGoBack(true);
        AppDriver.tap(dialog.findViewById(com.ixlero.ownsdk.R.id.exit_dialog_btn));
        // With history available the button calls goBack once and leaves the dialog open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());

        // A checkout page other than thank_you keeps the dialog open.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://demo-shop.myshopify.com/checkouts/c1-abc/information");
        assertTrue(dialog.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://demo-shop.myshopify.com/checkouts/c1-abc/thank_you");
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("gid://shopify/Cart/c1-abc?key=k1"), finished);
    }
}
