package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The coupon rules under G2: an empty code, the store's own app coupon (checked in the app), a fixed code with a minimum. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutCouponRulesTest {
    @Test
    public void emptyAppAndFixedCodes() {
        DashboardActivity d = AppDriver.start();
        CheckoutFragment checkout = CheckoutDriver.open(d);
        View bill = checkout.checkoutBinding.billingRv;

        AppDriver.tap(checkout.checkoutBinding.applyCodeTv);
        assertEquals(Arrays.asList("Error", "Please Enter Discount Coupon"), CheckoutDriver.message());

        // The settings' app coupon APP5 (5% of the order) is checked by the app, not sent to the Storefront cart.
        checkout.checkoutBinding.discountCodeEt.setText("app5");
        AppDriver.tap(checkout.checkoutBinding.applyCodeTv);
        CheckoutDriver.answered(checkout);
        assertEquals(Arrays.asList("Coupon", "The coupon app5 was applied successfully!"), CheckoutDriver.message());
        assertEquals(Arrays.asList("Subtotal", "Rs. 1800.00", "Discount (App Five)", "- Rs. 90.00", "Delivery", "Rs. 250.00",
                "Total", "Rs. 1960.00"), AppDriver.texts(bill));
        assertEquals(Arrays.asList("note: null"), CheckoutDriver.storeCart());

        // FLAT200 takes Rs.200 off an order of at least 1000 and replaces the earlier coupon.
        checkout.checkoutBinding.discountCodeEt.setText("FLAT200");
        AppDriver.tap(checkout.checkoutBinding.applyCodeTv);
        CheckoutDriver.answered(checkout);
        assertEquals(Arrays.asList("Coupon", "The coupon FLAT200 was applied successfully!"), CheckoutDriver.message());
        assertEquals(Arrays.asList("Subtotal", "Rs. 1800.00", "Discount (Rs.200 off orders of 1000)", "- Rs. 200.00",
                "Delivery", "Rs. 250.00", "Total", "Rs. 1850.00"), AppDriver.texts(bill));
    }
}
