/* Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's GCM client library: hands each GCM broadcast
 * to the app's intent service named by getGCMIntentServiceClassName. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
