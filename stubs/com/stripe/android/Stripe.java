// Stand-in for com.stripe.android.Stripe (Stripe Android SDK 9.x token API, not available here).
// No payment service can be reached, so createToken answers unpaid (onError) unless a test has
// called setTestPays(true); then onSuccess gets a Token with a generated id. Answers come on the
// main thread.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private static boolean testPays = false;

    /** Only tests call this. */
    public static void setTestPays(boolean pays) {
        testPays = pays;
    }

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, final TokenCallback callback) {
        final boolean pays = testPays;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pays) callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
                else callback.onError(new Exception("Payment is not available"));
            }
        });
    }
}
