// Stand-in for the Places SDK entry point (the served places 6.x no longer has this API): records the key.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static String apiKey;

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    public static synchronized void initialize(Context context, String key, Locale locale) {
        apiKey = key;
    }
}
