package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class BrowserClosedListener extends LocalEvent {
    private final TapjoyIntegration integration;

    BrowserClosedListener(TapjoyIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        TapjoyIntegration.postBrowserClosed(integration, data);
    }
}
