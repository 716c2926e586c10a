package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdUnitCustomEventListener extends LocalEvent {
    private final TapjoyIntegration integration;

    AdUnitCustomEventListener(TapjoyIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        TapjoyIntegration.handleCustomEvent(integration, data, (Activity) getParam(1, args));
    }
}
