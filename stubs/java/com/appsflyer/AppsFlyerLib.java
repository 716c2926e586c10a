/* Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer's SDK, install attribution service, not rebuilt): keeps the app's
 * conversion listener, gives the device an AppsFlyer uid (made once, kept in AppsFlyer's preferences "appsflyer-data"),
 * and when the host hands it the install's conversion data, as AppsFlyer's server would answer it, stores the data there
 * as JSON under "attributionId" and passes it to the listener. */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private AppsFlyerConversionListener conversionListener;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		conversionListener = listener;
	}

	public String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", 0);
		if (!prefs.contains("uid")) prefs.edit().putString("uid", UUID.randomUUID().toString()).commit();
		return prefs.getString("uid", null);
	}

	/** The host's part: AppsFlyer's server answered the install's conversion data. */
	public void conversionDataLoaded(Context context, Map<String, String> data) {
		context.getSharedPreferences("appsflyer-data", 0).edit().putString("attributionId", new JSONObject(data).toString()).commit();
		if (conversionListener != null) conversionListener.onInstallConversionDataLoaded(data);
	}
}
