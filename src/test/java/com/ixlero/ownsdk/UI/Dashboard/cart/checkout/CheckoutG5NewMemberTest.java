/*
 * Enters a phone number the loyalty service does not know and checks that checkout opens the
 * new-member form. The form refuses to submit without a date of birth; the date is then filled
 * through the platform date picker and the number is registered. Success is checked both by the
 * text in noRedeemTextTv and by the loyalty member lookup, where returnvalue must be 0.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** G5: a number the loyalty programme does not know gets the new-member form (gender, date of birth). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutG5NewMemberTest {
    @Test
    public void newMemberForm() throws Exception {
        DashboardActivity d = AppDriver.start();
        CheckoutFragment checkout = CheckoutDriver.open(d);
        // The number is typed with a space; the lookup at the end uses the same digits without it.
        checkout.checkoutBinding.loyaltyNumberEt.setText("0321 5550000");
        AppDriver.tap(checkout.checkoutBinding.applyLoyaltyTv);
        CheckoutDriver.answered(checkout);
        // The form is found as the open dialog holding textFieldDOBEt.
        Dialog form = CheckoutDriver.dialogWith(R.id.textFieldDOBEt);
        assertNotNull("new member form", form);

        AppDriver.tap(form.findViewById(R.id.submitNextTv));
        // Submitting with gender unset and no date gives the date-of-birth error first.
        assertEquals(Arrays.asList("Error", "Please enter date of birth"), CheckoutDriver.message());

        AppDriver.tap(form.findViewById(R.id.female));
        AppDriver.tap(form.findViewById(R.id.textFieldDOBEt));
        // Tapping the date field opens a DatePickerDialog, taken as the latest dialog Robolectric
        // recorded.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month index 4 is shown as 05 in the field.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // The field holds the picked date as year-month-day with a two-digit month and day.
        assertEquals("1990-05-12", ((TextView) form.findViewById(R.id.textFieldDOBEt)).getText().toString());

        AppDriver.tap(form.findViewById(R.id.submitNextTv));
        // The form closes after a successful submit, and the test waits for that before reading
        // the result text.
        AppDriver.waitUntil(() -> !form.isShowing());
        assertEquals("You have been successfully registered for our loyalty program! Earn rewards with every order you place",
                checkout.checkoutBinding.noRedeemTextTv.getText().toString());
        assertEquals(0, CheckoutDriver.loyaltyMember("03215550000").getInt("returnvalue"));
    }
}
