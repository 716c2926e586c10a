/* Stand-in for com.amazon.device.messaging.ADMMessageReceiver of Amazon Device Messaging: hands each ADM broadcast
 * to the app's handler service given to the constructor. */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
	private final Class<?> mHandler;

	protected ADMMessageReceiver(Class<?> handler) {
		mHandler = handler;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClass(context, mHandler);
		context.startService(intent);
	}
}
