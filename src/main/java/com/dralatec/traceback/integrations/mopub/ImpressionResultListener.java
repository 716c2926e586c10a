/*
 * Receives the extras JSON resolved for an AdResponse. It stores the ad unit id, extras,
 * impression tracker JSON and destination on the owning tracker. A destination URL in the extras
 * takes precedence. Otherwise one is derived from a URL matched in the response body, or failing
 * that from the impression tracking URL, together with the click tracking URL.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;

import org.json.JSONObject;

final class ImpressionResultListener
        implements JsonResultListener {
    private MopubAdTracker owner;
    private AdResponse response;
    private AdDisplayedTask completion;

    ImpressionResultListener(MopubAdTracker owner, AdResponse response, AdDisplayedTask completion) {
        this.owner = owner;
        this.response = response;
        this.completion = completion;
    }

    @Override
    public void onResult(JSONObject extrasFromRequest) {
        owner.trackingId = response.getAdUnitId();
        owner.extrasJson = extrasFromRequest;
        owner.trackersJson = MopubAdTracker.buildImpressionEvent(response);
        String url = MopubAdTracker.extractMatchedValue(response.getStringBody());
        if (url == null) {
            url = MopubAdTracker.extractEncodedUrl(response.getImpressionTrackingUrl());
        }
        if (extrasFromRequest.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)) {
            owner.destinationJson = MopubAdTracker.extractDestinationUrl(extrasFromRequest);
        } else {
            MopubAdTracker.setDestinationFromTracker(owner, url, response.getClickTrackingUrl());
        }
        // Runs last because AdDisplayedTask reads the trackingId, extrasJson, trackersJson and
        // destinationJson fields set above.
        completion.run();
    }
}
