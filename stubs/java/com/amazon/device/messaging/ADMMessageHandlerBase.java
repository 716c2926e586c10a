/* Stand-in for com.amazon.device.messaging.ADMMessageHandlerBase of Amazon Device Messaging: an IntentService that
 * hands the ADM intents it receives (messages, and the registration the stand-in ADM sends) to onMessage/onRegistered. */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
	protected ADMMessageHandlerBase(String className) {
		super(className);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if ("com.amazon.device.messaging.intent.RECEIVE".equals(intent.getAction())) {
			onMessage(intent);
		} else if ("com.amazon.device.messaging.intent.REGISTRATION".equals(intent.getAction())) {
			onRegistered(intent.getStringExtra("registration_id"));
		}
	}
}
