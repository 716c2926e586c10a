/*
 * Receives the result of an ad-actions request and forwards it to the user's
 * UserAdActionsCallback. On success, handleData parses the JSON into a list, saves the raw JSON
 * and the time it arrived in the dispatcher's settings, marks the request finished and then hands
 * over the list. Any exception in those steps turns into onAdActionsFailed. handleEvent is the
 * failure path: it marks the request finished and reports the error code taken from the record.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.UserAdActionsCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

final class AdActionsForwarder implements EventHandler {
    private static char[] charTable = {};
    private static int charShift = 227;
    private static boolean altTableFlag = true;
    private static boolean byteIndexed = true;
    private static int mixCounter = 0;
    private static int mixState = 1;
    private EventDispatcher dispatcher;
    private UserAdActionsCallback callback;

    // Maps the bytes of the input, read backwards, through charTable
    private static String decode(String s) {
        try {
            byte[] bytes = s.getBytes("");
            char[] table = charTable;
            int shift = charShift;
            if (byteIndexed) {
                int counter = mixCounter + 59;
                mixState = counter % 128;
                int length = bytes.length;
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    int next = mixState + 73;
                    mixCounter = next % 128;
                    chars[i] = (char) (table[bytes[length - 1 - i] + 127] - shift);
                }
                return new String(chars);
            }
            if (!altTableFlag) {
                int[] indices = null;
                int length = indices.length;
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    int next = mixState + 111;
                    mixCounter = next % 128;
                    chars[i] = (char) (table[indices[length - 1 - i] - 127] - shift);
                }
                return new String(chars);
            }
            char[] indices = null;
            int length = indices.length;
            char[] chars = new char[length];
            for (int i = 0; i < length; i++) {
                chars[i] = (char) (table[indices[length - 1 - i] - 127] - shift);
            }
            return new String(chars);
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    AdActionsForwarder(EventDispatcher eventDispatcher, UserAdActionsCallback callback) {
        dispatcher = eventDispatcher;
        this.callback = callback;
    }

    /**
     * Parsing runs before anything is stored, so JSON that parseAdActions rejects is neither
     * cached nor timestamped and goes straight to the failure callback.
     */
    @Override
    public final void handleData(JSONObject jsonObject) {
        try {
            LogUtils.LogDebug("AdActionsForwarder", "Ad actions received: " + jsonObject.toString());
            ArrayList actions = EventDispatcher.parseAdActions(jsonObject);
            // The raw JSON is saved under ad_actions, and the receive time in milliseconds,
            // written as a decimal string, is saved under ad_actions_time.
            dispatcher.getSettings().set("ad_actions", jsonObject.toString());
            dispatcher.getSettings().set("ad_actions_time", Long.toString(DeviceInfoCollector.getCurrentTimeMillis()));
            // The request is marked finished before the callback runs. An exception thrown by
            // onAdActionsReceived is therefore caught below and also triggers onAdActionsFailed
            // for the same data.
            EventDispatcher.finishAdActionsRequest(dispatcher);
            callback.onAdActionsReceived(actions);

        } catch (Exception e) {
            String desc = "Could not read the ad actions: " + e.getLocalizedMessage();
            LogUtils.LogError("AdActionsForwarder", desc);
            callback.onAdActionsFailed(desc);
        }
    }

    @Override
    public final void handleEvent(Record record) {
        // The request is marked finished first, so the dispatcher's request state is already
        // updated even if onAdActionsFailed throws.
        EventDispatcher.finishAdActionsRequest(dispatcher);
        // A null record yields code -1, so the message reads "Ad actions request failed: -1".
        int err = record != null ? record.getDetail().getCode() : -1;

        String desc = "Ad actions request failed: " + err;
        LogUtils.LogError("AdActionsForwarder", desc);
        callback.onAdActionsFailed(desc);
    }

    /**
     * Rethrows a checked exception without declaring it. The cast to T is erased, so the original
     * exception propagates unchanged; the RuntimeException return type only lets callers write
     * throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
