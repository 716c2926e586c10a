/* Stand-in for com.adcolony.sdk.AdColony of the AdColony SDK 3.x (an ad network's SDK, not in the repo): only its version. */
package com.adcolony.sdk;

public final class AdColony {
	private static final String SDK_VERSION = "3.2.1";

	public static String getSDKVersion() {
		return SDK_VERSION;
	}
}
