/*
 * Completes an ad display once its metadata is ready. It merges JSON between the owner's
 * destination, tracker and event objects and snapshots the event data onto the owner. It then
 * posts an ad-displayed event, plus an impression-extra event when destination data exists. It
 * runs as a SafeRunnable.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdDisplayedTask extends SafeRunnable {

    private MopubAdTracker owner;
    private JSONObject data;

    AdDisplayedTask(MopubAdTracker owner, JSONObject data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void safeRun() {
        if (owner.destinationJson != null) {
            IntegrationUtils.copyJSONEntries(owner.destinationJson, data);
            // The timestamp key is dropped from destinationJson after the merge, so the copy
            // posted as EVENT_IMP_EXTRA below starts without it.
            owner.destinationJson.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);
        }
        // This snapshot is taken before the merge with trackersJson on the next line.
        owner.eventData = IntegrationUtils.copyJSONObject(data, true);

        IntegrationUtils.copyJSONEntries(data, owner.trackersJson);

        LocalEventManager.post(LocalEventConsts.EVENT_AD_DISPLAYED, owner.fillEventData(data, owner.getAdType(), owner.trackingId, owner.extrasJson));
        if (owner.destinationJson != null) {
            // A copy is passed, so fillEventData does not change owner.destinationJson itself.
            LocalEventManager.post(LocalEventConsts.EVENT_IMP_EXTRA, owner.fillEventData(IntegrationUtils.copyJSONObject(owner.destinationJson), owner.getAdType(), owner.trackingId, owner.extrasJson));
        }
    }
}
