// Stand-in for com.millennialmedia.MMSDK, the Millennial Media SDK's entry class (ad network, not rebuilt): its version
// string and the app's AppInfo (site id) that the host sets.
package com.millennialmedia;

public final class MMSDK {
	public static final String VERSION = "6.6.1-standin";
	private static AppInfo appInfo;

	public static void setAppInfo(AppInfo info) {
		appInfo = info;
	}

	public static AppInfo getAppInfo() {
		return appInfo;
	}
}
