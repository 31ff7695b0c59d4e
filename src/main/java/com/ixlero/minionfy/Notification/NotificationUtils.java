package com.ixlero.minionfy.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Small helpers for the app's local notifications. */
public class NotificationUtils {

    /** The time of a "yyyy-MM-dd HH:mm:ss" stamp in milliseconds; now when the stamp is empty or unreadable. */
    public static long getTimeMilliSec(String timeStamp) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
