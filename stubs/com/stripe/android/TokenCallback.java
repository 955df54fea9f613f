// Stand-in for com.stripe.android.TokenCallback (Stripe Android SDK 9.x, not available here).
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
