/*
 * Checks how the bill in billingRv follows checkout choices. Choosing the Express shipping rate
 * raises delivery, a valid coupon adds a discount row, and a coupon the server refuses or does not
 * know leaves the total without discount. After each coupon the Storefront cart is also read
 * through CheckoutDriver.storeCart. Finally an order note is typed and must arrive as the cart's
 * first entry. All steps run in one test and build on each other, since every total after the rate
 * change includes Express delivery.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** G2: a shipping rate changes the total; a coupon applied to the Storefront cart, expired and unknown ones refused; the order note. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutG2Test {
    /**
     * Shared by the test and applyCode, so it must be set before applyCode is called.
     */
    private CheckoutFragment checkout;

    /**
     * Types the code, taps apply and calls CheckoutDriver.answered, so the caller can read the
     * message dialog and the bill straight after.
     */
    private void applyCode(String code) {
        checkout.checkoutBinding.discountCodeEt.setText(code);
        AppDriver.tap(checkout.checkoutBinding.applyCodeTv);
        CheckoutDriver.answered(checkout);
    }

    @Test
    public void shippingRateCouponsAndNote() {
        DashboardActivity d = AppDriver.start();
        checkout = CheckoutDriver.open(d);
        View bill = checkout.checkoutBinding.billingRv;
        assertEquals(Arrays.asList("Subtotal", "Rs. 1800.00", "Delivery", "Rs. 250.00", "Total", "Rs. 2050.00"), AppDriver.texts(bill));

        AppDriver.tapText(checkout.checkoutBinding.shippingRatesRv, "Express");
        // Worked numbers: 1800 subtotal plus 500 Express delivery gives 2300, up from 1800 + 250 =
        // 2050.
        assertEquals(Arrays.asList("Subtotal", "Rs. 1800.00", "Delivery", "Rs. 500.00", "Total", "Rs. 2300.00"), AppDriver.texts(bill));

        applyCode("SAVE10");
        assertEquals(Arrays.asList("Coupon", "The coupon SAVE10 was applied successfully!"), CheckoutDriver.message());
        // 10% of 1800 is 180, so the total is 1800 - 180 + 500 = 2120; the discount pair sits
        // between subtotal and delivery.
        assertEquals(Arrays.asList("Subtotal", "Rs. 1800.00", "Discount (10% off everything)", "- Rs. 180.00",
                "Delivery", "Rs. 500.00", "Total", "Rs. 2120.00"), AppDriver.texts(bill));
        assertTrue(CheckoutDriver.storeCart().contains("SAVE10 applicable"));

        applyCode("WINTER2023");
        assertEquals(Arrays.asList("Error", "This coupon is not applicable"), CheckoutDriver.message());
        // The refused coupon also drops the SAVE10 discount: the bill is back to six entries and
        // 2300.
        assertEquals(Arrays.asList("Subtotal", "Rs. 1800.00", "Delivery", "Rs. 500.00", "Total", "Rs. 2300.00"), AppDriver.texts(bill));
        assertTrue(CheckoutDriver.storeCart().contains("WINTER2023 not applicable"));

        applyCode("NOSUCHCODE");
        assertEquals(Arrays.asList("Error", "This coupon is not applicable"), CheckoutDriver.message());
        // Index 5 is the total amount in the six-entry bill.
        assertEquals("Rs. 2300.00", AppDriver.texts(bill).get(5));

        AppDriver.tapText(checkout.getView(), "Add a note to your order");
        // The note field is found by its hint text, read from orderNoteText, after the add-a-note
        // link has been tapped.
        AppDriver.type(checkout.getView(), checkout.checkoutBinding.orderNoteText.getHint().toString(), "Leave it at the gate");
        AppDriver.settle();
        // The note comes back as entry 0 of the store cart, prefixed with "note: ".
        assertEquals("note: Leave it at the gate", CheckoutDriver.storeCart().get(0));
    }
}
