/* Stand-in for com.google.android.gcm.GCMRegistrar, the registrar of Google's GCM client library (a push service of
 * another company, not rebuilt here). register() gives the app a registration id made from its package and sender ids
 * and delivers it through the registration broadcast that GCM would send, so the app's own service gets onRegistered. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		for (String action : new String[] { "com.google.android.c2dm.intent.REGISTRATION", "com.google.android.c2dm.intent.RECEIVE" }) {
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
				throw new IllegalStateException("No receiver for action " + action);
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).apply();
	}

	public static void register(Context context, String... senderIds) {
		String key = context.getPackageName() + ":" + String.join(",", senderIds);
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName());
		intent.putExtra("registration_id", "APA91" + UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", ""));
		context.sendBroadcast(intent);
	}
}
