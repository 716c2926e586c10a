package com.dralatec.traceback.integration;

import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hooks an ad's WebViews for one integration (its key is the tag): a JavaScript bridge object (BRIDGE), the core's script
 * (tbImpData, tbImp, tbClick, tbSendEvent, tbError, tbIsLoaded) followed by the integration's, and, when asked, a
 * DelegatingWebViewClient in front of the page's own client, for which a page navigation to a URL that starts with one of
 * the prefixes is a click. It posts the INTG events, "<event>:<tag>", with args[0] the WebView and args[1] the ad's
 * Activity (null for ad views), or, for clicks, the WebViewClientWrapper (null when the client is not wrapped).
 */
class WebViewLoader {
    static final String BRIDGE = "TracebackBridge";
    static final String CLICK_SOURCE_URL = "webViewClient";
    static final String CLICK_SOURCE_JS = "js";
    private static final String CORE_SCRIPT = "window.tbImpData = {}; var tbLoaded = false;"
            + " window.tbImp = function(stbdtt) { tbLoaded = true; " + BRIDGE + ".tbImp(stbdtt ? String(stbdtt) : '&' + encodeURIComponent(JSON.stringify(tbImpData))); };"
            + " window.tbClick = function(data) { " + BRIDGE + ".tbClick(JSON.stringify(data || {})); };"
            + " window.tbSendEvent = function(data) { " + BRIDGE + ".tbSendEvent(JSON.stringify(data || {})); };"
            + " window.tbError = function(tag, msg, cls, e) { " + BRIDGE + ".tbError(String(tag), String(msg), String(cls), String(e && e.stack || e)); };"
            + " window.tbIsLoaded = function() { return tbLoaded; };\n";

    private final String tag;
    // read by the bridge on the JavaScript thread
    private final Map<WebView, DelegatingWebViewClient> hooked = Collections.synchronizedMap(new WeakHashMap<WebView, DelegatingWebViewClient>());
    // The bridge of each hooked WebView; a WebView that several integrations hook has one bridge per integration, chained
    private static final WeakHashMap<WebView, Bridge> bridges = new WeakHashMap<WebView, Bridge>();
    private String script;
    private boolean wrapClient;
    private boolean sendEventTimer;
    private List<String> clickUrlPrefixes;
    private boolean findWebView;
    private boolean followLayout;
    private String adHash;
    private JSONObject pageData = new JSONObject();
    private WebView webView;
    private Object refObj;

    WebViewLoader(String tag) {
        this.tag = tag;
    }

    /**
     * script: the integration's JavaScript (null: the core's alone); wrapClient: wrap the page's WebViewClient;
     * sendEventTimer: the page's impression restarts the ad's display timer; clickUrlPrefixes: the navigations that are
     * clicks (null: all); findWebView: look for the WebView even with nothing to hook in it; followLayout: keep looking for
     * the WebView after one is found. The other arguments are not used here.
     */
    final void initialize(String script, boolean wrapClient, boolean sendEventTimer, List<String> clickUrlPrefixes,
            List<String> unusedList, boolean findWebView, boolean unusedFlag, Object unusedObject, boolean followLayout) {
        this.script = script;
        this.wrapClient = wrapClient;
        this.sendEventTimer = sendEventTimer;
        this.clickUrlPrefixes = clickUrlPrefixes;
        this.findWebView = findWebView;
        this.followLayout = followLayout;
    }

    /** The ad's hash, sent as EVENT_KEY_AD_HASH. */
    final void recordHash(String hash) {
        adHash = hash;
    }

    /** There is something to do in the ad's WebView. */
    final boolean isReady() {
        return script != null || wrapClient;
    }

    /** A WebView of an earlier display is held. */
    final boolean hasWebView() {
        return webView != null;
    }

    final boolean shouldFindWebView() {
        return findWebView;
    }

    final boolean shouldFollowLayout() {
        return followLayout;
    }

    final WebView getWebView() {
        return webView;
    }

    final void onActivityStarted_helperNoop() {
    }

    /** The WebView (of refObj) that the events refer to from now on, with data for them. */
    final void startTracking(JSONObject data, WebView webView, Object refObj) {
        this.pageData = data;
        this.webView = webView;
        this.refObj = refObj;
    }

    /** Hooks a WebView of the ad, once: the bridge, the wrapped client, the script. */
    final void onWebViewFound(final WebView view) {
        if (hooked.containsKey(view)) {
            return;
        }
        DelegatingWebViewClient client = null;
        if (wrapClient) {
            client = new DelegatingWebViewClient(view.getWebViewClient(), tag) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    onNavigation(view, this, url, false);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    onNavigation(view, this, request.getUrl().toString(), request.isRedirect());
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    onPageReady(view);
                }
            };
            view.setWebViewClient(client);
        }
        hooked.put(view, client);
        Bridge bridge = new Bridge(view, bridges.get(view));
        bridges.put(view, bridge);
        view.addJavascriptInterface(bridge, BRIDGE);
        onPageReady(view);
    }

    /** Injects the scripts into the page, once per page (the bridge reaches a page from its next load on). */
    protected void onPageReady(WebView view) {
        view.evaluateJavascript("if (window." + BRIDGE + " && !window.tbImpData) { " + CORE_SCRIPT + (script != null ? script : "")
                + "\n window.setTimeout(function() { tbImp(); }, 0); }", null);
    }

    /** The ad is displayed. */
    protected void onPageLoaded(WebView view, Object refObj) {
        if (view != null) {
            onWebViewFound(view);
        }
        sendPageEvent(new JSONObject(), view, refObj);
    }

    /** The ad is closed. */
    protected void onPageStopped(WebView view, Object refObj) {
        post(LocalEventConsts.EVENT_INTG_AD_CLOSED, new JSONObject(), view, refObj);
    }

    protected boolean isFinished() {
        return false;
    }

    protected boolean isPendingFinish() {
        return false;
    }

    protected void sendPageEvent(JSONObject data, WebView view, Object refObj) {
        startTracking(pageData, view, refObj);
        post(LocalEventConsts.EVENT_INTG_AD_DISPLAYED, data, view, refObj);
    }

    private void onNavigation(WebView view, DelegatingWebViewClient client, String url, boolean redirect) {
        if (isFinished() || isPendingFinish()) {
            return;
        }
        if (clickUrlPrefixes != null) {
            boolean matches = false;
            for (String prefix : clickUrlPrefixes) {
                matches |= url.startsWith(prefix);
            }
            if (!matches) {
                return;
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put(LocalEventConsts.EVENT_KEY_CLICK_URL, url).put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, CLICK_SOURCE_URL)
                    .put(LocalEventConsts.EVENT_KEY_IS_REDIRECT, redirect);
        } catch (JSONException e) {
            LogUtils.LogError(tag, "Could not build the click: " + e.getLocalizedMessage());
        }
        post(LocalEventConsts.EVENT_INTG_AD_CLICKED, data, view, client);
    }

    /** Posts "<event>:<tag>" with the ad's hash, the time, the page's data and data. */
    private void post(String event, JSONObject data, WebView view, Object arg) {
        JSONObject payload = IntegrationUtils.copyJSONObject(pageData);
        try {
            payload.put(LocalEventConsts.EVENT_KEY_AD_HASH, adHash).put(LocalEventConsts.EVENT_KEY_TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils.LogError(tag, "Could not build the event: " + e.getLocalizedMessage());
        }
        IntegrationUtils.copyJSONEntries(payload, data);
        LocalEventManager.post(event + ":" + tag, payload, view, arg);
    }

    /** What the page's script calls (on the WebView's JavaScript thread). */
    final class Bridge {
        private final WebView view;
        private final Bridge next;

        Bridge(WebView view, Bridge next) {
            this.view = view;
            this.next = next;
        }

        /** The page's impression; stbdtt is "&" + the URI-encoded JSON of the impression's data (tbImpData). */
        @JavascriptInterface
        public void tbImp(String stbdtt) {
            if (next != null) {
                next.tbImp(stbdtt);
            }
            if (isFinished() || isPendingFinish()) {
                return;
            }
            if (sendEventTimer) {
                LocalEventManager.post(LocalEventConsts.EVENT_START_DISPLAY_TIMER, null);
            }
            // an ad view's display is its page's impression
            post(refObj != null ? LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA : LocalEventConsts.EVENT_INTG_AD_DISPLAYED,
                    stbdtt != null && stbdtt.startsWith("&") ? parse(decode(stbdtt.substring(1))) : new JSONObject(), view, refObj);
        }

        @JavascriptInterface
        public void tbClick(String json) {
            if (next != null) {
                next.tbClick(json);
            }
            if (isFinished() || isPendingFinish()) {
                return;
            }
            JSONObject data = parse(json);
            if (!data.has(LocalEventConsts.EVENT_KEY_CLICK_SOURCE)) {
                try {
                    data.put(LocalEventConsts.EVENT_KEY_CLICK_SOURCE, CLICK_SOURCE_JS);
                } catch (JSONException e) {
                    LogUtils.LogError(tag, "Could not build the click: " + e.getLocalizedMessage());
                }
            }
            post(LocalEventConsts.EVENT_INTG_AD_CLICKED, data, view, hooked.get(view));
        }

        @JavascriptInterface
        public void tbSendEvent(String json) {
            if (next != null) {
                next.tbSendEvent(json);
            }
            if (isFinished() || isPendingFinish()) {
                return;
            }
            post(LocalEventConsts.EVENT_CUSTOM, parse(json), view, refObj);
        }

        @JavascriptInterface
        public void tbError(String errorTag, String message, String cls, String error) {
            LogUtils.LogError(errorTag, message + ": " + error);
            EventDispatcher.getInstance().dispatchError(errorTag, message, cls, error, null);
        }

        private JSONObject parse(String json) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                LogUtils.LogError(tag, "The page sent no JSON object: " + json);
                return new JSONObject();
            }
        }

        private String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }
    }
}
