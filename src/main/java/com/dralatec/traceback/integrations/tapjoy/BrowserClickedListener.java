package com.dralatec.traceback.integrations.tapjoy;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class BrowserClickedListener extends LocalEvent {
    private final TapjoyIntegration integration;

    BrowserClickedListener(TapjoyIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onEvent(JSONObject data, Object... args) {
        TapjoyIntegration.postBrowserClicked(integration, data);
    }
}
