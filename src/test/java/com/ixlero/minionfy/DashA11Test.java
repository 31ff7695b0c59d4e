/*
 * Drives the dashboard under Robolectric through one cart's life and checks the reminder alarm and
 * notification that follow it. Adding a product and raising it to two units leaves exactly one
 * alarm, due about an hour later. Firing that alarm posts a notification whose tap target is the
 * splash screen. Stepping the cart back to empty, with the delete confirmed, leaves no alarm. The
 * alarm shadow and the notification manager are taken from the started activity, so they show what
 * the app itself scheduled and posted.
 */
package com.ixlero.minionfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.minionfy.ui.splash.SplashActivity;
import com.ixlero.ownsdk.UI.Dashboard.Home.HomeFragment;
import com.ixlero.ownsdk.UI.Dashboard.Home.Products.ProductFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** A11: the abandoned-cart reminder: scheduled when the cart gets items, shown when it fires, cancelled when the cart empties. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DashA11Test {
    @Test
    public void reminderIsScheduledShownAndCancelled() {
        DashboardActivity dashboard = AppDriver.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked before any cart action, so the later count of one comes from the cart change and
        // not from start-up.
        assertEquals(0, alarms.getScheduledAlarms().size());

        AppDriver.tapText(AppDriver.fragment(dashboard, HomeFragment.class).getView(), "Accessories");
        // The tote's cell is found once and reused; every later tap goes to a button inside this
        // same cell.
        View tote = DashA4Test.cell(AppDriver.fragment(dashboard, ProductFragment.class).getView(), "Canvas Tote Bag");
        AppDriver.tap(tote.findViewById(com.ixlero.ownsdk.R.id.addToCartTv));
        AppDriver.tap(tote.findViewById(com.ixlero.ownsdk.R.id.plusTv));
        // Two cart changes (add, then plus) still leave one alarm, so a change replaces the
        // pending reminder instead of adding another.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Integer division floors to whole minutes: a trigger 59 min 40 s away gives 59, and the
        // 58 to 60 window absorbs the time the taps took.
        long minutes = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60_000;
        assertTrue("in " + minutes + " min", minutes >= 58 && minutes <= 60);

        alarms.fireAlarm(alarm);
        // settle lets the alarm's work post the notification before the notifications are read.
        AppDriver.settle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your cart is waiting", shadowOf(shown).getContentTitle().toString());
        assertEquals("You have 2 item(s) in your cart. Complete your order now.", shadowOf(shown).getContentText().toString());
        // The pending intent's saved intent is inspected rather than launched, which is enough to
        // check the tap target.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        // Adding again schedules a new reminder; emptying the cart cancels it.
        AppDriver.tap(tote.findViewById(com.ixlero.ownsdk.R.id.minusTv));
        // One minus leaves one unit, and one alarm is still pending.
        assertEquals(1, alarms.getScheduledAlarms().size());
        AppDriver.tap(tote.findViewById(com.ixlero.ownsdk.R.id.minusTv));
        // The last unit's minus opens a confirm; only after YES removes the line should no alarm
        // remain.
        AppDriver.tapText(AppDriver.latestDialog().getWindow().getDecorView(), "YES");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
