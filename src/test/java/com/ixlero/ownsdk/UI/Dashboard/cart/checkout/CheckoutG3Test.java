/*
 * Checks the delivery schedule on checkout against a server time that the test fixes through
 * CheckoutDriver.serverTimeToday. Three day cells show Today, Tomorrow and a weekday, each with
 * its date, and the slot list follows the chosen day. Moving the clock past the start of today's
 * only slot makes placing the order fail and relabels today as Unavailable; choosing tomorrow's
 * Evening slot then places the order. The order is fetched from the portal by checkout id, and its
 * time_slot_ note attributes must hold the slot's start and end.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixlero.minionfy.AppDriver;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.Utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * G3: delivery days and slots from the store's delivery-slot metaobject, named and cut by the server's time;
 * a slot that has begun by the time the order is placed is refused, and the chosen slot reaches the order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutG3Test {
    /**
     * serverTimeToday(null, 0) runs after every test, so a time fixed by a test is not left in
     * place for later ones.
     */
    @After
    public void realClock() {
        CheckoutDriver.serverTimeToday(null, 0);
    }

    /**
     * Formats the device date moved by the given number of days in English, so expected labels
     * match whatever day the test runs; plus 0 is today.
     */
    private static String day(int plus, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plus);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void daysAndSlotsFollowTheServerTime() throws Exception {
        // The time is fixed before the app starts, so the first load of days and slots already
        // sees 10:00.
        CheckoutDriver.serverTimeToday(10, 0);
        DashboardActivity d = AppDriver.start();
        CheckoutFragment checkout = CheckoutDriver.open(d);
        View days = checkout.checkoutBinding.scheduleDeliveryRv;
        View slots = checkout.checkoutBinding.deliverySlotsRv;
        assertEquals(Arrays.asList("Today", day(0, "MMM dd"), "Tomorrow", day(1, "MMM dd"), day(2, "EEEE"), day(2, "MMM dd")),
                AppDriver.texts(days));
        // At 10:00 today offers only the Evening slot.
        assertEquals(Arrays.asList("Evening", "17:00 - 21:00"), AppDriver.texts(slots));
        AppDriver.tapText(days, day(2, "EEEE"));
        // The day after tomorrow offers a single Any time slot.
        assertEquals(Arrays.asList("Any time"), AppDriver.texts(slots));
        AppDriver.tapText(days, "Today");

        // By 17:30 today's only slot has begun: the order is refused and today is no longer offered.
        CheckoutDriver.serverTimeToday(17, 30);
        AppDriver.tap(checkout.checkoutBinding.StaticplaceOrderBtn);
        CheckoutDriver.answered(checkout);
        assertEquals(Arrays.asList("Slot Unavailable", "No delivery slots left for this day"), CheckoutDriver.message());
        // Only today's label changes; its date stays under it.
        assertEquals(Arrays.asList("Unavailable", day(0, "MMM dd"), "Tomorrow", day(1, "MMM dd"), day(2, "EEEE"), day(2, "MMM dd")),
                AppDriver.texts(days));

        AppDriver.tapText(days, "Tomorrow");
        // Tomorrow is not cut by the clock, so both its Morning and Evening slots show.
        assertEquals(Arrays.asList("Morning", "10:00 - 13:00", "Evening", "17:00 - 21:00"), AppDriver.texts(slots));
        AppDriver.tapText(slots, "Evening");
        AppDriver.tap(checkout.checkoutBinding.StaticplaceOrderBtn);
        CheckoutDriver.answered(checkout);
        assertEquals(Arrays.asList("Success", "Your order has been placed successfully"), CheckoutDriver.message());

        // The checkout id is guestOrder's original id with every non-digit character removed by
        // replaceAll.
        JSONObject order = CheckoutDriver.rest("portal/orders/checkout?api_key=" + RestApiClient.payment_api_key
                + "&checkout_id=" + Constants.guestOrder.getOriginal_id().replaceAll("\\D", "")).getJSONObject("data");
        JSONArray notes = order.getJSONArray("note_attributes");
        StringBuilder slot = new StringBuilder();
        // Collects, in array order, the value of each note attribute whose name starts with
        // time_slot_, each followed by a semicolon.
        for (int i = 0; i < notes.length(); i++) {
            if (notes.getJSONObject(i).getString("name").startsWith("time_slot_")) {
                slot.append(notes.getJSONObject(i).getString("value")).append(";");
            }
        }
        // Example: for tomorrow's Evening slot the string is tomorrow's date with 17:00:00 and
        // then with 21:00:00, each ending in a semicolon.
        assertEquals(day(1, "yyyy-MM-dd") + " 17:00:00;" + day(1, "yyyy-MM-dd") + " 21:00:00;", slot.toString());
    }
}
