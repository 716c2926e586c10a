/*
 * Connects the Singular SDK's attribution callback to the event dispatcher. scheduleAttribution
 * posts a first query to the main thread and starts a retry chain. queryAttribution reads a
 * boolean field of Singular by reflection and, when that value is true, registers a
 * SingularAttributionHandler. The handler's callback converts the JSON to a map and dispatches it
 * under the name "singular". The static flags singularQueried and attributionReceived are shared
 * between these steps and decide whether the retries continue.
 */
package com.dralatec.traceback.integration;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides functionality to handle Singular integration.
 */
public final class SingularIntegration {
    /**
     * Set only by reportAttribution. Once it is true, scheduled retries return without querying or
     * rescheduling.
     */
    static boolean attributionReceived = false;

    /**
     * Set once the field has been read, even when its value is false, so retries keep re-reading a
     * false value until the cap is reached.
     */
    private static boolean singularQueried = false;
    /**
     * Counts retry queries. It is never reset, so the 20-retry cap is shared by every chain that
     * scheduleRetry starts.
     */
    private static int retryCount = 0;
    private static long xorKey = -5403728084954471544L;

    /**
     * Dispatches first and sets the flag afterwards, so if dispatch throws, the flag stays false
     * and retries continue.
     */
    static void reportAttribution(HashMap map) {
        EventDispatcher.getInstance().dispatch("singular", map, null);
        attributionReceived = true;
    }

    public static void scheduleAttribution() {
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // The first query runs on the main looper. The retry chain is scheduled from the
                // same task, so its first check comes about 5 s after this query.
                queryAttribution();
                scheduleRetry();
            }
        });
    }

    public static void scheduleRetry() {
        new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // If a Singular attribution query was sent but no callback arrived yet, query again.
                if (!singularQueried || attributionReceived)
                    return;

                try {
                    // The count rises before the query, so a query that throws still counts toward
                    // the cap. The finally block reschedules regardless of how the query ended.
                    retryCount = retryCount + 1;
                    queryAttribution();
                } finally {
                    // Worked example: the first check runs 5 s after scheduling. Runs 1 to 19 each
                    // reschedule; on run 20 the count reaches 20 and the chain stops. That gives
                    // at most 20 queries, the last about 100 s after scheduling.
                    if (retryCount < 20) {
                        // Allow 20 retries, each in 5 seconds interval.
                        Handler handler = new Handler();
                        handler.postDelayed(this, 5000L);
                    }
                }
            }
        }, 5000L);
    }


    /**
     * Copies each key with the value read by getString, so non-string values are stored in string
     * form. Any JSONException makes the whole result null rather than a partial map.
     */
    static HashMap toHashMap(JSONObject jsonObj) {
        HashMap map = new HashMap();
        try {
            Iterator iter = jsonObj.keys();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = jsonObj.getString(key);
                map.put(key, value);
            }

        } catch (JSONException e) {
            map = null;
        }
        return map;
    }


    static String decodeString(String encoded_string) {
        char[] indices = encoded_string.toCharArray();
        int pfc = indices[0];
        char[] decoded_builder = new char[indices.length - 1];
        for (int i = 1; i < indices.length; i++) {
            int next_pfc = indices[i];
            char de_char = (char) (next_pfc ^ pfc * i ^ xorKey);
            decoded_builder[i - 1] = de_char;
        }
        return new String(decoded_builder);
    }

    // Requests attribution data once the first boolean field of Singular is set
    static void queryAttribution() {
        try {
            Field attributionEnabledField = IntegrationUtils.getFirstFieldOfType(Singular.class, boolean.class);
            attributionEnabledField.setAccessible(true);

            boolean attributionEnabled = (Boolean) attributionEnabledField.get(attributionEnabledField.getName());

            singularQueried = true;

            if (attributionEnabled) {
                Singular.getAttributionData(new SingularAttributionHandler());
            }
        } catch (Throwable e) {
            IntegrationUtils.sendErrorForIntegration("SingularIntegration",
                    "Could not query the Singular attribution", "queryAttribution", e);
        }
    }

}
