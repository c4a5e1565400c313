/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no
 * registry here serves. It keeps the two calls that the app makes and writes each recorded
 * exception to the log instead of sending a crash report.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
