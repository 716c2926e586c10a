// Stand-in for com.inmobi.sdk.InMobiSdk, the InMobi SDK's entry class (ad network, not rebuilt): the host initialises it
// with its account id; it answers its version.
package com.inmobi.sdk;

import android.content.Context;

import com.inmobi.commons.a.a_2;

public final class InMobiSdk {
	public static void init(Context context, String accountId) {
		a_2.a(accountId);
	}

	public static String getVersion() {
		return "7.0.0";
	}
}
