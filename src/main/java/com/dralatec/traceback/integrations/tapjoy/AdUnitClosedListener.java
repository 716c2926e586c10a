package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdUnitClosedListener extends LocalEvent {
    private final TapjoyIntegration integration;

    AdUnitClosedListener(TapjoyIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        TapjoyIntegration.handleAdClosed(integration, data, (Activity) getParam(1, args));
    }
}
