package com.ixlero.minionfy.Notification.NotifySetter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules and cancels the abandoned-cart reminder: one alarm whose broadcast (request code 0) goes
 * to NotifyReceiver. The dashboard checks for that broadcast with FLAG_NO_CREATE before scheduling.
 */
public class NotifySetter {

    /** Fires the reminder the given number of minutes from now. */
    public void schedule(Context context, int minutes) {
        PendingIntent reminder = PendingIntent.getBroadcast(context, 0, new Intent(context, NotifyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60_000L, reminder);
    }

    /** Cancels the alarm and its broadcast, so that a later check finds none pending. */
    public void cancelAlarm(Context context) {
        PendingIntent reminder = PendingIntent.getBroadcast(context, 0, new Intent(context, NotifyReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (reminder != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(reminder);
            reminder.cancel();
        }
    }
}
