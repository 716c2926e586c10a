package com.dralatec.traceback.integrations.inmobi;

import android.content.Context;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.TracebackListener;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

class InMobiTracebackListener implements TracebackListener {
    // Hooks the ad page's window.mraid: a click (open) or an expand reports a click with its URL and source; a rewarded
    // video's incentCompleted reports the custom event "incentCompleted".
    private static final String WEBVIEW_SCRIPT = "(function() { var m = window.mraid; if (!m || m.tbHooked) { return; } m.tbHooked = true;"
            + " ['open', 'expand', 'incentCompleted'].forEach(function(name) { var f = m[name]; if (!f) { return; }"
            + " m[name] = function() { try { if (name === 'incentCompleted') { tbSendEvent({ method : name }); } else {"
            + " tbClick({ " + LocalEventConsts.EVENT_KEY_CLICK_URL + " : arguments[0], " + LocalEventConsts.EVENT_KEY_CLICK_SOURCE + " : name }); } } catch (e) {}"
            + " return f.apply(m, arguments); }; }); })();";

    private String placementId;
    private Advertising.AdType adType;
    private String requestId;
    private JSONObject adConfig;
    private boolean ready;
    private String webViewScript;

    @Override
    public void initialize(Context context) {
        new ValueReceiver(this).onValueReceived(null, WEBVIEW_SCRIPT);
    }

    static void createIntegrations(InMobiTracebackListener owner) {
        new InMobiIntegration(owner);
        new InMobiBannerIntegration(owner);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public String getListenerName() {
        return "inmobi";
    }

    @Override
    public String getListenerVersion() {
        return TracebackInMobi.INTEGRATION_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return InMobiSdk.getVersion();
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackInMobi.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackInMobi.SDK_MAX_SUPPORTED_VERSION;
    }

    String getPlacementId() {
        return placementId;
    }

    void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    Advertising.AdType getAdType() {
        return adType;
    }

    void setAdType(Advertising.AdType adType) {
        this.adType = adType;
    }

    String getRequestId() {
        return requestId;
    }

    void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    JSONObject getAdConfig() {
        return adConfig;
    }

    void setAdConfig(JSONObject adConfig) {
        this.adConfig = adConfig;
    }

    boolean isReady() {
        return ready;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    String getWebViewScript() {
        return webViewScript;
    }

    void setWebViewScript(String webViewScript) {
        this.webViewScript = webViewScript;
    }
}
