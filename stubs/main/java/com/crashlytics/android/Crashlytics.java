package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporter (com.crashlytics.android), which no registry here serves: an
 * exception handed to it is written to the Android log instead of being sent to a server.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
