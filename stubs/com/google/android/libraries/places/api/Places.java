// Stand-in for the entry point of Google's Places SDK, an outside library not served with this API (places 6.x
// dropped it): it only records the key and reaches no Google service.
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
