package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdUnitClickedListener extends LocalEvent {
    private final TapjoyIntegration integration;

    AdUnitClickedListener(TapjoyIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        TapjoyIntegration.handleAdClicked(integration, data);
    }
}
