/*
 * Checks placing an order by sliding on the checkout page once its button style is switched to
 * swipe. A drag over 60% of the handle's travel is let go with no order. A drag past the end
 * places the order and empties the cart. slide turns a share of travel into one touch gesture sent
 * to the SlideLayout. The server time is fixed before the app starts, and an @After method resets
 * it after each test.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.views_customs.slidetounlock.SlideLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** G4 by slide: with the "swipe" button style a slide short of the end places nothing; one to the end places the order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutSlideTest {
    @After
    public void realClock() {
        CheckoutDriver.serverTimeToday(null, 0);
    }

    /** Drags the slider's handle from its middle by this share of its travel and lets go. */
    private static void slide(SlideLayout slider, View handle, float share) {
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        // The room between the handle's right edge and the slider's inner right edge. For example,
        // width 400, right padding 16 and handle right 80 give 304, so a share of 0.6 moves the
        // finger 182.4 px.
        float travel = slider.getWidth() - slider.getPaddingRight() - handle.getRight();
        long t = SystemClock.uptimeMillis();
        // One gesture: a down, a move half way, the full move and an up at the last spot, 50 ms
        // apart.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + travel * share / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + travel * share, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + travel * share, y, 0));
        AppDriver.settle();
    }

    @Test
    public void slideToPlaceOrder() throws Exception {
        CheckoutDriver.serverTimeToday(10, 0);
        DashboardActivity d = AppDriver.start();
        // Set after start but before open, so the checkout page reads the swipe style when it
        // opens.
        Constants.app_json.getJSONObject("pages").getJSONObject("checkout").getJSONObject("settings").put("checkout_button_style", "swipe");
        CheckoutFragment checkout = CheckoutDriver.open(d);
        SlideLayout slider = checkout.checkoutBinding.Staticslide2;
        View handle = checkout.checkoutBinding.StaticslideChild;
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.GONE, checkout.checkoutBinding.StaticplaceOrderBtn.getVisibility());

        slide(slider, handle, 0.6f);
        CheckoutDriver.answered(checkout);
        assertEquals(0f, handle.getTranslationX(), 0.01f);
        assertEquals(Arrays.asList(), CheckoutDriver.message());
        assertEquals(1, Constants.getAllProductCount());

        // A share above 1 carries the finger past the end of the travel.
        slide(slider, handle, 1.2f);
        CheckoutDriver.answered(checkout);
        assertEquals(Arrays.asList("Success", "Your order has been placed successfully"), CheckoutDriver.message());
        assertEquals(0, Constants.getAllProductCount());
    }
}
