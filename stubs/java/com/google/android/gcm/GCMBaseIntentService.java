/* Stand-in for com.google.android.gcm.GCMBaseIntentService of Google's GCM client library: an IntentService that
 * hands the GCM intents it receives (messages, and the registration the stand-in GCMRegistrar sends) to onMessage/onRegistered. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected String[] getSenderIds(Context context) {
		return mSenderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(context, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		}
	}
}
