/* Stand-in for com.appsflyer.AppsFlyerProperties (AppsFlyer's SDK): the install referrer AppsFlyer received, kept in its
 * preferences "appsflyer-data"; the host hands it over as the Play Store's INSTALL_REFERRER broadcast would. */
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerProperties {
	private static final AppsFlyerProperties instance = new AppsFlyerProperties();

	public static AppsFlyerProperties getInstance() {
		return instance;
	}

	public String getReferrer(Context context) {
		return context.getSharedPreferences("appsflyer-data", 0).getString("referrer", null);
	}

	/** The host's part: the install referrer AppsFlyer's receiver got. */
	public void setReferrer(Context context, String referrer) {
		context.getSharedPreferences("appsflyer-data", 0).edit().putString("referrer", referrer).commit();
	}
}
