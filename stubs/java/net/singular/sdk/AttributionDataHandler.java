/* Stand-in for net.singular.sdk.AttributionDataHandler (Singular's SDK): receives the install's attribution. */
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {
	void handle(JSONObject data);
}
