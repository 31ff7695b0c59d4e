/*
 * Handles the broadcast of the alarm that NotifySetter schedules. It clears that alarm first, then
 * reads the cart's item count from Constants, and posts a reminder only when the count is above
 * zero. The notification always uses the same id on its own channel, and tapping it starts
 * SplashActivity, which goes on to the dashboard.
 */
package com.ixlero.minionfy.Notification.NotifySetter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixlero.minionfy.Notification.NotificationUtils;
import com.ixlero.minionfy.R;
import com.ixlero.minionfy.ui.splash.SplashActivity;
import com.ixlero.ownsdk.Utils.Constants;

/** The reminder alarm: if the saved cart still holds items, shows a notification that opens the app. */
public class NotifyReceiver extends BroadcastReceiver {
    /**
     * Channel id. On Android 8 and later the channel is created on every receive, just before
     * posting, so it exists even on the first reminder.
     */
    static final String CHANNEL = "abandoned_cart";
    /**
     * Serves as the notification id, so a new reminder replaces one still shown, and also as the
     * request code of the tap PendingIntent.
     */
    static final int NOTIFICATION_ID = 7001;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fired alarm is done with; clearing it lets the next cart change schedule a new one.
        new NotifySetter().cancelAlarm(context);
        int count = Constants.getAllProductCount();
        // A zero or negative count posts nothing. The alarm is already cleared, so nothing stays
        // pending.
        if (count <= 0) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.dash_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        // FLAG_UPDATE_CURRENT refreshes an existing matching intent in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String text = context.getString(R.string.dash_reminder_text, count);
        // Auto-cancel removes the notification once it is tapped. The empty stamp cannot be
        // parsed, so the shown time is the moment of posting.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.dash_reminder_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setWhen(NotificationUtils.getTimeMilliSec(""))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build());
    }
}
