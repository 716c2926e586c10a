package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class BrowserDisplayedListener extends LocalEvent {
    private final TapjoyIntegration integration;

    BrowserDisplayedListener(TapjoyIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        TapjoyIntegration.postBrowserDisplayed(integration, data);
    }
}
