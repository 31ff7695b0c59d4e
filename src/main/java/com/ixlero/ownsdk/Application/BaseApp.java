package com.ixlero.ownsdk.Application;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's Application class: keeps the application context for code that has no Context of its own
 * (UserHelper, Constants) and starts the analytics SDKs the screens log to (their app ids are settings
 * in the manifest's meta-data; with no Firebase config, Firebase Analytics runs disabled).
 */
public class BaseApp extends Application {

    public static Context context;
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FacebookSdk.sdkInitialize(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
