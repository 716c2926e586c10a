package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsonResultListener;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON events for Traceback.
 */
/* package */ class MoPubEventBuilder {

    /* package */ HashMap cache;
    private TracebackMoPub sdk;

    /* package */ MoPubEventBuilder(TracebackMoPub sdkInst) {
        cache = new HashMap();
        sdk = sdkInst;
    }

    /* package */ final TracebackMoPub getSdk() {
        // Lets the anonymous callback reach the script context for its error message.
        return sdk;
    }

    /**
     * Creates the MoPub base event object.
     *
     * @param uuid the first value of the event
     * @param source the second value of the event
     * @return the JSON event
     */
    /* package */ static JSONObject buildBaseEvent(String uuid, String source) {
        JSONObject object = new JSONObject();
        // On JSONException the error is logged and the event is returned with only the puts made
        // before the failure.
        try {
            object.put(decodeString((byte) -stringTable[335], (short) 312, (byte) stringTable[65]), uuid);
            object.put(decodeString((byte) stringTable[193], (short) (seed & 0x20), (byte) stringTable[65]), source);
            object.put(decodeString((byte) stringTable[5], (short) (stringTable[5] | 0xa7),
                    (byte) ((short) (stringTable[5] | 0xa7) & 0x78)), true);
            object.put(decodeString((byte) stringTable[5], (short) (stringTable[5] | 0x12b), (byte) stringTable[37]), "");
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) stringTable[65], (short) (stringTable[65] | 0x55), (byte) stringTable[31]),
                    decodeString((byte) (seed & 0x30), (short) 351, (byte) stringTable[246]) + e
                            + decodeString((byte) (seed & 0x157), (short) (seed & 0x30), (byte) stringTable[182]) + e.getLocalizedMessage());
        }
        return object;
    }

    /**
     * Creates the MoPub base event object and adds a flag marking it as tracked.
     *
     * @param uuid the first value of the event
     * @param source the second value of the event
     * @return the JSON event
     */
    /* package */ static JSONObject buildTrackedEvent(String uuid, String source)
    {
        // Carries all base fields, plus one more flag. If that put fails, the base event is
        // returned unchanged.
        JSONObject object = buildBaseEvent(uuid, source);
        try {
            object.put(decodeString((byte) stringTable[206], (short) (stringTable[206] | 0x10b), (byte) stringTable[185]), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) stringTable[65], (short) (stringTable[65] | 0x55), (byte) stringTable[31]),
                    decodeString((byte) (seed & 0x30), (short) 351, (byte) stringTable[246]) + e
                            + decodeString((byte) (seed & 0x157), (short) (seed & 0x30), (byte) stringTable[182]) + e.getLocalizedMessage());
        }
        return object;
    }

    /**
     * Populates MoPub event JSON.
     *
     * @param event the event JSON
     * @param type the ad type
     * @param unitId the ad unit ID
     * @param eventExtras extra entries copied into the event, may be {@code null}
     * @return the filled event JSON
     */
    /* package */ final JSONObject fillEventData(JSONObject event, Advertising.AdType type,
            String unitId, JSONObject eventExtras) {
        // Extras are copied first, so a click URL from them drives the package lookup. The keys
        // put below then override the same keys from the extras.
        if (eventExtras != null) {
            IntegrationUtils.copyJSONEntries(event, eventExtras);
        }
        if (event.has(LocalEventConsts.EVENT_KEY_CLICK_URL)) {
            try {
                event.put(LocalEventConsts.EVENT_KEY_AD_PACKAGE,
                        IntegrationUtils.extractPackageNameFromString(
                                event.optString(LocalEventConsts.EVENT_KEY_CLICK_URL)));
            } catch (JSONException e) {
                LogUtils.LogError(decodeString((byte) stringTable[65], (short) (stringTable[65] | 0x55), (byte) stringTable[31]),
                        decodeString((byte) (seed & 0x30), (short) (seed & 0x3de),
                                (byte) stringTable[2]) + e.getLocalizedMessage());
            }
        }
        // One try covers every put here, so a failure skips the puts after it.
        try {
            event.put(decodeString((byte) -stringTable[335], (short) stringTable[22], (byte) (stringTable[52] - 1)), unitId);
            // For a null type, put with a null value removes the key, so it also clears an ad type
            // copied in from the extras.
            Integer adTypeValue = null;
            if (type != null) {
                adTypeValue = type.getValue();
            }
            event.put(LocalEventConsts.EVENT_KEY_AD_TYPE, adTypeValue);
            event.put(LocalEventConsts.EVENT_KEY_INTEGRATION,
                    decodeString((byte) stringTable[55], (short) stringTable[246], (byte) stringTable[52]));
            event.put(LocalEventConsts.EVENT_KEY_IV, TracebackMoPub.INTEGRATION_VERSION);
            event.put(LocalEventConsts.EVENT_KEY_SIV, sdk.getSdkVersion());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) stringTable[65], (short) (stringTable[65] | 0x55), (byte) stringTable[31]),
                    decodeString((byte) (seed & 0x30), (short) (seed & 0x393), (byte) (seed & 0x17)) + e.getLocalizedMessage());
        }
        return event;
    }

    /**
     * Creates MoPub ad impression event object.
     *
     * @param response the ad response
     * @return the ad impression event JSON
     */
    /* package */ static JSONObject buildImpressionEvent(AdResponse response) {
        JSONObject object = new JSONObject();
        try {
            // A null response throws NullPointerException, which this catch does not handle.
            object.put(decodeString((byte) stringTable[55], (short) (stringTable[55] | 0x137),
                    (byte) ((short) (stringTable[55] | 0x137) & 0xe8)), response.getImpressionTrackingUrl());
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) stringTable[65], (short) (stringTable[65] | 0x55), (byte) stringTable[31]),
                    decodeString((byte) (seed & 0x30), (short) 267, (byte) stringTable[5]) + e.getLocalizedMessage());
        }
        return object;
    }

    /**
     * Resolves given ad request/response to JSON payload.
     *
     * @param adResponse the ad response
     * @param listener the ad response result listener
     */
    /* package */ final void resolveAdResponse(AdResponse adResponse,
                                         final JsonResultListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {
            String sdkAdNetworkClassName = adResponse.getNetworkType();
            jsonObj.put(decodeString((byte) stringTable[55], (short) 291, (byte) stringTable[37]), sdkAdNetworkClassName);
            jsonObj.put(decodeString((byte) stringTable[55], (short) (stringTable[55] | 0x26), (byte) stringTable[186]),
                    adResponse.getDspCreativeId());
            jsonObj.put(decodeString((byte) stringTable[55], (short) (stringTable[55] | 0x90), (byte) (seed & 0x2a)),
                    adResponse.getAdType());
            // This network type needs no JS lookup; the payload is returned as is.
            if (decodeString((byte) stringTable[55], (short) stringTable[25], (byte) stringTable[84]).equals(sdkAdNetworkClassName)) {
                listener.onResult(jsonObj);
                return;
            }
            final String jsType = decodeString((byte) stringTable[19], (short) 186, (byte) stringTable[58]);
            // A null network type is passed to the script as an empty string.
            String networkType = "";
            if (sdkAdNetworkClassName != null) {
                networkType = sdkAdNetworkClassName;
            }
            invokeJsCallback(jsType, networkType, adResponse.getStringBody(),
                    listener, jsonObj);
            // The listener has already been answered or will be by the callback, so this return
            // keeps the final onResult below from answering a second time.
            return;
        } catch (JSONException e) {
            LogUtils.LogError(decodeString((byte) stringTable[65], (short) (stringTable[65] | 0x55), (byte) stringTable[31]),
                    decodeString((byte) (seed & 0x30),
                            (short) (seed & 0x15e), (byte) stringTable[0]) + e.getLocalizedMessage());
        }
        listener.onResult(jsonObj);
    }

    /**
     * Calls a JS function with the network type and the ad response body and merges
     * its result into the JSON payload.
     *
     * @param constant the JS function constant
     * @param networkType the network type
     * @param adResponse the ad response string
     * @param listener the result listener
     * @param jsonObj the JSON payload object
     */
    private void invokeJsCallback(String constant,
                                  String networkType,
                                  String adResponse,
                                  final JsonResultListener listener,
                                  final JSONObject jsonObj) {
        JsCallback jsCallback = new JsCallback() {
            // Running differences read by decodeCallbackString. Editing an entry alters every
            // string that reads across it.
            private final byte[] callbackStrings = {43, -89, -108, 100, -14, -1, 2, -4, -46, -1, 2, -4, 81, -81, 14,
                    -18, -2, 9, -6, 6, 70, -75, -10, 82, -83, 12, -15, -3, 8, -9, 83, -71, -13, 2, 1, 76, 3, -1, 1, 0,
                    10, 32, -46, -35, 30, -38, 18, 32, -36, 23, -30, -11, -2, 14, -10, 8, -14, -35, 30, -38, 18, -74,
                    -6, 77};
            // Masks of this value (0xf8 & 0x1e = 0x18) are decode arguments, so it must stay 248.
            private int callbackSeed = 248;

            @Override
            public final void onResult(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.has(decodeCallbackString((byte) callbackStrings[5], (byte) callbackStrings[39],
                            (byte) (callbackStrings[39] | 0x18)))) {
                        // The error entry is removed before reporting, so the reported result
                        // omits it and nothing from an error answer is merged into the payload.
                        String errorMessage = (String) resultJson.remove(decodeCallbackString((byte) callbackStrings[5],
                                (byte) callbackStrings[39], (byte) (callbackStrings[39] | 0x18)));
                        IntegrationUtils.sendErrorForIntegration(decodeCallbackString((byte) (callbackStrings[41] - 1),
                                        (byte) callbackStrings[46], (byte) (callbackStrings[28] - 1)),
                                errorMessage, decodeCallbackString((short) 52,
                                        (byte) (callbackSeed & 0x1e),
                                        (byte) (callbackSeed & 0x1e)), null,
                                resultJson);
                    } else {
                        IntegrationUtils.copyJSONEntries(jsonObj, resultJson);
                    }
                } catch (Exception e) {
                    IntegrationUtils.sendErrorForIntegration(decodeCallbackString((byte) (callbackStrings[41] - 1),
                                    (byte) callbackStrings[46], (byte) (callbackStrings[28] - 1)),
                            decodeCallbackString((byte) callbackStrings[36], (byte) callbackStrings[41],
                                    (byte) callbackStrings[39]) + constant
                                    + decodeCallbackString((byte) (callbackSeed & 0x3e),
                                    (byte) (callbackStrings[20] - 1), (byte) 25) + getSdk().getJsContext().toString(),
                            decodeCallbackString((short) 52, (byte) (callbackSeed & 0x1e),
                                    (byte) (callbackSeed & 0x1e)), e);
                }
                listener.onResult(jsonObj);
            }

            @Override
            public final void onError(String errorMessage) {
                IntegrationUtils.sendErrorForIntegration(
                        decodeCallbackString((byte) (callbackStrings[41] - 1),
                                (byte) callbackStrings[46], (byte) (callbackStrings[28] - 1)), errorMessage,
                        decodeCallbackString((short) 52,
                                (byte) (callbackSeed & 0x1e), (byte) (callbackSeed & 0x1e)), null);
                // A script error still answers the listener, with the payload built so far.
                listener.onResult(jsonObj);
            }

            // Rebuilds a string from the running differences stored in the callback's table.
            private String decodeCallbackString(short offset, short start, byte lengthBase) {
                int index = -1;
                int length = 29 - lengthBase;
                byte[] table = callbackStrings;
                int value = 101 - start;
                int position = offset + 4;
                byte[] chars = new byte[length];
                int last = length - 1;
                while (true) {
                    position++;
                    index++;
                    chars[index] = (byte) value;
                    if (index == last) {
                        // With hibyte 0, each byte becomes one char in 0..255. Interning makes
                        // equal decodes share one instance.
                        return new String(chars, 0).intern();
                    }
                    value = value - table[position] - 1;
                }
            }
        };
        // ScriptBridge answers through onError before this call returns, so the listener is
        // answered on the caller's thread.
        sdk.getJsContext().callFunction(jsCallback, constant, networkType, adResponse);
    }

    /**
     * Extracts and URL-decodes the part of the given string that follows a marker.
     *
     * @param url the link
     * @return the decoded part, or {@code null} if it cannot be extracted
     */
    /* package */ static String extractEncodedUrl(String url) {
        try {
            String substring = "";
            // Returns null when the marker is absent. The +8 below skips the marker only if the
            // marker is 8 characters long.
            int switchVar = url.contains(decodeString((byte) stringTable[55], (short) 98, (byte) -stringTable[183])) ?
                    1 : 0;
            switch (switchVar) {
                case 0: return null;
            }
            substring = url
                    .substring(url.indexOf(decodeString((byte) stringTable[55], (short) 98,
                            (byte) -stringTable[183])) + 8);
            int switchVar0 = substring.contains(decodeString((byte) stringTable[117], (short) 291, (byte) stringTable[171])) ?
                    0 :
                    1;
            // Case 0 means the second marker is present, so the text is cut just before it.
            // Otherwise everything to the end is kept.
            switch (switchVar0) {
                case 0: substring = substring
                .substring(0, substring.indexOf(decodeString(
                        (byte) stringTable[117],
                        (short) 291,
                        (byte) stringTable[171])));
            }
            return URLDecoder.decode(substring, decodeString((byte) (seed & 0x20), (short) 323, (byte) stringTable[52])) ;
        } catch (Exception e) {}
        return null;
    }

    /**
     * Builds MoPub advertiser ID event JSON.
     *
     * @param url the URL holding the advertiser ID query parameter
     * @param destinationUrl the destination URL
     * @return the advertiser ID event JSON, or {@code null} if the URL has no advertiser ID
     */
    /* package */ static JSONObject buildAdvertiserIdEvent(String url, String destinationUrl) {
        JSONObject retObj = null;
        // Returns null when the query parameter is missing. A null destinationUrl leaves that key
        // out, because put with null removes it.
        String id = IntegrationUtils.getQueryParameter(url,
                decodeString((byte) -stringTable[335], (short) stringTable[5], (byte) stringTable[37]));
        if (id != null) {
            retObj = new JSONObject();
            try {
                retObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID, id);
                retObj.put(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE,
                        Advertising.AdvertiserIdType.DOMAIN.getValue());
                retObj.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, destinationUrl);
            } catch (JSONException e) {
                // Ignore.
            }
        }
        return retObj;
    }

    /**
     * Moves the destination URL from the given event object into a new object.
     *
     * @param event the event JSON
     * @return a JSON object holding the destination URL, if there was one
     */
    /* package */ static JSONObject extractDestinationUrl(JSONObject event) {
        JSONObject retObj = new JSONObject();
        try {
            // A missing key throws and leaves retObj empty. The remove below runs either way, so
            // the event never keeps the key.
            retObj.put(LocalEventConsts.EVENT_KEY_DESTINATION_URL,
                    event.getString(LocalEventConsts.EVENT_KEY_DESTINATION_URL));
        } catch (JSONException e) {
            // Ignore, might not exist.
        }
        event.remove(LocalEventConsts.EVENT_KEY_DESTINATION_URL);
        return retObj;
    }

    // Rebuilds a string from the running differences stored in the string table.
    private static String decodeString(short ref, short arrayLen, short switchEndOffset) {
        byte[] table = stringTable;
        int length = 48 - switchEndOffset;
        byte[] chars = new byte[length];
        int position = 355 - arrayLen;
        int value = 117 - ref;
        int index = 0;
        while (true) {
            int next = index + 1;
            chars[index] = (byte) value;
            if (next == length) {
                return new String(chars, 0).intern();
            }
            value -= table[position];
            position++;
            index = next;
        }
    }

    /**
     * Entries are differences between neighbouring chars, so changing or reordering one entry
     * alters every string whose run crosses it.
     */
    private static final byte[] stringTable = {
            3, 69, 13, 11, -45, 0, 3, -3, 82, -67, -15, 13, 4, -19, 11, -5, 7, 71, -83, 14,
            -15, -1, 5, 80, -80, 15, -17, 17, -12, -6, 57, 26, 1, 14, 25, -11, -3, 39, -36, -3, 27, -29, 6, -3, 35, -34,
            -17, 11, -13, 13, -11, -5, 43, -19, -12, 8, 3, 6, 28, -34, 13, -1, -3, -15, -3, 34, -23, -15, -3, 8, -3, 7,
            -19, 23, -2, -17, 51, -34, -17, 11, -13, 13, -11, -5, 37, -37, 9, 11, -45, 0, 3, -3, 82, -67, -15, 13, 4,
            -19, 11, -5, 7, 71, -73, -4, -3, -2, 13, -14, 0, 10, -6, 1, 78, -73, -5, 8, -9, 79, -70, -12, 3, 2, 77, -33,
            -35, 18, -19, -14, 3, 1, 1, -5, 14, 43, 26, -45, 0, 3, -3, 82, -65, -3, 0, -5, -5, 7, 71, -80, 15, -2, -8,
            10, -6, 2, 69, -78, 13, -12, 8, 69, -84, 5, 79, -74, -9, 4, 1, 52, 26, 2, -15, 47, -51, 4, 2, 17, 27, -35,
            4, -7, 8, -15, 45, -41, -3, 31, 33, -33, 2, 14, 14, -14, 3, 12, -19, 4, -18, 52, -41, 3, 4, -9, -6, -3, 47,
            -35, 16, -37, 9, 11, -45, 0, 3, -3, 82, -67, -15, 13, 4, -19, 11, -5, 7, 71, -69, -17, 17, -9, -6, 84, -74,
            -9, 4, 1, 52, 26, 4, 0, 2, 1, 11, 33, -45, -34, 31, -37, 19, 33, -35, 24, -29, -10, -1, 15, -9, 9, -13, -3,
            -8, 25, -4, -9, 1, -45, 0, 3, -3, 82, -71, 2, -15, 0, 11, -5, 7, 71, -67, 2, -12, -3, 15, -8, 2, -7, 78,
            -73, -5, 8, -9, 79, -70, -12, 3, 2, 77, -33, -35, 18, -19, -14, 3, 1, 1, -5, 14, 43, 26, -13, 13, -3, 44,
            -47, 3, 45, -47, 13, 4, -19, 11, -13, 17, 28, -27, -5, -6, 15, -2, -11, 17, -19, 11, -6, 1, 35, -26, -20,
            -2, -1, -5, 19, 12, -17, 7, 6, -15, 4, 4, 11, -2, -2, -3, 15, -25, 5, -11, -3, 5, -5, -11, 2, 12, -8, -5
    };

    /**
     * Several call sites pass masks of this value as decode arguments (0xfd & 0x30 = 0x30, 0xfd &
     * 0x20 = 0x20), so changing it changes those strings.
     */
    private static int seed = 0xfd;

}
