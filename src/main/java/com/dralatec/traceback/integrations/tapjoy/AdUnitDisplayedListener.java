package com.dralatec.traceback.integrations.tapjoy;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdUnitDisplayedListener extends LocalEvent {
    private final TapjoyIntegration integration;

    AdUnitDisplayedListener(TapjoyIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        TapjoyIntegration.handleAdDisplayed(integration, data, (Activity) getParam(1, args));
    }
}
