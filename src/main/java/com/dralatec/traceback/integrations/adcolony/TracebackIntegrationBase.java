package com.dralatec.traceback.integrations.adcolony;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.TracebackListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/** AdColony's ad activity: displayed, clicked and closed, with the fields of the ad's "info" JSON the activity holds. */
abstract class TracebackIntegrationBase implements TracebackListener {
    private static final String TAG = "SOOMLA TracebackAdColony";
    private static final String INTEGRATION_KEY = "AdColonyInterstitial";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private JSONObject adInfo;
    private JSONObject displayData;

    @Override
    public void initialize(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("adActivityName", AdColonyInterstitialActivity.class.getName());
            params.put("integrationKey", INTEGRATION_KEY);
            params.put("useWebViewClient", true);
        } catch (JSONException e) {
            IntegrationUtils.sendErrorForIntegration(TAG, "Error creating setup params: " + e.getLocalizedMessage(), getListenerName(), e);
        }
        IntegrationUtils.setupActivityListener(params);
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + ":" + INTEGRATION_KEY, new AdDisplayedListener(this));
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + ":" + INTEGRATION_KEY, new AdDisplayedExtraListener(this));
        LocalEventManager.register(LocalEventConsts.EVENT_CUSTOM + ":" + INTEGRATION_KEY, new CustomEventListener(this));
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + ":" + INTEGRATION_KEY, new AdClickedListener(this));
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + ":" + INTEGRATION_KEY, new AdClosedListener(this));
    }

    @Override
    public void shutdown() {
    }

    @Override
    public String getListenerName() {
        return "adcolony";
    }

    @Override
    public String getListenerVersion() {
        return TracebackAdColony.INTEGRATION_VERSION;
    }

    @Override
    public String getSdkVersion() {
        return AdColony.getSDKVersion();
    }

    @Override
    public String getMinSdkVersion() {
        return TracebackAdColony.SDK_MIN_SUPPORTED_VERSION;
    }

    @Override
    public String getMaxSdkVersion() {
        return TracebackAdColony.SDK_MAX_SUPPORTED_VERSION;
    }

    // The ad's page reports itself from its WebView (its impression, or an event it sends): displayed once the WebView is
    // shown (the ad hash is the activity's, so the ad is reported displayed once)
    void processWebView(JSONObject data, WebView webView) {
        displayData = data;
        uiHandler.post(new DisplayWhenShownTask(this, webView, uiHandler));
    }

    // Displayed: the ad's info is in the activity
    static void onAdDisplayed(TracebackIntegrationBase base, JSONObject data, Activity activity) {
        base.adInfo = base.findInfo(activity);
        base.post(LocalEventConsts.EVENT_AD_DISPLAYED, data);
    }

    // Clicked
    static void onAdClicked(TracebackIntegrationBase base, JSONObject data) {
        base.post(LocalEventConsts.EVENT_AD_CLICKED, data);
    }

    // Closed
    static void onAdClosed(TracebackIntegrationBase base, JSONObject data) {
        base.post(LocalEventConsts.EVENT_AD_CLOSED, data);
        base.adInfo = null;
    }

    // Displayed if the view is shown: the ad's info is in its activity
    static boolean displayIfShown(TracebackIntegrationBase base, View view) {
        if (!view.isShown()) {
            return false;
        }
        onAdDisplayed(base, base.displayData, (Activity) view.getContext());
        return true;
    }

    // The "info" object of the first JSON field holding one, searched from root through AdColony's objects
    private JSONObject findInfo(Object root) {
        IntegrationUtils.ObjectField field = IntegrationUtils.getObjectField(root, new InfoFieldChecker(this), new FieldListGetter(this),
                Collections.singletonList("com.adcolony."), 4);
        return field != null ? ((JSONObject) field.getValue()).optJSONObject("info") : null;
    }

    private void post(String event, JSONObject data) {
        if (adInfo != null) {
            IntegrationUtils.copyJSONEntries(data, adInfo);
        }
        try {
            data.put(LocalEventConsts.EVENT_KEY_AD_TYPE, Advertising.AdType.INTERSTITIAL.getValue());
            data.put(LocalEventConsts.EVENT_KEY_INTEGRATION, getListenerName());
            data.put(LocalEventConsts.EVENT_KEY_IV, getListenerVersion());
            data.put(LocalEventConsts.EVENT_KEY_SIV, getSdkVersion());
        } catch (JSONException e) {
            IntegrationUtils.sendErrorForIntegration(TAG, "Error creating event json: " + e.getLocalizedMessage(), getListenerName(), e);
        }
        LocalEventManager.post(event, data);
    }
}
