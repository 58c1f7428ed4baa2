/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no registry here serves:
 * an exception handed to it goes to the log instead of a crash-report server.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
