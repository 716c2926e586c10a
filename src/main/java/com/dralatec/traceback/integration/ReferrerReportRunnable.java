/*
 * Reports a stored install referrer to the event pipeline. When run, it reads the referrer from
 * shared preferences through TrackerBootstrap. It then sends an "install_referrer" event through
 * EventDispatcher with the raw string and its parsed key/value pairs, and clears the stored value
 * so a later run sends nothing unless a new referrer is stored.
 */
package com.dralatec.traceback.integration;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;
import java.util.Map;

/**
 * ReferrerReportRunnable reads the stored referrer, dispatches an event with it and its
 * parsed parameters, then clears the stored referrer.
 */
final class ReferrerReportRunnable extends SafeRunnable {

    /**
     * Key parts are passed to BlockDecryptor.decryptBlock in the order 1, 2, 3, 4, which differs
     * from their declaration order.
     */
    private static char keyPart1;
    private static char keyPart3;
    private static char keyPart4;
    private static char keyPart2;

    static {
        keyPart1 = 62287;
        keyPart3 = 40006;
        keyPart4 = 14279;
        keyPart2 = 52561;
    }

    private Context context;
    private TrackerBootstrap tracker;

    ReferrerReportRunnable(TrackerBootstrap tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public final void safeRun() {
        // A null result means nothing is stored, so no event is sent. The raw string is put before
        // putAll, so a parsed pair whose key is also "referrer" replaces it; e.g. "referrer=x&a=1"
        // gives {referrer: x, a: 1}.
        String referrer = TrackerBootstrap.getStoredReferrer(this.context);
        if (referrer != null) {
            Map meta = new HashMap();
            meta.put("referrer", referrer);
            meta.putAll(TrackerBootstrap.parseParams(referrer));
            EventDispatcher.getInstance().dispatch("install_referrer", meta, null);
            // Clearing comes only after dispatch; if dispatch throws, this line is not reached and
            // the referrer stays stored.
            TrackerBootstrap.storeReferrer(this.context, null);
        }
    }

    // Decrypts the input two chars at a time; the first decrypted char holds the length.
    private static String decodeName(String encoded) {
        // Each step reads i and i+1, so the input length must be even; the returned string starts
        // at index 1 and its length, taken from the first output char, must not exceed the array
        // length minus one.
        char[] nameChars1 = encoded.toCharArray();
        char[] nameChars2 = new char[nameChars1.length];
        char[] buf = new char[2];
        int i = 0;
        while (i < nameChars1.length) {
            buf[0] = nameChars1[i];
            buf[1] = nameChars1[i + 1];
            BlockDecryptor.decryptBlock(buf, keyPart1, keyPart2, keyPart3, keyPart4);
            nameChars2[i] = buf[0];
            nameChars2[i + 1] = buf[1];
            i += 2;
        }
        char nameLength = nameChars2[0];
        return new String(nameChars2, 1, nameLength);
    }
}
