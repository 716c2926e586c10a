/*
 * Runs as a task that goes through EventDispatcher.integrationNames in order and, for each name,
 * builds a class name under this library's package and passes it to
 * EventDispatcher.loadIntegration together with the stored Activity. The dispatcher and activity
 * are fixed when the task is constructed, so each task instance serves the one activity it was
 * given.
 */
package com.dralatec.traceback.integration;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

final class ActivityPackageTask extends SafeRunnable {
    private static int indexBase = 2118963821;
    private static int lengthBase = 27;
    private static int charBase = -798407811;
    private static byte[] encodedData = {};
    private static int mixCounter = 0;
    private static int mixState = 1;
    private EventDispatcher dispatcher;
    private Activity activity;

    // Rebuilds a string from encodedData, walking backwards from the given offset
    private static String decode(short shift, byte mask, int offset) {
        StringBuilder builder = new StringBuilder();
        int length = lengthBase - 28;
        boolean lengthEncoded = length == -1;
        if (lengthEncoded) {
            if (encodedData != null) {
                length = (byte) (encodedData[indexBase + offset] + lengthBase);
            } else {
                length = (short) (((short[]) null)[indexBase + offset] + lengthBase);
            }
        }
        if (length > 0) {
            int counter = mixState + 67;
            mixCounter = counter % 128;
            int index = indexBase + (offset + length - 2) + (lengthEncoded ? 1 : 0);
            char c = (char) (798407857 + charBase);
            builder.append(c);
            for (int n = 1; n < length; n++) {
                if (encodedData != null) {
                    int next = mixCounter + 53;
                    mixState = next % 128;
                    c = (char) (((byte) (encodedData[index] + shift) ^ mask) + c);
                } else {
                    c = (char) (((short) (((short[]) null)[index] + shift) ^ mask) + c);
                }
                builder.append(c);
                index--;
            }
        }
        return builder.toString();
    }

    ActivityPackageTask(EventDispatcher eventDispatcher, Activity activity) {
        dispatcher = eventDispatcher;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        for (String name : EventDispatcher.integrationNames) {
            // Example: for a name "Foo" and the package "com.dralatec.traceback", the class looked
            // up is "com.dralatec.traceback.integrations.foo.TracebackFoo". Only the package
            // segment is lowercased; the class suffix keeps the name's original case.
            String className = DralatecTraceback.class.getPackage().getName()
                    + ".integrations." + name.toLowerCase()
                    + ".Traceback" + name;
            // The loop does not check any outcome of loadIntegration, so every name is attempted
            // in turn.
            EventDispatcher.loadIntegration(dispatcher, className, activity);
        }
    }
}
