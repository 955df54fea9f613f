// Stand-in for com.stripe.android.PaymentConfiguration (Stripe Android SDK 9.x, not available here).
// No key is set anywhere in the app and the stand-in Stripe needs none, so the key is "".
package com.stripe.android;

public class PaymentConfiguration {
    private static final PaymentConfiguration INSTANCE = new PaymentConfiguration();

    public static PaymentConfiguration getInstance() {
        return INSTANCE;
    }

    public String getPublishableKey() {
        return "";
    }
}
