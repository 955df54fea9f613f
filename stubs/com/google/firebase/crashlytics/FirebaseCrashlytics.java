// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics SDK, not available here).
// Logs nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
    }
}
