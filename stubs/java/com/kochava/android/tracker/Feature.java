/* Stand-in for com.kochava.android.tracker.Feature (Kochava's tracker, install attribution service, not rebuilt): the
 * tracker the app creates (the last one is kept in a static field); it answers the attribution the host hands over as
 * Kochava's server would answer it, as JSON text, or null until then. */
package com.kochava.android.tracker;

import android.content.Context;

import org.json.JSONObject;

public final class Feature {
	private static Feature tracker;
	private String attribution;

	public Feature(Context context, String appId) {
		tracker = this;
	}

	public String getAttributionData() {
		return attribution;
	}

	/** The host's part: Kochava's server answered the install's attribution (null: none yet). */
	public void attributionReceived(JSONObject data) {
		attribution = data != null ? data.toString() : null;
	}
}
