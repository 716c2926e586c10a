/*
 * Receives the string result of a script call for an ad and parses it as JSON. When a particular
 * key is absent, it merges the result with owner.extrasJson and fills a null owner.trackingId from
 * the extras. When the key is present, its value is removed and reported as an integration error.
 * Each branch of onResult, and onError as well, ends by running the AdDisplayedTask, so the
 * displayed event is still posted.
 */
package com.dralatec.traceback.integrations.mopub;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.JsCallback;

import org.json.JSONObject;

final class AdResponseCallback implements JsCallback {
    private MopubAdTracker owner;
    private AdDisplayedTask callback;

    AdResponseCallback(MopubAdTracker owner, AdDisplayedTask callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            final JSONObject extrasFromRequest = new JSONObject(result);
            byte key = (byte) encodedStrings[7];
            // The same key is rebuilt in the else branch, where its value is removed and cast to
            // String. A non-string value there throws ClassCastException, which the catch below
            // reports.
            if (!extrasFromRequest.has(decodeString(key, (byte) (key | 0x38), (byte) encodedStrings[7]))) {
                IntegrationUtils.copyJSONEntries(owner.extrasJson, extrasFromRequest);
                // An id already set, such as the ad unit id stored by ImpressionResultListener, is
                // kept. The lookup reads owner.extrasJson only after the merge above.
                if (owner.trackingId == null) {
                    byte adUnitKey = (byte) encodedStrings[6];
                    if (owner.extrasJson.has(decodeString(adUnitKey, (byte) (adUnitKey | 0x3c), (byte) encodedStrings[46]))) {
                        byte adUnitValueKey = (byte) encodedStrings[6];
                        owner.trackingId = owner.extrasJson.optString(decodeString(adUnitValueKey, (byte) (adUnitValueKey | 0x3c), (byte) encodedStrings[46]), null);
                    }
                }
            } else {
                byte errorKey = (byte) encodedStrings[7];
                String errorDetails = (String) extrasFromRequest.remove(decodeString(errorKey, (byte) (errorKey | 0x38), (byte) encodedStrings[7]));
                byte typeKey = (byte) encodedStrings[7];
                // offset2 is only read, so the masked posOffset is always 106 & 0x1f0 = 96.
                IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[27], (byte) (offset2 & 0x1f0), (byte) encodedStrings[57]), errorDetails, decodeString(typeKey, (byte) typeKey, (byte) encodedStrings[65]), null, extrasFromRequest);
            }
        } catch (Exception e) {
            byte detailsKey = (byte) (encodedStrings[35] + 1);
            byte typeKey = (byte) encodedStrings[7];
            // The report appends the script bridge's details to a fixed message. The task then
            // runs before returning, so the run after the try block is not reached twice.
            IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[27], (byte) (offset2 & 0x1f0), (byte) encodedStrings[57]), decodeString(detailsKey, (byte) (detailsKey + 4), (byte) -encodedStrings[78]) + owner.getScriptBridge().getDetails(), decodeString(typeKey, (byte) typeKey, (byte) encodedStrings[65]), e);
            callback.run();
            return;
        }
        callback.run();
    }

    @Override
    public void onError(String errorDetails) {
        byte typeKey = (byte) encodedStrings[7];
        IntegrationUtils.sendErrorForIntegration(decodeString((byte) encodedStrings[27], (byte) (offset2 & 0x1f0), (byte) encodedStrings[57]), errorDetails, decodeString(typeKey, (byte) typeKey, (byte) encodedStrings[65]), null);
        callback.run();
    }

    /**
     * Delta table read by decodeString. Entries at several indexes also act as call arguments.
     */
    private static final byte[] encodedStrings = {10, 109, -60, -17, 3, -1, 1, 0, 10, 32, -46, -35, 30, -38, 18, 24, -38, -7, 14, -14, -2, -2, 10, -12, 10, 7, -12, 31, -30, -11, -2, 14, -10, 8, -14, 47, -32, -19, 13, -4, 14, -26, 4, -12, -14, -1, 2, -4, -46, -1, 2, -4, 81, -81, 14, -18, -2, 9, -6, 6, 70, -75, -10, 82, -83, 12, -15, -3, 8, -9, 83, -71, -13, 2, 1, 76, -72, 1, -16, 29, -12, -19, -2, 38, -25, 0, -6, 7, -20, 10, -7, 0, 41, -30, -20, 18, 64, -74, -6, 77, -35, 30, -38, 18};

    private static int offset2 = 106;

    // Decodes an obfuscated string stored in encodedStrings.
    private static String decodeString(int lengthOffset, short posOffset, int valueOffset) {
        // The string has lengthOffset + 5 bytes.
        byte[] chars = new byte[lengthOffset + 5];
        byte[] data = encodedStrings;
        int last = chars.length - 1;
        int pos = 99 - posOffset;
        int value = 101 - valueOffset * 2;
        int index = 0;
        while (true) {
            // pos is advanced before every read, so the first entry used is at 100 - posOffset.
            // With posOffset 96, reading begins at index 4.
            pos++;
            chars[index] = (byte) value;
            if (index == last) {
                return new String(chars, 0).intern();
            }
            index++;
            // Each following byte is the previous value minus the entry minus 1, starting from 101
            // - valueOffset * 2.
            value = ((value - data[pos]) - 1);
        }
    }
}
