/*
 * Robolectric tests of the checkout information form, reached from the cart: defaults for a guest
 * and for a signed-in customer, the country picker and how it relabels the address fields, the
 * saved-address dialog, and the order of validation messages. dialog and text read the latest
 * dialog or a TextView by id. refusal taps a button, takes the error message, and closes the
 * dialog with OK, so the next attempt starts with no dialog open.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** F1: the information step's form: prefill for a customer, empty for a guest, country dialog, saved and new addresses, validation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class InformationF1Test {

    @Before
    public void freshShop() throws Exception {
        AppDriver.newProcess();
    }

    static View dialog() {
        // Fails the test when no dialog is showing, instead of returning the view of a closed
        // dialog.
        assertTrue(AppDriver.latestDialog() != null && AppDriver.latestDialog().isShowing());
        return AppDriver.latestDialog().getWindow().getDecorView();
    }

    /** Taps Continue (or the button) and returns the message of the error dialog it shows, closing it. */
    static String refusal(View root, String button) {
        AppDriver.tapText(root, button);
        View dialog = dialog();
        // textView2 holds the message of the app's error dialog; the title is not read.
        String message = ((TextView) dialog.findViewById(R.id.textView2)).getText().toString();
        AppDriver.tapText(dialog, "OK");
        return message;
    }

    /**
     * Also works for the form's edit fields, since EditText extends TextView.
     */
    static String text(View step, int id) {
        return ((TextView) step.findViewById(id)).getText().toString();
    }

    @Test
    public void aGuestStartsEmptyAndEachMissingOrWrongFieldIsNamed() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        View step = AppDriver.checkoutFromCart(dashboard).getView();
        List<String> shown = AppDriver.texts(step);
        assertTrue(shown.toString(), shown.containsAll(List.of("Already have an account?", "Log in", "Pakistan")));
        assertFalse(shown.contains("Saved addresses"));
        for (int id : new int[]{R.id.emailAddressEt, R.id.firstNameEt, R.id.lastNameEt, R.id.contactPhoneEt, R.id.addressEt}) {
            assertEquals("", text(step, id));
        }

        // Validation stops at the first problem, in form order: email present, email format, first
        // name, last name, phone, address, then city. Each step fills one more field so that the
        // next message comes up.
        assertEquals("Please enter email address", refusal(step, "Continue"));
        AppDriver.type(step, "Email", "guest.example.com");
        assertEquals("You have entered an invalid email address", refusal(step, "Continue"));
        AppDriver.type(step, "Email", "guest@example.com");
        assertEquals("Please enter first name", refusal(step, "Continue"));
        AppDriver.type(step, "First name", "Guest");
        assertEquals("Please enter last name", refusal(step, "Continue"));
        AppDriver.type(step, "Last name", "Buyer");
        assertEquals("Please enter phone number", refusal(step, "Continue"));
        AppDriver.type(step, "Phone", "03001112222");
        assertEquals("Please enter address", refusal(step, "Continue"));
        AppDriver.type(step, "Address", "1 Mall Road");
        assertEquals("Please enter City", refusal(step, "Continue"));
    }

    @Test
    public void theCountryDialogChangesTheAddressFields() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        View step = AppDriver.checkoutFromCart(dashboard).getView();
        // Pakistan's default form shows Province, preset to Punjab, and Postal code.
        assertTrue(AppDriver.texts(step).containsAll(List.of("City", "Province", "Punjab", "Postal code")));

        AppDriver.tap(step.findViewById(R.id.countryTv));
        assertTrue(AppDriver.texts(dialog()).containsAll(List.of("Country", "Pakistan", "United Kingdom", "United States")));
        // The country dialog needs both a pick and Next; after that countryTv reads United Kingdom
        // and Province gives way to Postcode.
        AppDriver.tapText(dialog(), "United Kingdom");
        AppDriver.tapText(dialog(), "Next");
        List<String> shown = AppDriver.texts(step);
        assertEquals("United Kingdom", text(step, R.id.countryTv));
        assertTrue(shown.toString(), shown.containsAll(List.of("City", "Postcode")) && !shown.contains("Province"));
    }

    @Test
    public void aCustomerIsPrefilledAndPicksOrCreatesASavedAddress() {
        DashboardActivity dashboard = AppDriver.start();
        AppDriver.logIn(dashboard, "ayesha@example.com", "secret123");
        // Waiting for getLogin to read true puts the signed-in state in place before checkout, so
        // the form is built for a customer rather than a guest.
        AppDriver.waitUntil(() -> UserHelper.getCurrentUser().getLogin().equals("true"));
        AppDriver.addFromProductPage(dashboard, "Classic Cotton Tee");
        View step = AppDriver.checkoutFromCart(dashboard).getView();
        assertEquals("ayesha@example.com", text(step, R.id.emailAddressEt));
        // The customer's email is shown but is not focusable, so it cannot be edited on this step.
        assertFalse(step.findViewById(R.id.emailAddressEt).isFocusable());
        assertEquals(List.of("Ayesha", "Khan", "+923001234567", "22 Canal View", "Block C"), List.of(text(step, R.id.firstNameEt),
                text(step, R.id.lastNameEt), text(step, R.id.contactPhoneEt), text(step, R.id.addressEt), text(step, R.id.addressOptionalEt)));
        assertTrue(AppDriver.texts(step).containsAll(List.of("Lahore", "54000")));

        AppDriver.tap(step.findViewById(R.id.recentAddressEt));
        // Picking the Karachi saved address rewrites the address, city, province and postal fields
        // together.
        AppDriver.tapText(dialog(), "Clifton, 7 Sea View Apartments, Karachi, Pakistan");
        assertEquals("7 Sea View Apartments", text(step, R.id.addressEt));
        assertTrue(AppDriver.texts(step).containsAll(List.of("Karachi", "Sindh", "75600")));

        AppDriver.tap(step.findViewById(R.id.recentAddressEt));
        AppDriver.tapText(dialog(), "Create new address");
        View form = dialog();
        // Create new address opens a second form. Its Done button checks the address and then the
        // area, so city is filled in between without a message of its own.
        assertEquals("Please enter address", refusal(form, "Done"));
        AppDriver.type(form, "Address", "9 Jail Road");
        AppDriver.type(form, "City", "Lahore");
        assertEquals("Please enter area", refusal(form, "Done"));
        AppDriver.type(form, "Area", "Gulberg");
        AppDriver.tapText(form, "Done");
        // Waits until the customer's address list reaches three, meaning the new address was
        // stored, before checking that it fills both addressEt and recentAddressEt.
        AppDriver.waitUntil(() -> UserHelper.getCurrentUser().getAddressDataArrayList().size() == 3);
        assertEquals("9 Jail Road", text(step, R.id.addressEt));
        assertEquals("9 Jail Road", text(step, R.id.recentAddressEt));
    }
}
