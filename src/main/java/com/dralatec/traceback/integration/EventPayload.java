package com.dralatec.traceback.integration;

/** The four 256-entry tables of BlockEncryptor's cipher. Their values are not in the repo; no string is deciphered with them. */
final class EventPayload {
    static final EventPayload instance = new EventPayload();

    final int[][] tables = new int[4][256];
}
