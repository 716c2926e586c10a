/*
 * Receives Singular attribution data, converts the JSON object to a string map and reports it
 * through SingularIntegration, which dispatches it and marks attribution as received.
 */
package com.dralatec.traceback.integration;

import net.singular.sdk.AttributionDataHandler;

import org.json.JSONObject;

final class SingularAttributionHandler implements AttributionDataHandler {
    public final void handle(JSONObject data) {
        SingularIntegration.reportAttribution(SingularIntegration.toHashMap(data));
    }
}
