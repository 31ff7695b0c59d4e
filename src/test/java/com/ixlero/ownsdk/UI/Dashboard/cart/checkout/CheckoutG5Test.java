/*
 * Walks a known loyalty member through checkout. The number brings up a one-time-code dialog; a
 * wrong code keeps it open with no rewards shown. The right code, read from StandInServer for that
 * number, closes it and fills the rewards list. Redeeming is then refused above the subtotal and
 * above the member's redeemable balance, and a valid amount turns into a discount row on the bill
 * and a LOYAL code on the Storefront cart.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** G5: a loyalty member is found, proves the number with the one-time code, sees the rewards and redeems points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutG5Test {
    private static final String MEMBER = "03001234567";

    /**
     * Shared with refused, so it is set before that helper runs.
     */
    private CheckoutFragment checkout;

    /**
     * Enters the points, taps apply, waits for the message dialog and returns its title and text;
     * used only for amounts the test expects to be refused.
     */
    private List<String> refused(String points) {
        checkout.checkoutBinding.redeemNumberEt.setText(points);
        AppDriver.tap(checkout.checkoutBinding.redeemApplyTv);
        AppDriver.waitUntil(() -> CheckoutDriver.messageDialog() != null);
        return CheckoutDriver.message();
    }

    @Test
    public void memberCodeRewardsAndRedeem() {
        DashboardActivity d = AppDriver.start();
        checkout = CheckoutDriver.open(d);
        assertTrue(AppDriver.texts(checkout.getView()).contains("Enter your phone number to earn and redeem rewards"));

        checkout.checkoutBinding.loyaltyNumberEt.setText(MEMBER);
        AppDriver.tap(checkout.checkoutBinding.applyLoyaltyTv);
        CheckoutDriver.answered(checkout);
        // The code dialog is found as the open dialog holding textFieldOTPEt.
        Dialog otp = CheckoutDriver.dialogWith(R.id.textFieldOTPEt);
        assertNotNull("one-time code dialog", otp);
        // Polls until a code exists for the number, so the test never fixes the code itself.
        AppDriver.waitUntil(() -> StandInServer.otp(MEMBER) != null);
        String code = StandInServer.otp(MEMBER);

        // A wrong code leaves the dialog open and shows no rewards.
        ((TextView) otp.findViewById(R.id.textFieldOTPEt)).setText(code.equals("0000") ? "1111" : "0000");
        AppDriver.tap(otp.findViewById(R.id.submitNextTv));
        CheckoutDriver.answered(checkout);
        assertTrue(otp.isShowing());
        assertEquals(View.GONE, checkout.checkoutBinding.loyaltyInfoLayout.getVisibility());

        ((TextView) otp.findViewById(R.id.textFieldOTPEt)).setText(code);
        AppDriver.tap(otp.findViewById(R.id.submitNextTv));
        // Waits for the rewards list to fill, because it loads after the right code is accepted.
        AppDriver.waitUntil(() -> checkout.checkoutBinding.loyaltyInfoListRv.getChildCount() > 0);
        assertTrue(!otp.isShowing());
        assertEquals(Arrays.asList("Name", "Ayesha Khan", "Lifetime amount spent", "12500.00", "Loyalty tier", "Gold",
                "Redeemable amount", "Rs.500"), AppDriver.texts(checkout.checkoutBinding.loyaltyInfoListRv));

        // 3000 is above the 1800 subtotal, so the subtotal rule refuses it.
        assertEquals(Arrays.asList("Error", "The value must be less than the subtotal"), refused("3000"));
        // 600 is under the subtotal but above the 500 redeemable, so the range message names 1 to
        // 500.
        assertEquals(Arrays.asList("Error", "You can redeem from 1 to 500 points"), refused("600"));

        // The redeemed points come back as a discount code that the Storefront cart and the bill take.
        checkout.checkoutBinding.redeemNumberEt.setText("300");
        AppDriver.tap(checkout.checkoutBinding.redeemApplyTv);
        // Eight entries means the discount pair has been added to the six-entry bill.
        AppDriver.waitUntil(() -> AppDriver.texts(checkout.checkoutBinding.billingRv).size() == 8);
        // Worked total: 1800 - 300 + 250 = 1750, with standard delivery since no rate was changed.
        assertEquals(Arrays.asList("Subtotal", "Rs. 1800.00", "Discount (Loyalty reward Rs.300)", "- Rs. 300.00",
                "Delivery", "Rs. 250.00", "Total", "Rs. 1750.00"), AppDriver.texts(checkout.checkoutBinding.billingRv));
        List<String> cart = CheckoutDriver.storeCart();
        // Entry 1 of the store cart must be the code made from the points, starting with LOYAL and
        // reported applicable.
        assertTrue(cart.toString(), cart.get(1).startsWith("LOYAL") && cart.get(1).endsWith(" applicable"));
    }
}
