/* Stand-in for com.tapjoy.Tapjoy of the Tapjoy SDK 11.x (an ad network's SDK, not in the repo): only its version. */
package com.tapjoy;

public final class Tapjoy {
	private static final String VERSION = "11.11.1";

	public static String getVersion() {
		return VERSION;
	}
}
