/* Stand-in for com.amazon.device.messaging.ADM, Amazon Device Messaging's client (provided by Amazon devices, not
 * rebuilt here). startRegister() gives the app a registration id made from its package and delivers it through the
 * registration broadcast that ADM would send, so the app's own handler gets onRegistered. */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ADM {
	private final Context mContext;

	public ADM(Context context) {
		mContext = context;
	}

	public String getRegistrationId() {
		return mContext.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE).getString("registration_id", null);
	}

	public void startRegister() {
		String regId = "amzn1.adm-registration.v3." + UUID.nameUUIDFromBytes(mContext.getPackageName().getBytes());
		mContext.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE).edit().putString("registration_id", regId).apply();
		Intent intent = new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(mContext.getPackageName());
		intent.putExtra("registration_id", regId);
		mContext.sendBroadcast(intent);
	}
}
