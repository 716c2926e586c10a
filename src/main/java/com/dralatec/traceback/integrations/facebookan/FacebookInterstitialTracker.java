package com.dralatec.traceback.integrations.facebookan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;

import java.io.ByteArrayInputStream;

/**
 * Facebook Interstitial Tracker
 * <p/>
 * Tracks the ads shown in AudienceNetworkActivity. Reflection is used to get information and data from FAN objects.
 */
final class FacebookInterstitialTracker extends FacebookAdsListener {
    // encoded string table, read by decodeString
    private static final byte[] STRINGS = {114, -42, -114, -101, -47, -2, 1, -5, 80, -73, 0, -17, -2, 9, -7, 5, 69, -72, -5,
            -7, 11, -13, 21, -31, 4, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20,
            -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -55, -14, 0, -5, 2, 5, -17, 13, -1, 40, 10, -19, 5, -12, 3, -5,
            25, -39, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 21, -27, 3, -10, -6, 14, 26, -29, -47, -2, 1, -5, 80, -84,
            11, -13, 2, 9, -4, -8, -7, 5, 69, -67, -5, 66, -78, 1, -12, -3, 13, -11, 7, -15, -14, 0, 61, -58, 3, -4, -4,
            1, -15, -2, 2, 59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 60, -61, -6, -5, -4,
            11, -16, -2, 8, -8, -1, 62, -64, -5, 6, -2, 0, -1, 40, -29, -4, -4, 1, -15, -2, 2, 40, -15, 11, -36, -19, 9,
            -15, 11, -13, -7, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20, -19,
            12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -53, -5, 3, -6, -11, 1, 4, -10, 47, 52, -54, 7, 38, -4, -49, 7, 38,
            -4, -49, 7, 38, -4, -49, 7, 38, 0, -7, 2, 5, 3, -10, -6, 14, 26, -29, -11, 29, -29, 36, -39, 2, 3, 0, -19,
            1, -7, 1, 44, 2, -1, -5, 40, 9, -2, 3, -4, -4, 1, -15, -2, 2, 23, -21, -20, 20, -19, 12, -3, -1, 12, -21, 3,
            -3, -12, 44, -37, 1, -17, -6, 13, -15, 39, 3, -15, 11, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53,
            -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -57, -15, -2, 1, -5, 54, -50, 1,
            12, -5, -1, 0, -20, -3, 32, -21, 0, -4, -6, -15, 15, -15, -47, -2, 1, -5, 80, -73, 0, -17, -2, 9, -7, 5, 69,
            -67, -4, -19, 9, -15, 11, -13, -7, 87, -86, -7, 7, 9, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53,
            -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 60, -56, -7, -12, 1, 2, 9, -26, 18, -1, 40,
            52, -77, -3, 3, -5, 11, 8, 26, -32, 0, -5, 58, -7, -56, 48, 0, -7, 2, -14, 0, 61, -58, 3, -4, -4, 1, -15,
            -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -55, -14, 0, -5,
            2, 5, -17, 13, -1, 52, -75, 12, -13, 10, -9, -8, -1, 68, -70, 11, -20, 20, -19, 12, 40, -47, -2, 1, -5, 80,
            -69, -17, 11, 2, -21, 9, -7, 5, 69, -85, 12, -17, -3, 3, 78, -82, 13, -19, 15, -14, -8, 55, 24, -1, 12, 23,
            -13, 2, -1, -5, 40, 9, -2, -70, -3, 3, -5, 11, -5, 33, -36, -19, 9, -15, 11, -13, -7, 41, -21, -14, 6, -14,
            0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67,
            -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -55, -11, -5, -6, 12, -1, 40, -47, -2, 1, -5,
            80, -71, -21, 2, 0, 15, -4, -19, 9, -7, 5, 69, -67, -5, 66, -75, -7, 6, -11, -14, 0, 61, -58, 3, -4, -4, 1,
            -15, -2, 2, 59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 60, -55, -11, 1, 4, -10,
            4, -1, 40, -29, -4, -4, 1, -15, -2, 2, 11, 2, -20, 33, -39, 7, 9, 0, 12, 12, -16, 1, 10, -21, 2, -20, 50,
            -43, 1, 2, -11, -8, -14, 0, 61, -71, 2, -2, 0, -1, 9, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53,
            -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -71, 12, -15, -6, 15, -15, 17,
            -21, 11, -20, 20, -19, 12, 3, -22, -4, 16, -2, -4, -16, -2, 55, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2,
            59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 60, -57, -15, -2, 1, -5, 54, -14, 0,
            61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -61, -7, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13,
            60, -56, -7, -12, 4, 2, -12, -2, 12, -1, 40, 52, -73, -3, 9, -11, 13, -15, 1, -7, 1, 14, 26, -32, 0, -5, 58,
            -7, -56, 48, 0, -7, 2, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20,
            -19, 12, -3, -1, 3, -25, 11, 3, -3, -12, 63, -71, 12, -15, -6, 15, -15, 17, -21, 11, -20, 20, -19, 12, 3,
            -9, 3, -10, -5, 5, -1, 40, 11, -21, 9, -15, 15, 50, 3, -61, -7, -8, 13, -4, -13, 15, -21, 9, -8, -1, 33,
            -28, -22, -14, 5, -1, -47, -2, 1, -5, 80, -73, 0, -17, -2, 9, -7, 5, 69, -87, 5, 3, -10, -6, 14, 67, -75, 3,
            66, -72, -14, 1, 0, 75, -75, -7, -8, 13, -11, -8, 82, -71, -21, 2, 0, 15, -20, 55, 24, 2, -2, 0, -1, 9, 31,
            -40, -29, -4, -4, 1, -15, -2, 2, 32, -39, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, 30, -31, -12, -3, 13, -11,
            7, -15, -14, 0, 61, -58, 3, -4, -4, 1, -15, -2, 2, 59, -53, -5, -17, 67, -70, 11, -20, 20, -19, 12, -3, -1,
            3, -25, 11, 3, -3, -12, 63, -53, -5, 3, -12, -6, -5, -4, 11, -16, -2, 8, -8, -1, 50, 3, -4, -4, 1, -15, -2,
            2, 23, -21, -20, 20, -19, 12, -3, -1, 12, -21, 3, -3, -12, 40, -43, 8, 31, -32, -19, 12, 21, -22, -19, 5,
            -12, 3};
    // encoded string table of the action receiver, read by decodeReceiverString
    private static final byte[] RECEIVER_STRINGS = {97, -85, 38, -9, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50,
            2, 14, -70, 67, -14, 17, -23, 16, -15, 0, -2, -6, 22, -14, -6, 0, 9, -66, 52, 11, -3, 2, -5, -8, 14, -16, -2,
            -55, 72, -15, 10, -13, 6, 5, -2, -71, 67, -14, 17, -23, 16, -15, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1,
            -5, -62, 50, 2, 14, -70, 58, 4, 5, -16, 12, 0, 0, -12, 10, -12, -9, 10, -63, 53, 4, 9, -7, -5, 9, -1,
            -15, -2, 15, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50, 2, 14, -70, 67, -14, 17, -23, 16, -15,
            0, -2, -6, 22, -14, -6, 0, 9, -66, 52, 8, 2, 3, -15, -2, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62,
            50, 2, 14, -70, 67, -14, 17, -23, 16, -15, 0, -2, -6, 22, -14, -6, 0, 9, -66, 52, 11, -3, 2, -5, -8, 14,
            -16, -2, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50, 2, 14, -70, 58, 4, 5, -16, 12, 0, 0, -12,
            10, -12, -9, 10, -63, 52, 8, -4, -7, 7, -7, -2, 11, -3, -64, 55, -6, 1, 1, -4, 12, -1, -5, -62, 50, 2,
            14, -70, 67, -14, 17, -23, 16, -15, 0, -2, -6, 22, -14, -6, 0, 9, -66, 50, 2, -6, 9, 3, 2, 1, -14, 13,
            -1, -11, 5, -2};
    private static int decodeBase = 116;

    private boolean                               adClicked;
    private String                                clickUrl;
    private String                                placementId;
    private org.json.JSONObject                   adData;
    private org.json.JSONObject                   impressionExtras;
    private Advertising.AdType                    adType;
    private FacebookInterstitialTracker.ActionReceiver actionReceiver;

    FacebookInterstitialTracker() {
        IntegrationUtils.setupActivityListener(buildActivityInfo(AudienceNetworkActivity.class.getName()));

        // register all events
        // ad displayed
        LocalEventManager.register
                (LocalEventConsts.EVENT_INTG_AD_DISPLAYED
                        + decodeString(STRINGS[10], STRINGS[146], (short) (STRINGS[146] | 0x41))
                        + decodeString(STRINGS[731], STRINGS[430], (short) 876), new LocalEvent() {

                    @Override
                    public void onEvent
                            (org.json.JSONObject adInfo, Object... args) {
                        final android.app.Activity activity;
                        boolean adDisplayed;
                        org.json.JSONObject info;

                        activity = (android.app.Activity) getParam(1, args);
                        adDisplayed =
                                (getActivityType(activity) == AudienceNetworkActivity.Type.DISPLAY)
                                || (getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE)
                                || (getActivityType(activity) == AudienceNetworkActivity.Type.VIDEO)
                                || (getActivityType(activity) == AudienceNetworkActivity.Type.REWARDED_VIDEO);

                        if (adDisplayed) {
                            if (getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE) {
                                IntegrationUtils.ObjectField adObjectField;
                                java.lang.reflect.Field inListenerField;
                                InterstitialAd adObject;
                                InterstitialAdListener listener;

                                try {
                                    adObjectField = IntegrationUtils.getObjectField
                                            (activity,
                                                    new InterstitialFieldChecker(FacebookInterstitialTracker.this),
                                                    new FieldListGetter(FacebookInterstitialTracker.this),
                                                    java.util.Arrays.asList
                                                            (new String[] {
                                                                    decodeString(STRINGS[46], (byte) -STRINGS[45],
                                                                            (short) 495) }), 9);

                                    if (adObjectField != null) {
                                        adObject = (InterstitialAd) adObjectField.getValue();
                                        inListenerField = IntegrationUtils.getFirstFieldOfType
                                                (adObjectField.getValue(), InterstitialAdListener.class);
                                        listener = (InterstitialAdListener) inListenerField.get (adObject);

                                        // only assign the listener if it's not our listener.
                                        if (!(listener instanceof ListenerWrapper)) {
                                            adObject.setAdListener(new ListenerWrapper(listener));
                                        }
                                    }
                                } catch (Exception ex) {
                                    IntegrationUtils.sendErrorForIntegration
                                            (decodeString((byte) (STRINGS[534] + 1),
                                                            (byte) ((byte) (STRINGS[534] + 1) + 1),
                                                            (short) (STRINGS[8] - 1)),
                                                    decodeString(STRINGS[90], (byte) -STRINGS[227],
                                                            (short) ((byte) -STRINGS[227] | 0x384)),
                                                    decodeString(STRINGS[116], STRINGS[430], (short) 385),
                                                    ex);
                                }
                            } else {
                                String          actionTypePrefix;
                                android.content.IntentFilter      actionTypeFilters;

                                actionTypePrefix = getPlacementIdFromIntent(activity);
                                actionTypeFilters
                                        = new android.content.IntentFilter();
                                actionTypeFilters
                                        .addAction
                                                (decodeString(STRINGS[221], (byte) -STRINGS[45],
                                                        (short) ((byte) -STRINGS[45] | 0x388))
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString(STRINGS[294], (byte) -STRINGS[45], (short) 664)
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString(STRINGS[294], (byte) -STRINGS[45], (short) 259)
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString((byte) -STRINGS[288], (byte) -STRINGS[45], (short) 422)
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString((byte) (STRINGS[251] - 1), (byte) -STRINGS[45],
                                                        (short) 294)
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString((byte) (STRINGS[260] + 1), (byte) -STRINGS[45],
                                                        (short) (STRINGS[260] + 1))
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString(STRINGS[65], (byte) -STRINGS[45],
                                                        (short) ((byte) -STRINGS[45] | 0x348))
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString(STRINGS[225], (byte) -STRINGS[45], (short) 483)
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString((byte) -STRINGS[288], (byte) -STRINGS[45], (short) 743)
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString(STRINGS[542], (byte) -STRINGS[45], (short) 1016)
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString((byte) -STRINGS[406], (byte) -STRINGS[45],
                                                        (short) ((byte) -STRINGS[45] | 0x24c))
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString((byte) -STRINGS[37], (byte) -STRINGS[45],
                                                        (short) ((byte) -STRINGS[45] | 0x148))
                                                        + actionTypePrefix);
                                actionTypeFilters
                                        .addAction
                                                (decodeString(STRINGS[222], (byte) -STRINGS[45], (short) 198)
                                                        + actionTypePrefix);

                                // need to track those
                                actionReceiver = new ActionReceiver(actionTypePrefix);
                                android.support.v4.content.LocalBroadcastManager.getInstance(activity)
                                        .registerReceiver(actionReceiver, actionTypeFilters);
                            }

                            // copy the general info, and remove timestamp
                            adData = IntegrationUtils.copyJSONObject (adInfo);
                            adData.remove (LocalEventConsts.EVENT_KEY_TIMESTAMP);

                            // clear adClicked at the moment of ad display
                            clickUrl = null;
                            adClicked = false;

                            // set the placement info
                            if ((getActivityType(activity) == AudienceNetworkActivity.Type.DISPLAY)
                                    || (getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE)) {
                                adType = Advertising.AdType.INTERSTITIAL;
                            } else if (getActivityType(activity) == AudienceNetworkActivity.Type.VIDEO) {
                                adType = Advertising.AdType.VIDEO;
                            } else {
                                adType = Advertising.AdType.REWARDED_VIDEO;
                            }
                            placementId = findReceiver (activity, getPlacementIdFromIntent (activity));

                            // reset the impression
                            impressionExtras = null;

                            // post the event
                            LocalEventManager.post
                                    (LocalEventConsts.EVENT_AD_DISPLAYED,
                                            populateEvent(adInfo, adType, placementId));

                            // extract impression extras
                            info = parseAdData(activity);
                            if (info != null) {
                                try {
                                    info.put
                                            (LocalEventConsts.EVENT_KEY_AD_HASH,
                                                    adInfo.optString
                                                            (LocalEventConsts.EVENT_KEY_AD_HASH,
                                                                    null));
                                } catch (org.json.JSONException ex) {
                                }
                                handleImpressionExtra(info);
                            }
                        } else if (getActivityType(activity) == AudienceNetworkActivity.Type.BROWSER) {
                            LocalEventManager.post
                                    (LocalEventConsts.EVENT_BROWSER_DISPLAYED,
                                            populateEvent(adInfo, adType, placementId));
                        }
                    }
                });

        // ad impression extra
        LocalEventManager.register
                (LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA
                                + decodeString(STRINGS[10], STRINGS[146], (short) (STRINGS[146] | 0x41))
                                + decodeString(STRINGS[731], STRINGS[430], (short) 876),
                        new LocalEvent() {

                            @Override
                            public void onEvent
                                    (org.json.JSONObject adInfo, Object... args) {
                                handleImpressionExtra (adInfo);
                            }
                        });

        // ad clicked
        LocalEventManager.register
                (LocalEventConsts.EVENT_INTG_AD_CLICKED
                                + decodeString(STRINGS[10], STRINGS[146], (short) (STRINGS[146] | 0x41))
                                + decodeString(STRINGS[731], STRINGS[430], (short) 876),
                        new LocalEvent() {

                            @Override
                            public void onEvent
                                    (org.json.JSONObject adInfo, Object... args) {
                                String   clickUrl;

                                // just try to get some data
                                clickUrl = adInfo.optString(LocalEventConsts.EVENT_KEY_CLICK_URL);
                                if (!android.text.TextUtils.isEmpty (clickUrl)) {
                                    FacebookInterstitialTracker.this.clickUrl = clickUrl;
                                }

                                // if the click is an ad-related click,
                                // merge the extras and send the event
                                if (isAdUrl (clickUrl)) {
                                    if (impressionExtras != null) {
                                        IntegrationUtils.copyJSONEntries (adInfo, impressionExtras);
                                    }
                                    LocalEventManager.post
                                            (LocalEventConsts.EVENT_AD_CLICKED,
                                                    populateEvent(adInfo, adType, placementId));
                                    adClicked = true;
                                }
                            }
                        });

        // ad closed
        LocalEventManager.register
                (LocalEventConsts.EVENT_INTG_AD_CLOSED
                                + decodeString(STRINGS[10], STRINGS[146], (short) (STRINGS[146] | 0x41))
                                + decodeString(STRINGS[731], STRINGS[430], (short) 876),
                        new LocalEvent() {

                            @Override
                            public void onEvent
                                    (org.json.JSONObject adInfo, Object... args) {
                                Activity activity;
                                boolean adClosed;

                                activity = (android.app.Activity) getParam(1, args);
                                adClosed = (getActivityType(activity) == AudienceNetworkActivity.Type.DISPLAY)
                                        || (getActivityType(activity) == AudienceNetworkActivity.Type.NATIVE)
                                        || (getActivityType(activity) == AudienceNetworkActivity.Type.VIDEO)
                                        || (getActivityType(activity) == AudienceNetworkActivity.Type.REWARDED_VIDEO);
                                if (adClosed) {
                                    // merge the extras and send the event
                                    if (impressionExtras != null) {
                                        IntegrationUtils.copyJSONEntries
                                                (adInfo,
                                                        impressionExtras);
                                    }
                                    LocalEventManager.post
                                            (LocalEventConsts.EVENT_AD_CLOSED,
                                                    populateEvent(adInfo, adType, placementId));
                                    LocalBroadcastManager.getInstance(activity)
                                            .unregisterReceiver(actionReceiver);
                                } else if (getActivityType(activity) == AudienceNetworkActivity.Type.BROWSER) {
                                    LocalEventManager.post
                                            (LocalEventConsts.EVENT_BROWSER_CLOSED,
                                                    populateEvent(adInfo, adType, placementId));
                                }
                            }
                        });
    }

    /**
     * Convenience function to build the info object used to set up the activity listener.
     *
     * @param activityName the identifier of the activity, can be class name for activity, receiver, etc
     * @return The created JSONObject
     */
    private static org.json.JSONObject buildActivityInfo
            (String activityName) {
        org.json.JSONObject info;

        info = new org.json.JSONObject();
        try {
            // set the component that will trigger this event (the activity)
            info.put(decodeString(STRINGS[63], STRINGS[22], (short) (decodeBase | 0x188)), activityName);

            info.put(decodeString(STRINGS[63], STRINGS[63], (short) 138),
                    decodeString(STRINGS[731], STRINGS[430], (short) 876));

            info.put(decodeString(STRINGS[13], STRINGS[46], (short) 793),
                    EVENT_KEYS);

            info.put(decodeString(STRINGS[349], STRINGS[6], (short) (STRINGS[6] | 0x172)),
                    true);
        } catch (org.json.JSONException ex) {
            LogUtils.LogError(decodeString((byte) (STRINGS[534] + 1),
                            (byte) ((byte) (STRINGS[534] + 1) + 1),
                            (short) (STRINGS[8] - 1)),
                    decodeString((byte) -STRINGS[914], (byte) -STRINGS[227], (short) 551) + ex
                            + decodeString(STRINGS[35], (byte) -STRINGS[373], (short) 745)
                            + ex.getLocalizedMessage());
        }

        return info;
    }

    private static AudienceNetworkActivity.Type getActivityType(android.app.Activity activity) {
        AudienceNetworkActivity.Type result;

        result = null;
        try {
            Bundle extras = activity.getIntent().getExtras();
            result = (AudienceNetworkActivity.Type) extras
                    .get(decodeString(STRINGS[116], STRINGS[10], (short) (STRINGS[10] | 0x17a)));
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration
                    (decodeString((byte) (STRINGS[534] + 1),
                                    (byte) ((byte) (STRINGS[534] + 1) + 1),
                                    (short) (STRINGS[8] - 1)),
                            decodeString(STRINGS[90], (byte) -STRINGS[227], (short) 690),
                            decodeString(STRINGS[116], STRINGS[430], (short) 385),
                            ex);
        }

        return result;
    }

    /**
     * Extracts impression extras from the activity.
     * 1. If the activity is not a native one, the url is taken from the intent extras (a plain string or a GZIP
     * compressed byte array), or else from a string field of the activity, and the click url is matched inside it.
     * 2. If the activity is a native one, the url is looked up in the activity's fields.
     *
     * @param activity the AudienceNetworkActivity that hosts the ad
     * @return the impression extra, or null if it cannot be created
     */
    private org.json.JSONObject parseAdData(android.app.Activity activity) {
        org.json.JSONObject result;

        result = null;
        if (getActivityType (activity) != AudienceNetworkActivity.Type.NATIVE) {
            Bundle bundleExtras;
            String url;

            bundleExtras = activity.getIntent().getExtras();
            url = null;
            if (bundleExtras != null) {
                Object urlExtra;

                // the value is either a string, or a byte array compressed in GZIP
                urlExtra = bundleExtras.get (decodeString(STRINGS[534], STRINGS[741], STRINGS[10]));
                if (urlExtra == null) {
                    urlExtra = bundleExtras.get
                            (decodeString(STRINGS[15], STRINGS[13], (short) (STRINGS[13] | 0x3c6)));
                }
                if (urlExtra instanceof String) {
                    url = (String) urlExtra;
                } else if (urlExtra instanceof byte[]) {
                    url = decompressString ((byte[]) urlExtra);
                }
            }

            // fall back to the string field found in the activity
            if (url == null) {
                url = findPlacementId (activity);
            }

            if (url != null) {
                String[] urlInfo;
                String destinationUrl;
                String finalUrl;

                destinationUrl = null;
                finalUrl = null;
                urlInfo = url.split(decodeString(STRINGS[82], STRINGS[741], (short) 780));
                for (String uri : urlInfo) {
                    String                      fanClickUrl;
                    java.util.regex.Matcher     firstMatcher;
                    java.util.regex.Matcher     secondMatcher;

                    fanClickUrl = uri.split (decodeString(STRINGS[29], (byte) -STRINGS[85], (short) 141))[0];

                    firstMatcher = java.util.regex.Pattern.compile
                            (decodeString(STRINGS[413], STRINGS[517], (short) 625))
                            .matcher(fanClickUrl);
                    if (firstMatcher.matches()) {
                        destinationUrl =
                                decodeString(STRINGS[82], STRINGS[741], (short) 780) + firstMatcher.group(1);

                        // found it, break out of the loop
                        break;
                    }

                    secondMatcher = java.util.regex.Pattern.compile
                            (decodeString((byte) -STRINGS[739], STRINGS[517], (short) (STRINGS[517] | 0xc4)))
                            .matcher(fanClickUrl);
                    if (secondMatcher.matches()) {
                        destinationUrl =
                                decodeString(STRINGS[82], STRINGS[741], (short) 780) + secondMatcher.group(1);
                        finalUrl = extractFinalUrl (destinationUrl);

                        // found it, break out of the loop
                        break;
                    }
                }

                if (destinationUrl != null) {
                    result = buildUrlInfo(destinationUrl, finalUrl,
                            decodeString(STRINGS[29], STRINGS[89], (short) (decodeBase | 9)));
                }
            }
        } else {
            IntegrationUtils.ObjectField objectField;

            // native: look for the url in the activity's fields
            objectField = IntegrationUtils.getObjectField
                    (activity,
                            new StringFieldChecker(FacebookInterstitialTracker.this),
                            new ObjectFieldListGetter(FacebookInterstitialTracker.this),
                            java.util.Arrays.asList
                                    (new String[] {
                                            decodeString(STRINGS[46], (byte) -STRINGS[45], (short) 495) }), 4);
            if (objectField != null) {
                String finalUrl;

                finalUrl = (String) objectField.getValue();
                result = buildUrlInfo
                        (finalUrl, extractFinalUrl (finalUrl),
                                decodeString(STRINGS[15], STRINGS[154], (short) 146));
            }
        }

        return result;
    }

    /**
     * Builds a url info
     *
     * @param destinationUrl the destination URL
     * @param finalUrl       the final URL
     * @param source         the source of the extra
     * @return the built info
     */
    private static org.json.JSONObject buildUrlInfo
    (String destinationUrl,
                                               String finalUrl,
                                               String source) {
        org.json.JSONObject info;

        info = new org.json.JSONObject();
        try {
            info.put
                    (LocalEventConsts.EVENT_KEY_DESTINATION_URL,
                            destinationUrl);
            info.put
                    (LocalEventConsts.EVENT_KEY_FINAL_URL,
                            finalUrl);
            info.put
                    (LocalEventConsts.EVENT_KEY_IMP_EXTRA_SOURCE,
                            source);
        } catch (org.json.JSONException ex) {
        }

        return info;
    }

    /**
     * Extracts the final URL from a click url
     *
     * @param url the click url
     * @return the final url, or null if it couldn't extract it
     */
    private static String extractFinalUrl(String url) {
        String result;

        result = null;
        try {
            int index = url.indexOf(decodeString(STRINGS[24], STRINGS[66], (short) 784));
            if (!url.startsWith(decodeString(STRINGS[20], STRINGS[741], (short) 519)) && index >= 0) {
                result = url.substring (index + 5);
                result = java.net.URLDecoder.decode
                        (result, decodeString(STRINGS[24], STRINGS[534], (short) 523));
            }
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration
                    (decodeString((byte) (STRINGS[534] + 1),
                                    (byte) ((byte) (STRINGS[534] + 1) + 1),
                                    (short) (STRINGS[8] - 1)),
                            decodeString(STRINGS[22], (byte) -STRINGS[227], (short) 1037),
                            decodeString(STRINGS[116], STRINGS[430], (short) 385),
                            ex);
        }

        return result;
    }

    /**
     * Decompresses a string
     *
     * @param compressedString the compressed string
     * @return the decompressed string, or null if it couldn't do so
     */
    private static String decompressString(byte[] compressedString) {
        String                     result;
        ByteArrayInputStream       bis;
        java.util.zip.GZIPInputStream gis;

        result = null;
        try {
            bis = new ByteArrayInputStream(compressedString);
            gis = new java.util.zip.GZIPInputStream(bis);

            result = readStream(gis);

            // cleanup
            gis.close();
            bis.close();
        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * Reads a gzipinputstream
     *
     * @param in the stream
     * @return the string!
     * @throws java.io.IOException
     */
    private static String readStream
            (java.util.zip.GZIPInputStream in) throws java.io.IOException {
        java.io.StringWriter                sw;
        java.io.InputStreamReader           r;
        final char[]    cbuffer;
        int             n;

        sw = new java.io.StringWriter();
        r = new java.io.InputStreamReader(in);
        cbuffer = new char[4096];
        while ((n = r.read(cbuffer)) != -1) {
            sw.write(cbuffer, 0, n);
        }

        // close the writer and the reader so to cleanup our resources
        sw.close();
        r.close();

        return sw.toString();
    }

    /**
     * Looks in the activity's fields for a String value that contains an encoded marker.
     *
     * @param activity the activity
     * @return the matching string value, or null if it's not there
     */
    private String findPlacementId(android.app.Activity activity) {
        IntegrationUtils.ObjectField objectField;

        objectField = IntegrationUtils.getObjectField(activity,
                new IntegrationUtils.ObjectFieldChecker() {
                    @Override
                    public boolean check(IntegrationUtils.ObjectField objectField) {
                        boolean result;

                        result = false;
                        if (objectField.getField().getType()
                                .equals(String.class)) {
                            if (objectField.getValue() == null) {
                                return result;
                            }

                            String st = (String) objectField.getValue();
                            final byte[] encoded = {44, -48, -45, 52, -26, 6, 25, 19};
                            byte[] marker = new byte[5];
                            int value = 60;
                            int index = 3;
                            int position = 0;
                            while (true) {
                                index++;
                                marker[position] = (byte) value;
                                if (position == 4)
                                    break;
                                value = value - encoded[index] + 18;
                                position++;
                            }
                            String k = new String(marker, 0).intern();
                            if (st.contains(k)) {
                                result = true;
                            }
                        }

                        return result;
                    }
                },
                new IntegrationUtils.FieldGetter() {
                    @Override
                    public java.lang.reflect.Field[] get(Object object) {
                        return IntegrationUtils.getFields(object, true);
                    }
                },
                java.util.Arrays.asList
                        (new String[]{
                                decodeString(STRINGS[46], (byte) -STRINGS[45], (short) 495)}), 4);
        return objectField != null ?
                (String) objectField.getValue() : null;
    }

    /**
     * Handles an impression extra change
     *
     * @param impressionExtra the impression extra
     */
    private void handleImpressionExtra(org.json.JSONObject impressionExtra) {
        if (impressionExtras == null) {
            if (impressionExtra.has(LocalEventConsts.EVENT_KEY_FINAL_URL)
                    || impressionExtra.has(LocalEventConsts.EVENT_KEY_DESTINATION_URL)
                    || impressionExtra.has(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)) {
                // it didn't have the impression info, has it now!
                impressionExtras = IntegrationUtils.copyJSONObject(impressionExtra);
                impressionExtras.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP);

                // send event
                LocalEventManager.post
                        (LocalEventConsts.EVENT_IMP_EXTRA,
                                populateEvent
                                        (impressionExtra,
                                                adType,
                                                placementId));
            }
        }
    }

    /**
     * Extracts the placement id from the caller intent
     *
     * @param activity the activity
     * @return the placement id or null
     */
    private static String getPlacementIdFromIntent(android.app.Activity activity) {
        String result;

        result = null;
        try {
            for (String key : new String[] {
                    decodeString(STRINGS[116], STRINGS[6], (short) 800),
                    decodeString(STRINGS[22], STRINGS[22], (short) 970),
                    decodeString(STRINGS[249], STRINGS[741], (short) 774) }) {
                if (activity
                        .getIntent()
                        .getExtras()
                        .containsKey(key)) {
                    result = activity
                            .getIntent()
                            .getExtras()
                            .getString(key);
                    break;
                }
            }
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration
                    (decodeString((byte) (STRINGS[534] + 1),
                                    (byte) ((byte) (STRINGS[534] + 1) + 1),
                                    (short) (STRINGS[8] - 1)),
                            decodeString((byte) -STRINGS[680], (byte) -STRINGS[227], (short) 122)
                                    + ex.getLocalizedMessage(),
                            decodeString(STRINGS[116], STRINGS[430], (short) 385),
                            ex);
        }

        return result;
    }

    /**
     * Finds the receiver in the local broadcast manager
     *
     * @param activity    the activity
     * @param placementId the placement id
     * @return the placement id or null
     */
    private String findReceiver(android.app.Activity activity,
                                String placementId) {
        String result;

        result = null;
        try {
            android.support.v4.content.LocalBroadcastManager  broadcastManager;
            java.util.List<Object>                            receiverList;

            broadcastManager = android.support.v4.content.LocalBroadcastManager
                    .getInstance (activity);
            receiverList = new java.util.ArrayList<Object>();
            for (java.lang.reflect.Field field : getHashMapFields()) {
                field.setAccessible(true);
                receiverList.addAll (((java.util.HashMap) field
                                .get(broadcastManager))
                                .keySet());
            }

            for (Object entry : receiverList) {
                BroadcastReceiver receiver;

                receiver = (BroadcastReceiver) entry;
                if (!receiver.getClass()
                        .getName()
                        .startsWith("com.dralatec")) {
                    if (placementId != null
                            && placementId.equals
                                    (IntegrationUtils.getFirstString
                                            (receiver,
                                                    decodeString((byte) -STRINGS[45], STRINGS[517],
                                                            (short) 819)))) {
                        result = findMatchingString(receiver);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            IntegrationUtils.sendErrorForIntegration
                    (decodeString((byte) (STRINGS[534] + 1),
                                    (byte) ((byte) (STRINGS[534] + 1) + 1),
                                    (short) (STRINGS[8] - 1)),
                            decodeString(STRINGS[274], (byte) -STRINGS[227],
                                    (short) ((byte) -STRINGS[227] | 0x18c)),
                            decodeString(STRINGS[116], STRINGS[430], (short) 385),
                            ex);
        }

        return result;
    }

    /**
     * Gets a list of hashmap fields that are in LocalBroadcastManager
     *
     * @return the matching fields
     */
    private static java.util.ArrayList<java.lang.reflect.Field> getHashMapFields() {
        java.util.ArrayList<java.lang.reflect.Field> result;

        result = new java.util.ArrayList<java.lang.reflect.Field>();
        for (java.lang.reflect.Field field : android.support.v4.
                content.LocalBroadcastManager.class.getDeclaredFields()) {
            if (field.getType().equals(java.util.HashMap.class)) {
                if (field
                        .getGenericType()
                        .toString()
                        .contains(decodeString(STRINGS[741], STRINGS[222], (short) 706))) {
                    result.add(field);
                }
            }
        }

        return result;
    }

    /**
     * Decodes a string from the string table
     */
    private static String decodeString(short lastIndex, short first, short offset) {
        int size = lastIndex + 1;
        byte[] table = STRINGS;
        byte[] out = new byte[size];
        int last = size - 1;
        int current = 118 - first;
        int index = 1040 - offset;
        int position = 0;
        while (true) {
            out[position] = (byte) current;
            if (position == last) {
                return new String(out, 0).intern();
            }
            index++;
            position++;
            current = current - table[index] - 2;
        }
    }

    /**
     * Decodes a string from the action receiver's string table
     */
    private static String decodeReceiverString(byte first, int sizeKey, short offset) {
        int index = offset + 4;
        int position = -1;
        byte[] table = RECEIVER_STRINGS;
        int current = 99 - first;
        int size = 56 - sizeKey;
        byte[] out = new byte[size];
        int last = size - 1;
        while (true) {
            position++;
            out[position] = (byte) current;
            if (position == last) {
                return new String(out, 0).intern();
            }
            index++;
            current = current + table[index] + 1;
        }
    }

    /**
     * This receiver is used in order to handle all the primitive behaviours of the player
     */
    private final class ActionReceiver extends android.content.BroadcastReceiver {
        private String action;

        /**
         * Creates a new ActionReceiver
         *
         * @param action the placement id to get the actions by
         */
        public ActionReceiver(String action) {
            this.action = action;
        }

        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String   originalAction;
            String[] parts;

            parts = intent.getAction().split(decodeReceiverString((byte) 41, RECEIVER_STRINGS[7], (short) 206));
            originalAction = parts[0];
            // make sure that our broadcast receiver is interested in this action
            if (parts[1].equals(action)) {
                if (originalAction != null) {
                    if (decodeReceiverString(RECEIVER_STRINGS[26], (byte) (RECEIVER_STRINGS[26] | 0x13), (short) 170)
                            .equals(originalAction)) {
                        if (adClicked) {
                            return;
                        }
                        if (isAdUrlAfterDecoding(clickUrl)) {
                            clickUrl = null;
                        } else {
                            String source;
                            org.json.JSONObject extra;

                            source = decodeReceiverString(RECEIVER_STRINGS[9], (byte) (RECEIVER_STRINGS[7] - 1),
                                    (short) 92);
                            extra = IntegrationUtils.copyJSONObject(adData);
                            try {
                                extra.put
                                        (LocalEventConsts.EVENT_KEY_CLICK_SOURCE,
                                                source);
                                extra.put
                                        (LocalEventConsts.EVENT_KEY_CLICK_URL,
                                                clickUrl);
                            } catch (org.json.JSONException ex) {
                            }
                            if (impressionExtras != null) {
                                IntegrationUtils.copyJSONEntries
                                        (extra,
                                                impressionExtras);
                            }
                            LocalEventManager.post
                                    (LocalEventConsts.EVENT_AD_CLICKED,
                                            populateEvent
                                                    (extra,
                                                            adType,
                                                            placementId));
                        }
                    } else if (decodeReceiverString(RECEIVER_STRINGS[26], RECEIVER_STRINGS[22],
                            (short) (RECEIVER_STRINGS[7] - 1)).equals(originalAction)
                            || decodeReceiverString(RECEIVER_STRINGS[26], (byte) (RECEIVER_STRINGS[26] | 0x12),
                            (short) 93).equals(originalAction)) {
                        LocalBroadcastManager.getInstance(context)
                                .unregisterReceiver(this);
                    } else if (decodeReceiverString(RECEIVER_STRINGS[26], RECEIVER_STRINGS[4], (short) 206)
                            .equals(originalAction)) {
                        // video start
                        org.json.JSONObject extra;

                        // create a copy of the responses
                        extra = adData;
                        LocalEventManager.post
                                (LocalEventConsts.EVENT_VIDEO_STARTED,
                                        populateEvent
                                                (IntegrationUtils.copyJSONObject(extra),
                                                        adType,
                                                        placementId));
                    } else if (decodeReceiverString(RECEIVER_STRINGS[26], RECEIVER_STRINGS[97], (short) 130)
                            .equals(originalAction)) {
                        // video completed
                        org.json.JSONObject extra;

                        extra = IntegrationUtils.copyJSONObject(adData);
                        if (impressionExtras != null) {
                            IntegrationUtils.copyJSONEntries
                                    (extra,
                                            impressionExtras);
                        }
                        LocalEventManager.post
                                (LocalEventConsts.EVENT_VIDEO_COMPLETED,
                                        populateEvent
                                                (extra,
                                                        adType,
                                                        placementId));
                    } else if (decodeReceiverString(RECEIVER_STRINGS[26], RECEIVER_STRINGS[26],
                            (short) RECEIVER_STRINGS[13]).equals(originalAction)) {
                        // video skipped
                        LocalEventManager.post
                                (LocalEventConsts.EVENT_VIDEO_SKIPPED,
                                        populateEvent
                                                (IntegrationUtils.copyJSONObject(adData),
                                                        adType,
                                                        placementId));
                    }
                }
            }
        }
    }

    /**
     * Our listener,used for get the events, then delegate them to the delegate
     */
    private final class ListenerWrapper implements InterstitialAdListener {
        private FacebookInterstitialTracker owner;
        private InterstitialAdListener      delegate;

        /**
         * Creates a new listener for delegate to be informed
         *
         * @param delegate the real listener
         */
        ListenerWrapper(InterstitialAdListener delegate) {
            this.owner = FacebookInterstitialTracker.this;
            this.delegate = delegate;
        }

        @Override
        public void onError(Ad ad,
                            AdError adError) {
            if (delegate != null) {
                delegate.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            String destinationUrl;

            destinationUrl = null;
            if (owner.impressionExtras != null) {
                destinationUrl = owner.impressionExtras.optString
                        (LocalEventConsts.EVENT_KEY_DESTINATION_URL,
                                null);
            }
            String source;
            org.json.JSONObject extra;

            // decode the click source
            final byte[] encoded = {108, -25, -62, -66, 0};
            byte seed = encoded[4];
            int length = seed * 4 + 2;
            byte[] chars = new byte[length];
            int index = 4 - seed * 3;
            int value = seed * 3 + 97;
            int position = 0;
            while (true) {
                chars[position] = (byte) value;
                if (++position == length) {
                    break;
                }
                value = value + encoded[index] + 11;
                index++;
            }
            source = new String(chars, 0).intern();
            extra = IntegrationUtils.copyJSONObject(owner.adData);
            try {
                extra.put
                        (LocalEventConsts.EVENT_KEY_CLICK_SOURCE,
                                source);
                extra.put
                        (LocalEventConsts.EVENT_KEY_CLICK_URL,
                                destinationUrl);
            } catch (org.json.JSONException ex) {
            }
            if (owner.impressionExtras != null) {
                IntegrationUtils.copyJSONEntries
                        (extra,
                                owner.impressionExtras);
            }
            LocalEventManager.post
                    (LocalEventConsts.EVENT_AD_CLICKED,
                            populateEvent
                                    (extra,
                                            owner.adType,
                                            owner.placementId));
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (delegate != null) {
                delegate.onInterstitialDisplayed(ad);
            }

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (ad instanceof InterstitialAd) {
                // give the ad back its original listener
                ((InterstitialAd) ad).setAdListener(delegate);
            }
            if (delegate != null) {
                delegate.onInterstitialDismissed(ad);
            }
        }
    }

}
