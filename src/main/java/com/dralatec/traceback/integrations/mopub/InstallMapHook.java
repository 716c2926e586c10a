/*
 * Swaps a static WeakHashMap on the class returned by TBNativeAdViewHelper.helperClass() for a
 * TrackingMap, so that later puts into that map reach the tracker. MainThreadMopubTracker posts
 * this runnable to the main looper when it is built. The map is found and replaced by reflection
 * in safeRun, and any failure there is reported through IntegrationUtils.sendErrorForIntegration
 * with three messages that decodeString builds from the byte table.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.nativeads.TBNativeAdViewHelper;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

final class InstallMapHook extends SafeRunnable {

    private static final byte[] encodedBytes = {126, 94, 30, 22, -44, 1, 4, -2, 83, -82, 15, -14, 1, 12, -4, 8, 72,
            -84, 6, 81, -77, 14, -18, 12, -12, 18, 70, -64, -2, -14, 5, 1, 3, 2, 12, 34, -44, -33, 32, -36, 20, 21,
            -18, -18, 12, -12, 18, 34, -32, -10, -1, 14, 3, 3, -18, 16, 2, 25, -28, -9, 0, 16, -8, 10, -12, -33, 32,
            -36, 20};

    final MainThreadMopubTracker tracker;

    InstallMapHook(MainThreadMopubTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void safeRun() {
        try {
            Field mapField = IntegrationUtils.getFirstFieldOfType(TBNativeAdViewHelper.helperClass(),
                    WeakHashMap.class, 8, 0);
            // setAccessible lets the field be read and overwritten even when it is private;
            // get(null) and set(null, ...) only work on a static field.
            mapField.setAccessible(true);
            WeakHashMap map = (WeakHashMap)mapField.get(null);
            mapField.set(null, new TrackingMap(this, map));
        } catch (Throwable e) {
            IntegrationUtils.sendErrorForIntegration(
                    decodeString((byte) (encodedBytes[35] + 1), (byte) encodedBytes[60],
                            (byte) encodedBytes[60]).intern(),
                    decodeString((byte) 61, (byte) (encodedBytes[15] - 1), (byte) -encodedBytes[59]).intern(),
                    decodeString((byte) encodedBytes[60], (byte) encodedBytes[32],
                            (byte) (encodedBytes[32] | 0x1c)).intern(), e);
        }
    }

    // Decodes a string stored in encodedBytes.
    private static String decodeString(byte start, short seed, short lengthCode) {
        // Each byte after the first is the previous byte minus a table entry plus one, reading
        // forward from index 65 - start; lengthCode must stay below 36 for the array to hold at
        // least one byte.
        int length = 36 - lengthCode;
        byte[] part = new byte[length];
        int last = length - 1;
        int index = 65 - start;
        int value = 83 - seed * 2;
        int j = 0;
        while (true) {
            part[j] = (byte) value;
            if (j == last) {
                return new String(part, 0);
            }
            j++;
            value = value - encodedBytes[index] + 1;
            index++;
        }
    }
}
