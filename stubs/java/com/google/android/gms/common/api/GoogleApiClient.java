/* Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services' sign-in, not rebuilt here):
 * connect() signs in with the app's default Google account, or the first Google account on the device (the
 * AccountManager's), and answers on the main thread; with no Google account it fails with SIGN_IN_REQUIRED, whose
 * resolution asks the user to add one. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public static final String ACCOUNT_TYPE = "com.google";
	/** The account the app signs in with, kept across clients until cleared. */
	private static String defaultAccount;

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connecting;
	private boolean connected;
	private String accountName;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks, failedListeners);
		}
	}

	GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListeners = failedListeners;
	}

	public void connect() {
		if (connected || connecting) return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) return;
				connecting = false;
				ConnectionResult failure = signIn();
				if (failure == null) {
					connected = true;
					for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
				} else {
					for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(failure);
				}
			}
		});
	}

	private ConnectionResult signIn() {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		for (Account account : accounts) {
			if (account.name.equals(defaultAccount)) accountName = defaultAccount;
		}
		if (accountName == null && accounts.length > 0) accountName = defaultAccount = accounts[0].name;
		if (accountName != null) return null;
		Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
		return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
				PendingIntent.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE));
	}

	public void disconnect() {
		connecting = false;
		connected = false;
		accountName = null;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The signed-in account's name. */
	public String getAccountName() {
		return accountName;
	}

	public Context getContext() {
		return context;
	}

	public static void clearDefaultAccount() {
		defaultAccount = null;
	}
}
