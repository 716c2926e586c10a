/* Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer's SDK, install attribution): the app's listener for
 * the install's conversion data and app-open attribution. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String error);

	void onAppOpenAttribution(Map<String, String> attributionData);

	void onAttributionFailure(String error);
}
