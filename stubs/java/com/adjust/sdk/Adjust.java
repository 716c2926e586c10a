/* Stand-in for com.adjust.sdk.Adjust (Adjust's SDK, install attribution service, not rebuilt): the default instance and
 * the device's Adjust id (adid), which Adjust's server gives with the attribution (see AdjustInstance). */
package com.adjust.sdk;

public final class Adjust {
	private static final AdjustInstance defaultInstance = new AdjustInstance();

	public static AdjustInstance getDefaultInstance() {
		return defaultInstance;
	}

	public static String getAdid() {
		return defaultInstance.getAdid();
	}
}
