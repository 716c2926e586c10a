/*
 * Detects which attribution SDKs (AppsFlyer, Adjust, Kochava, Singular) can be loaded and starts a
 * matching integration for each, then posts a ReferrerReportRunnable to the main thread. Detection
 * goes through four abstract class-loading hooks: ReflectiveSdkLoader resolves them with
 * Class.forName, while KnownSdkLoader returns class literals. getInstance picks one lazily and
 * keeps it as a process-wide singleton. The referrer lives under the "referrer" key of
 * DeviceInfoCollector's shared preferences, which getStoredReferrer, hasStoredReferrer and
 * storeReferrer share, and parseParams splits it into a map for the event.
 */
package com.dralatec.traceback.integration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.android.tracker.Feature;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;

import java.util.HashMap;

import net.singular.sdk.Singular;

import org.json.JSONObject;

/**
 * TrackerBootstrap is bootstrap class for all Traceback SDK integrations. It detects
 * which attribution SDKs are available and starts their integrations.
 */
public abstract class TrackerBootstrap {

    /**
     * Singleton returned by getInstance; null until the first call and assigned only under the
     * class lock.
     */
    private static ReflectiveSdkLoader loader;
    /**
     * Inputs to decodeString: each output char mixes a table entry with its index times key.
     */
    private static long key;
    private static char[] table;
    private static int position;
    private static int sequence;

    static {
        key = -5745675213398966679L;
        table = new char[]{};
        position = 0;
        sequence = 1;
    }

    /**
     * Returns null when no referrer was stored or after storeReferrer(context, null).
     */
    static String getStoredReferrer(Context context) {
        return DeviceInfoCollector.getPrefs(context).getString("referrer", null);
    }

    public static ReflectiveSdkLoader getInstance() {
        // Locking on the class makes concurrent first calls build only one loader; KnownSdkLoader
        // is chosen when Prode.useDirectReferences() returns true, otherwise ReflectiveSdkLoader.
        synchronized (TrackerBootstrap.class) {
            if (loader == null) {
                if (Prode.useDirectReferences()) {
                    loader = new KnownSdkLoader((byte) 0);
                } else {
                    loader = new ReflectiveSdkLoader((byte) 0);
                }
            }
        }
        return loader;
    }

    public final void start(Context context) {
        try {
            // SDKs are checked and started one by one in the order AppsFlyer, Adjust, Kochava,
            // Singular. The checks swallow their own errors, but a throw from any start call skips
            // the remaining ones and the referrer post, and is reported below.
            if (isAppsFlyerPresent()) {
                AppsFlyerTracker.scheduleAttribution(context);
            }
            // Case 44 is taken when Adjust is absent and does nothing; the other value, 86, means
            // Adjust loaded and its attribution is reported.
            switch (!isAdjustPresent() ? 44 : 86) {
                case 44:
                    break;
                default:
                    AdjustTracker.reportAttribution();
                    break;
            }
            if (isKochavaPresent()) {
                Initializer.initialize();
            }
            if (isSingularPresent()) {
                SingularIntegration.scheduleAttribution();
            }
            // The runnable runs later on the main thread, after start returns, not inside this
            // call.
            new Handler(Looper.getMainLooper()).post(new ReferrerReportRunnable(this, context));
        } catch (Throwable th) {
            IntegrationUtils.sendErrorForIntegration("TrackerBootstrap", "Could not start the attribution trackers", "start", th);
        }
    }

    public static void reportReferrer(Context context, JSONObject json) {
        boolean appsFlyerPresent;
        try {
            // getInstance returns a ReflectiveSdkLoader or its subclass, both TrackerBootstrap, so
            // the cast holds; a failure here ends the call without touching the JSON.
            appsFlyerPresent = ((TrackerBootstrap) getInstance()).isAppsFlyerPresent();
        } catch (Throwable th) {
            IntegrationUtils.sendErrorForIntegration("TrackerBootstrap", "Could not report the referrer", "reportReferrer", th);
            return;
        }
        if (!appsFlyerPresent) {
            return;
        }
        int i = sequence + 73;
        position = i % 128;
        try {
            // Reached only when AppsFlyer loads; its errors are reported under the same method
            // name, not thrown to the caller.
            AppsFlyerTracker.putAppsFlyerUid(context, json);
        } catch (Throwable th) {
            IntegrationUtils.sendErrorForIntegration("TrackerBootstrap", "Could not report the referrer", "reportReferrer", th);
        }
    }

    // XORs each table entry from the offset with its index times the key and with the given char.
    static String decodeString(char mask, int length, int offset) {
        // The product i * key is a long, so the XOR is done in 64 bits and the cast keeps only the
        // low 16. A length of 0 gives an empty string, and offset + length must not exceed the
        // table size.
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            int next = position + 1;
            sequence = next % 128;
            result[i] = (char) (table[offset + i] ^ i * key ^ mask);
        }
        return new String(result);
    }

    static HashMap parseParams(String referrer) {
        // Pairs split on "&", then each on the first "=" only, so values may contain "="; a pair
        // without "=" gives a one-element array, and reading index 1 throws, which is logged and
        // the pair skipped. E.g. "a=1&b=x=y&c" gives {a: 1, b: x=y} with "c" logged; a later
        // duplicate key replaces an earlier one.
        HashMap params = new HashMap();
        String[] pairs = referrer.split("&");
        int length = pairs.length;
        for (int i = 0; i < length; i++) {
            int next = position + 81;
            sequence = next % 128;
            String pair = pairs[i];
            try {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], keyValue[1]);
            } catch (Exception e) {
                LogUtils.LogError("TrackerBootstrap", "Malformed referrer pair: " + pair, e);
            }
        }
        return params;
    }

    public static boolean hasStoredReferrer(Context context) {
        // Reads the same "referrer" key as getStoredReferrer.
        return DeviceInfoCollector.getPrefs(context).getString("referrer", null) != null;
    }

    public static void storeReferrer(Context context, String referrer) {
        // commit writes synchronously on the calling thread; with a null referrer
        // SharedPreferences removes the key, so later reads return null.
        DeviceInfoCollector.getPrefs(context).edit().putString("referrer", referrer).commit();
    }

    private boolean isAppsFlyerPresent() {
        // Any Throwable from the hook counts as absent: the ClassNotFoundException from
        // Class.forName, or the linkage error a class literal raises when the SDK is not on the
        // classpath.
        boolean present = true;
        try {
            loadAppsFlyerClass();
            LogUtils.LogDebug("TrackerBootstrap", "AppsFlyer SDK found");
        } catch (Throwable th) {
            present = false;
            LogUtils.LogDebug("TrackerBootstrap", "AppsFlyer SDK not found");
        }
        return present;
    }

    private boolean isAdjustPresent() {
        // Same pattern as isAppsFlyerPresent, applied to the Adjust hook.
        boolean present = true;
        try {
            loadAdjustClass();
            LogUtils.LogDebug("TrackerBootstrap", "Adjust SDK found");
        } catch (Throwable th) {
            present = false;
            LogUtils.LogDebug("TrackerBootstrap", "Adjust SDK not found");
        }
        return present;
    }

    private boolean isKochavaPresent() {
        boolean present = true;
        try {
            loadKochavaClass();
            LogUtils.LogDebug("TrackerBootstrap", "Kochava SDK found");
        } catch (Throwable th) {
            present = false;
            LogUtils.LogDebug("TrackerBootstrap", "Kochava SDK not found");
        }
        return present;
    }

    private boolean isSingularPresent() {
        boolean present = true;
        try {
            loadSingularClass();
            LogUtils.LogDebug("TrackerBootstrap", "Singular SDK found");
        } catch (Throwable th) {
            present = false;
            LogUtils.LogDebug("TrackerBootstrap", "Singular SDK not found");
        }
        return present;
    }

    /**
     * Each hook must return the SDK's class or throw when it cannot be loaded; the presence checks
     * only look at whether it throws.
     */
    protected abstract Class loadAdjustClass() throws ClassNotFoundException;

    protected abstract Class loadAppsFlyerClass() throws ClassNotFoundException;

    protected abstract Class loadKochavaClass() throws ClassNotFoundException;

    protected abstract Class loadSingularClass() throws ClassNotFoundException;

    /**
     * Resolves each SDK by fully qualified name at runtime, so this loader links even when none of
     * the SDKs are bundled; it is also the base of KnownSdkLoader.
     */
    static class ReflectiveSdkLoader extends TrackerBootstrap {

        private static char[] table;
        private static int position;
        private static int sequence;

        static {
            position = 0;
            sequence = 1;
            table = new char[]{};
        }

        // Rebuilds a class name from the table using the bit string, rotation, reversal and shift.
        private static String decodeClassName(String bits, boolean reverse, int[] params) {
            try {
                int i = sequence + 39;
                position = i % 128;
                byte[] bitBytes = bits.getBytes("");
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                char[] result;
                // With bits present, each output char is twice the table char, plus one where the
                // byte is 1, minus the previous output char; e.g. chars {3, 4} with bytes {1, 0}
                // give 7, then 8 - 7 = 1. bits must supply at least length bytes.
                if (bitBytes == null) {
                    result = chars;
                } else {
                    result = new char[length];
                    char previous = '\0';
                    for (int j = 0; j < length; j++) {
                        int next = sequence + 91;
                        position = next % 128;
                        if (bitBytes[j] == 1) {
                            result[j] = (char) ((chars[j] << 1) + 1 - previous);
                        } else {
                            result[j] = (char) ((chars[j] << 1) - previous);
                        }
                        previous = result[j];
                    }
                }
                // Rotates left by rotation places: length 5, rotation 2 turns abcde into cdeab;
                // rotation must not exceed length.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(result, 0, copy, 0, length);
                    System.arraycopy(copy, 0, result, length - rotation, rotation);
                    System.arraycopy(copy, rotation, result, 0, length - rotation);
                }
                // Reversal runs after rotation and before the shift, so this order of steps fixes
                // the result.
                if (reverse) {
                    char[] reversed = new char[length];
                    for (int j = 0; j < length; j++) {
                        int next = position + 29;
                        sequence = next % 128;
                        reversed[j] = result[length - j - 1];
                    }
                    result = reversed;
                }
                // Subtracts params[2] from every char; only a positive shift is applied.
                if (shift > 0) {
                    for (int j = 0; j < length; j++) {
                        int next = position + 19;
                        sequence = next % 128;
                        result[j] -= params[2];
                    }
                }
                return new String(result);
            } catch (Throwable thrown) {
                // Rethrows the original Throwable unchanged, checked or not, without wrapping it.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * The cast to T is erased at runtime, so a checked exception passes through a method that
         * does not declare it; the RuntimeException return type lets callers write throw.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
            throw (T) th;
        }

        private ReflectiveSdkLoader() {
        }

        /**
         * Package-visible constructor that getInstance calls; the byte argument only selects this
         * overload.
         */
        ReflectiveSdkLoader(byte b) {
            this();
        }

        @Override
        protected Class loadAppsFlyerClass() throws ClassNotFoundException {
            return Class.forName("com.appsflyer.AppsFlyerLib");
        }

        @Override
        protected Class loadAdjustClass() throws ClassNotFoundException {
            return Class.forName("com.adjust.sdk.Adjust");
        }

        @Override
        protected Class loadKochavaClass() throws ClassNotFoundException {
            return Class.forName("com.kochava.android.tracker.Feature");
        }

        @Override
        protected Class loadSingularClass() throws ClassNotFoundException {
            return Class.forName("net.singular.sdk.Singular");
        }
    }

    /**
     * Returns class literals, so the SDK classes are linked directly; a missing SDK surfaces as a
     * linkage error when a hook runs, which the presence checks treat as absent.
     */
    static final class KnownSdkLoader extends ReflectiveSdkLoader {
        private KnownSdkLoader() {
            super((byte) 0);
        }

        KnownSdkLoader(byte b) {
            this();
        }

        @Override
        protected final Class loadAppsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class loadAdjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class loadKochavaClass() throws ClassNotFoundException {
            return Feature.class;
        }

        @Override
        protected final Class loadSingularClass() throws ClassNotFoundException {
            return Singular.class;
        }
    }
}
