/* Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play services): the OAuth token of one of the
 * device's Google accounts for a scope, as the device's account authenticator (AccountManager) answers it. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {
	public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
		AccountManager manager = AccountManager.get(context);
		if (!Arrays.asList(manager.getAccountsByType(account.type)).contains(account)) {
			throw new GoogleAuthException("BadUsername");
		}
		try {
			String token = manager.blockingGetAuthToken(account, scope, true);
			if (token == null) throw new GoogleAuthException("NeedPermission");
			return token;
		} catch (OperationCanceledException | AuthenticatorException e) {
			throw new GoogleAuthException(e.toString());
		}
	}
}
