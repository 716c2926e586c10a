/* Stand-in for com.google.android.gms.plus.Plus (Google Play services' Google+ API): the signed-in account, and
 * people read from the device's Google accounts (AccountManager); clearing the default account needs a connected client. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api<PlusOptions> API = new Api<PlusOptions>();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Accounts AccountApi = new Accounts();
	public static final People PeopleApi = new People();

	public static final class PlusOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
			GoogleApiClient.clearDefaultAccount();
		}

		public void revokeAccessAndDisconnect(GoogleApiClient client) {
			clearDefaultAccount(client);
			client.disconnect();
		}
	}
}
