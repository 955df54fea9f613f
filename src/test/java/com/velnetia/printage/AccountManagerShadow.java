package com.velnetia.printage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * On a device getAuthTokenByFeatures asks the account of that type for a token, or the user to
 * add one when there is none. Robolectric's AccountManager has no context, and the real method
 * throws there. This one does the same steps with Robolectric's accounts: the first account's
 * getAuthToken, or addAccount (the system's screen, which a test does not fill in).
 */
@Implements(AccountManager.class)
public class AccountManagerShadow extends ShadowAccountManager {

	@RealObject AccountManager real;

	@Implementation
	protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType, String[] features, Activity activity,
			Bundle addAccountOptions, Bundle getAuthTokenOptions, AccountManagerCallback<Bundle> callback, Handler handler) {
		Account[] accounts = real.getAccountsByType(accountType);
		return accounts.length > 0 ? real.getAuthToken(accounts[0], authTokenType, getAuthTokenOptions, activity, callback, handler)
				: real.addAccount(accountType, authTokenType, features, addAccountOptions, activity, callback, handler);
	}
}
