// Stand-in for com.facebook.login.LoginResult (Facebook SDK, not available here). Never made, because
// sign-in always reports cancelled.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    private LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
