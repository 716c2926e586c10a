/*
 * Turns the MoPub in-app browser's activity lifecycle into browser events. The constructor sets up
 * an activity listener for MoPubBrowser with a base event built from a decoded string. It then
 * registers three handlers under the displayed, clicked and closed integration keys, each with the
 * same two decoded suffixes. Each handler posts the matching browser event with fillEventData
 * given only its event parameters, with no ad type, ad unit id or generic data.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.common.MoPubBrowser;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;

import org.json.JSONObject;

/** An integration for the MoPub in-app browser.
  */
final class MoPubBrowserIntegration extends MoPubEventBuilder {

    MoPubBrowserIntegration(TracebackMoPub traceback) {
        super(traceback);

        // We listen to the MoPub browser activity's lifecycle.
        IntegrationUtils.setupActivityListener(buildBaseEvent(MoPubBrowser.class.getName(), decodeString(lookupBytes[11], (byte) (lookupBytes[11] + 1), lookupBytes[11]).intern()));

        // Forward the browser's displayed, clicked and closed events.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + decodeString((byte) (lookupBytes[11] + 1), lookupBytes[11], (byte) (lookupBytes[11] + 1)).intern() + decodeString((byte) (lookupBytes[11]), (byte) (lookupBytes[11] + 1), lookupBytes[11]).intern(), new LocalEvent() {
            // Posts on every display; unlike the banner path, nothing is resolved or cached.
            @Override
            public void onEvent(JSONObject eventParams, Object... params) {
                // Posting an event of the browser being displayed.
                LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_DISPLAYED, MoPubBrowserIntegration.this.fillEventData(eventParams, null, null, null));
            }
        });

        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLICKED + decodeString((byte) (lookupBytes[11] + 1), lookupBytes[11], (byte) (lookupBytes[11] + 1)).intern() + decodeString((byte) (lookupBytes[11]), (byte) (lookupBytes[11] + 1), lookupBytes[11]).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventParams, Object... params) {
                // Posting an event of a click in the browser.
                LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLICKED, MoPubBrowserIntegration.this.fillEventData(eventParams, null, null, null));
            }
        });

        // The closed key must keep the same suffix pair as the displayed and clicked keys for
        // these three handlers to stay matched.
        LocalEventManager.register(LocalEventConsts.EVENT_INTG_AD_CLOSED + decodeString((byte) (lookupBytes[11] + 1), lookupBytes[11], (byte) (lookupBytes[11] + 1)).intern() + decodeString((byte) (lookupBytes[11]), (byte) (lookupBytes[11] + 1), lookupBytes[11]).intern(), new LocalEvent() {
            @Override
            public void onEvent(JSONObject eventParams, Object... params) {
                // Posting an event of the browser being closed.
                LocalEventManager.post(LocalEventConsts.EVENT_BROWSER_CLOSED, MoPubBrowserIntegration.this.fillEventData(eventParams, null, null, null));
            }
        });
    }

    /**
     * The delta table for decodeString. Reading starts at index 4 + 11 * input2.
     */
    private final static byte[] lookupBytes = {78, -11, -104, -37, -26, 39, -29, 27, 40, -40, 11, 0, 12, 22, -5};

    private static String decodeString(byte input0, int input1, short input2) {
        // input0 of 0 gives 12 bytes and input0 of 1 gives a single byte. A single byte ends the
        // loop before any table entry is read.
        byte[] workingBytes = new byte[12 - 11 * input0];
        int charCounter = workingBytes.length - 1;
        // The first byte is 58 + 19 * input1. Each following byte adds 8 minus the next table
        // entry.
        int arcBuilder = 58 + 19 * input1;
        int workingByteArrayIndex = 0;
        // A 12-byte result reads eleven entries, indices 4 through 14 when input2 is 0. That
        // exactly fills out the 15-entry table.
        for(int byteCounter = 4 + input2 * 11; ; byteCounter++) {
            workingBytes[workingByteArrayIndex] = (byte) arcBuilder;
            if(workingByteArrayIndex == charCounter)
                break;
            workingByteArrayIndex++;
            arcBuilder += 8 - lookupBytes[byteCounter];
        }
        // The result is not interned here; the callers above intern it themselves.
        return new String(workingBytes, 0);
    }
}
