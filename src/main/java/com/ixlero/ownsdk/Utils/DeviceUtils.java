package com.ixlero.ownsdk.Utils;

import android.content.Context;

/** Device class of the running screen: "tablet" from 600dp smallest width, else "phone". */
public class DeviceUtils {

    public static String getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }
}
