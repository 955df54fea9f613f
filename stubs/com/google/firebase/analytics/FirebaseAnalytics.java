// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics SDK, not available here).
// Logs nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * logEvent drops events here; real Firebase Analytics records them.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }

    public static class Event {
        public static final String ADD_PAYMENT_INFO = "add_payment_info";
    }
}
