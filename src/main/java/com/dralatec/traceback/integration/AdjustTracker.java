/*
 * Pulls the current Adjust attribution out of the SDK's internals by reflection and hands it, with
 * the Adjust adid, to EventDispatcher under the name "adjust". reportAttribution posts one attempt
 * to the main thread. Each attempt that finds no attribution reposts the shared retryTask on
 * mainHandler after 5 s while retryPending holds. A failure while reading the fields clears
 * retryPending and ends the chain, and a successful dispatch drops the handler and task
 * references. The static chars are the key for a block string decoder.
 */
package com.dralatec.traceback.integration;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Used to capture Adjust conversion data.
 */
public final class AdjustTracker {
    
    private static char keyPart1 = '\u058e';
    private static char keyPart2 = '\u3d6d';
    private static char keyPart3 = '\u64f6';
    private static char keyPart4 = '\uf342';

    /**
     * Any Throwable, including one from the dispatch, is swallowed here, so a failed attempt
     * neither reports nor reschedules.
     */
    static void tryReport() {

        try {
            AdjustAttribution attribution = getAttribution();
            if (attribution != null) {
                if (attribution != null) {
                    EventDispatcher.getInstance().dispatch("adjust",
                            attributionToMap(attribution), getAdid());
                }

                // We don't need the main handler anymore and it should be
                // garbage collected.
                mainHandler = null;
                retryTask = null;

            } else {
                // The lock pairs with the one in getAttribution, so this check sees the flag
                // cleared there; a null ActivityHandler leaves the flag set, so retries go on
                // every 5 s with no cap.
                synchronized(AdjustTracker.class) {
                    if (retryPending) {
                        // Retry in 5 seconds.
                        mainHandler.postDelayed(retryTask, 5000);
                    }
                }
            }
        } catch (Throwable ignored) { }
    }

    private static String getAdid() {

        String adid = null;

        try {
            // A failure is logged and null is passed on as the adid.
            adid = Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError("AdjustTracker", "Could not read the Adjust adid", e);
        }

        return adid;
    }
    
    /**
     * Uses a new main-looper Handler for the first attempt only; later attempts go through
     * mainHandler and retryTask.
     */
    public static void reportAttribution() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                tryReport();
            }
        });
    }
    
    /**
     * Copies each declared field of the attribution object by name; a field that is null is
     * skipped, and one that cannot be read from here or is not a String throws inside the loop and
     * is left out of the map.
     */
    private static HashMap attributionToMap(AdjustAttribution attribution) {
        
        HashMap attributionData = new HashMap();
        
        Class<?> aClass = attribution.getClass();
        Field[] fields = aClass.getDeclaredFields();
        
        for(Field field : fields) {
            try {
                if (field.get(attribution) != null) {
                    attributionData.put(field.getName(), (String)field.get(attribution));
                }
            }
            catch(Exception ignored) { }
        }
        
        return(attributionData);
    }
    
    private static AdjustAttribution getAttribution() {
        try {
            // Read the attribution from Adjust's ActivityHandler via reflection.
            Field activityHandlerField = IntegrationUtils.getFirstFieldOfType(Adjust.getDefaultInstance(), ActivityHandler.class);
            activityHandlerField.setAccessible(true);
            // Both reads go through the default Adjust instance, and any Throwable from these
            // lookups lands in the catch below.
            ActivityHandler activityHandler = (ActivityHandler) activityHandlerField.get(Adjust.getDefaultInstance());

            if (activityHandler != null) {
                Field attributionField = IntegrationUtils.getFirstFieldOfType(activityHandler, AdjustAttribution.class);
                attributionField.setAccessible(true);
                return (AdjustAttribution) attributionField.get(activityHandler);
            }

        } catch (Throwable e) {
            // Gave up.
            synchronized (AdjustTracker.class) {
                retryPending = false;
            }
        }

        return null;
    }

    /**
     * Shared by tryReport and getAttribution under the class lock; true until a reflective read
     * fails.
     */
    private static boolean retryPending = true;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static SafeRunnable retryTask = new SafeRunnable() {

        @Override
        public void safeRun() {
            tryReport();
        }
    };

    private static String decodeString(String in) {
        char[] xorsShorts = in.toCharArray();
        char[] decryptedShorts = new char[xorsShorts.length];
        char[] block = new char[2];

        // Works on pairs of chars, so the input length must be even or reading i + 1 throws; the
        // key parts go to the decryptor in the order 1, 4, 2, 3.
        for (int i = 0; i < xorsShorts.length; i += 2) {
            block[0] = xorsShorts[i];
            block[1] = xorsShorts[i + 1];

            BlockDecryptor.decryptBlock(block, keyPart1, keyPart4, keyPart2, keyPart3);

            decryptedShorts[i] = block[0];
            decryptedShorts[i + 1] = block[1];
        }

        // The first decrypted char holds the string length.
        char strLength = decryptedShorts[0];
        // The length char must not exceed the decoded length minus one, or the String constructor
        // throws.
        return new String(decryptedShorts, 1, strLength);
    }
}
