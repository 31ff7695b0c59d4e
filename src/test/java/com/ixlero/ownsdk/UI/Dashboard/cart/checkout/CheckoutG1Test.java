/*
 * Drives the checkout screen under Robolectric through AppDriver and CheckoutDriver to check the
 * payment section. It covers the fixed list of methods, a refused card number that leaves nothing
 * behind, and a card that is saved, shown again after leaving and re-entering checkout, and then
 * deleted. Each check reads the visible texts of paymentLinearLayout afresh after a step, so the
 * order of texts in the expected lists matters. The second test repeats the add and delete path
 * for a signed-in customer.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** G1: the payment methods; saved cards added through the card vault page, loaded again and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutG1Test {
    /**
     * AppDriver.newProcess runs before every test, so each test starts from the state that call
     * sets up rather than from what the other test left.
     */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    @Test
    public void paymentMethodsAndSavedCards() throws Exception {
        DashboardActivity d = AppDriver.start();
        CheckoutFragment checkout = CheckoutDriver.open(d);
        View payment = checkout.checkoutBinding.paymentLinearLayout;
        // The expected list is the whole payment section in screen order; with no saved card the
        // last entry is the Credit/Debit Card row.
        assertEquals(Arrays.asList("Payment", "All transactions are secure and encrypted.", "Cash on Delivery",
                "Pay when your order arrives", "Pay online", "Card, wallet or bank transfer on the payment page",
                "Credit/Debit Card"), AppDriver.texts(payment));

        // A number the vault refuses ends on its error page: nothing is saved.
        assertTrue(CheckoutDriver.addCard(checkout, "4111111111111112").contains("/safepay/vault/error"));
        // The refused number leaves the vault's error text in the message dialog, which
        // CheckoutDriver.message returns as title then body.
        assertEquals(Arrays.asList("Error", "There was an error.Please try again"), CheckoutDriver.message());
        // Cards are matched in their masked form, where only the last four digits are shown behind
        // asterisks.
        assertFalse(AppDriver.texts(payment).contains("**** **** **** 1112"));

        // A valid card ends on the success page and the list reloads with it, chosen.
        assertTrue(CheckoutDriver.addCard(checkout, "5555 5555 5555 4444").contains("/safepay/vault/success"));
        List<String> shown = AppDriver.texts(payment);
        // The shown list is passed as the assertion message, so a failure prints what was on
        // screen.
        assertTrue(shown.toString(), shown.contains("**** **** **** 4444"));
        assertTrue(shown.contains("Add new Card"));
        // The first row of paymentRv is taken to be the new card, and its delete icon must be
        // showing.
        assertTrue(checkout.checkoutBinding.paymentRv.getChildAt(0).findViewById(R.id.paymentDeleteIv).isShown());

        // Back to the information step and on again: the saved card loads from the card service.
        AppDriver.tap(checkout.checkoutBinding.backCheckoutIv);
        // continueToCheckout returns a new CheckoutFragment, so checkout and payment are
        // reassigned and the earlier references are not reused.
        checkout = CheckoutDriver.continueToCheckout(d);
        payment = checkout.checkoutBinding.paymentLinearLayout;
        assertTrue(AppDriver.texts(payment).contains("**** **** **** 4444"));

        // Deletion goes through the same first-row delete icon, and the list is read only after
        // CheckoutDriver.answered returns.
        AppDriver.tap(checkout.checkoutBinding.paymentRv.getChildAt(0).findViewById(R.id.paymentDeleteIv));
        CheckoutDriver.answered(checkout);
        assertFalse(AppDriver.texts(payment).contains("**** **** **** 4444"));
        // With the card gone, the plain Credit/Debit Card entry is still offered.
        assertTrue(AppDriver.texts(payment).contains("Credit/Debit Card"));
    }

    @Test
    public void signedInCustomerAddsListsAndDeletesACard() throws Exception {
        DashboardActivity d = AppDriver.start();
        // Same add and delete path, but checkout is opened through openSignedIn with a customer's
        // credentials and a product title.
        CheckoutFragment checkout = CheckoutDriver.openSignedIn(d, "bilal@example.com", "password1", "Classic Cotton Tee");
        assertTrue(CheckoutDriver.addCard(checkout, "5555555555554444").contains("/safepay/vault/success"));
        View payment = checkout.checkoutBinding.paymentLinearLayout;
        assertTrue(AppDriver.texts(payment).toString(), AppDriver.texts(payment).contains("**** **** **** 4444"));
        AppDriver.tap(checkout.checkoutBinding.paymentRv.getChildAt(0).findViewById(R.id.paymentDeleteIv));
        CheckoutDriver.answered(checkout);
        assertFalse(AppDriver.texts(payment).contains("**** **** **** 4444"));
    }
}
