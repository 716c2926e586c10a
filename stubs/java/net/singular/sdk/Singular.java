/* Stand-in for net.singular.sdk.Singular (Singular's SDK, install attribution service, not rebuilt): started by the host
 * with init; getAttributionData answers with the attribution the host hands over as Singular's server would answer it,
 * or, until there is one, keeps the handler (a new query takes the place of the one still waiting) and answers it when it comes. */
package net.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class Singular {
	private static boolean initialized;
	private static JSONObject attribution;
	private static AttributionDataHandler waiting;

	public static void init(Context context, String apiKey, String secret) {
		initialized = true;
	}

	public static synchronized void getAttributionData(AttributionDataHandler handler) {
		if (attribution != null) handler.handle(attribution);
		else waiting = handler;
	}

	/** The host's part: Singular's server answered the install's attribution (null: none yet). */
	public static synchronized void attributionReceived(JSONObject data) {
		attribution = data;
		if (data == null || waiting == null) return;
		waiting.handle(data);
		waiting = null;
	}
}
