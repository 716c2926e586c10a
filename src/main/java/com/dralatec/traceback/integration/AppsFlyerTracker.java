/*
 * Captures AppsFlyer install conversion data and hands it, with the AppsFlyer uid, to
 * EventDispatcher under the name "appsflyer". scheduleAttribution first posts registerListener to
 * the main thread, which reads the SDK's current conversion listener by reflection and registers a
 * wrapper that reports the data and forwards every callback to the original. A second main-thread
 * job starts 5 s later and, while the wrapper is registered but nothing has been sent, builds the
 * data itself from the AppsFlyer referrer string or the stored attribution JSON. The
 * conversionSent, listenerRegistered and retryCount statics tie these two paths together.
 */
package com.dralatec.traceback.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to capture AppsFlyer install attribution.
 */
public final class AppsFlyerTracker {
    
    private static long cipherKey = 9104806924747802527L;
    private static char[] cipherTable = {};
    
    /**
     * Only the install conversion callback is intercepted; the other three go straight to the
     * delegate, which is null when no listener was registered before the wrapper.
     */
    static final class ConversionListenerWrapper implements AppsFlyerConversionListener {
        private AppsFlyerConversionListener delegate;
        
        ConversionListenerWrapper(AppsFlyerConversionListener delegate) {
            this.delegate = delegate;
        }
        
        @Override
        public final void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            // Reporting runs before the delegate call, so a delegate that throws cannot stop the
            // dispatch.
            reportConversion(conversionData);
            
            // Also pass the conversion data on to the original listener.
            if (delegate != null) {
                delegate.onInstallConversionDataLoaded(conversionData);
            }
        }
        
        @Override
        public final void onInstallConversionFailure(String error) {
            if (delegate != null) {
                delegate.onInstallConversionFailure(error);
            }
        }
        
        @Override
        public final void onAppOpenAttribution(Map<String, String> attributionData) {
            if (delegate != null) {
                delegate.onAppOpenAttribution(attributionData);
            }
        }
        
        @Override
        public final void onAttributionFailure(String error) {
            if (delegate != null) {
                delegate.onAttributionFailure(error);
            }
        }
    }
    
    /**
     * Extracts referrer HashMap, either from the AppsFlyer referrer
     * or from the stored JSON.
     * @return referrer data map or exception (RuntimeException)
     */
    static HashMap getStoredReferrerMap(Context context) throws RuntimeException {
        
        // The referrer is used only when it is non-empty and contains af_tranid; otherwise the
        // "attributionId" JSON from the appsflyer-data preferences is parsed. When neither exists,
        // the RuntimeException is the signal the retry job in scheduleAttribution waits for, while
        // malformed JSON yields a null map instead of an exception.
        HashMap map = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        
        String afReferrer = AppsFlyerProperties.getInstance().getReferrer(context);
        if (afReferrer != null && afReferrer.length() > 0 && afReferrer.contains("af_tranid")) {
            map = parseReferrer(context, afReferrer);
        } else {
            String json = sharedPreferences.getString("attributionId", null);
            if(json != null && json.length() > 0) {
                map = parseJsonMap(json);
            } else {
                throw new RuntimeException();
            }
        }
        return(map);
    }
    
    /**
     * Called from both the wrapper and the retry job; setting conversionSent afterwards makes
     * later retry runs skip reporting. The uid is read with the dispatcher's own context.
     */
    static void reportConversion(Map conversionData) {

        EventDispatcher.getInstance().dispatch("appsflyer", conversionData,
                getAppsFlyerUid(EventDispatcher.getInstance().getContext()));

        conversionSent = true;
    }

    public static void putAppsFlyerUid(Context context, JSONObject jsonObject) {
        try {
            jsonObject.put("appsflyer_uid", getAppsFlyerUid(context));
        } catch (JSONException e) {
            LogUtils.LogError("AppsFlyerTracker", "Could not add the AppsFlyer uid", e);
        }
    }

    /**
     * Returns null when AppsFlyer throws, after reporting the failure through IntegrationUtils.
     */
    private static String getAppsFlyerUid(Context context) {
        String appsFlyerUid = null;
        try {
            appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable throwable) {
            IntegrationUtils.sendErrorForIntegration("AppsFlyerTracker", "Could not read the AppsFlyer uid",
                    "AppsFlyer", throwable);
        }
        return appsFlyerUid;
    }
    
    private static boolean conversionSent = false;
    private static boolean listenerRegistered = false;
    /**
     * Counts retry attempts; the retry job stops reposting once it reaches 20.
     */
    private static int retryCount = 0;
    
    public static void scheduleAttribution(final Context context) {
        
        // Firstly, we need to register our listener wrapper on the next
        // UI thread job.
        Handler immediateHandler = new Handler(Looper.getMainLooper());
        immediateHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                registerListener(context);
            }
        });
        
        // We need to schedule the retry job to extract the referrer data
        // if AppsFlyer fails to call our conversion listener.
        Handler retryHandler = new Handler(Looper.getMainLooper());
        Runnable retryRunnable = new SafeRunnable() {
            @Override
            public void safeRun() {
                
                // If registration has not succeeded when this runs, nothing is reposted and the
                // fallback ends for good; once conversionSent is true a pending run does nothing.
                if(listenerRegistered && !conversionSent) {
                    try {
                        // Incremented before each attempt, so at most 20 attempts run: after the
                        // twentieth, retryCount is 20 and the repost below is skipped.
                        retryCount++;
                        HashMap map = getStoredReferrerMap(context);
                        
                        reportConversion(map);
                        
                    } catch (Exception e) {
                        
                        // No referrer info yet - will try again later.
                        if (e instanceof RuntimeException && retryCount < 20) {
                            // The job already runs on the main thread, so this Handler binds to
                            // the main looper and queues the same runnable again 5 s later.
                            Handler recursiveHandler = new Handler();
                            recursiveHandler.postDelayed(this, 5000);
                        }
                    }
                }
            }
        };
        
        // First attempt after 5s.
        retryHandler.postDelayed(retryRunnable, 5000);
    }
    
    /**
     * Decodes a string held in the cipher table.
     */
    private static String decode(char key, int length, int offset) {
        // Each char is the table entry XORed with i times the key and with the given key char, cut
        // to 16 bits; offset + length must stay within cipherTable or indexing throws.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (cipherTable[offset + i] ^ i * cipherKey ^ key);
        }
        return new String(chars);
    }
    
    /**
     * Parses referrer data and returns it as a filled
     * LinkedHashMap.
     */
    private static LinkedHashMap parseReferrer(Context context, String referrer) {
        // Tokens split on & and then at the first =, so an = inside a value stays in the value.
        // Example: "pid=abc&c=x&extra" yields media_source=abc, campaign=x and extra=null, and
        // install_time and af_status=Non-organic are added below.
        LinkedHashMap map = new LinkedHashMap();
        
        String[] tokens = referrer.split("&");
        
        // Set when the third renamed key is seen; the second renamed key is then dropped.
        boolean removeRenamedKey = false;
        
        for(String token : tokens) {
            int pos = token.indexOf("=");
            // A token that starts with = or has none is used whole as its key.
            String mapKey = pos > 0 ? token.substring(0, pos) : token;
            // The check uses the raw key, which never matches a renamed entry, so a repeated c,
            // pid or af_prt is renamed again and its later value overwrites the earlier one.
            if (!map.containsKey(mapKey)) {
                // Some keys are stored under another name.
                if (mapKey.equals("c")) {
                    mapKey = "campaign";
                } else if (mapKey.equals("pid")) {
                    mapKey = "media_source";
                } else if (mapKey.equals("af_prt")) {
                    removeRenamedKey = true;
                    mapKey = "agency";
                }
                map.put(mapKey, new String());
            }
            
            String mapValue = null;
            // A key with an empty value such as "c=" is stored with null, since the value needs at
            // least one char after the =.
            if (pos>0 && token.length() > pos+1) {
                mapValue = token.substring(pos+1);
            }
            map.put(mapKey, mapValue);
        }
        
        // Install date.
        try {
            if (!map.containsKey("install_time")) {
                // firstInstallTime is in milliseconds, as Date expects, and SimpleDateFormat uses
                // the device's default time zone; any failure here leaves install_time out.
                long firstInstallTime = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dtString = formatter.format(new Date(firstInstallTime));
                map.put("install_time", dtString);
            }
        }
        catch(Exception ignored) { }
        
        if (!map.containsKey("af_status")) {
            map.put("af_status", "Non-organic");
        }
        
        // Runs after every token is read, so af_prt removes media_source whether it comes before
        // or after pid.
        if (removeRenamedKey) {
            map.remove("media_source");
        }
        return map;
    }
    
    /**
     * Converts JSON string into HashMap, skipping one excluded key.
     * @return HashMap filled with data or null in case of an exception.
     */
    private static HashMap parseJsonMap(String rawJson) {
        
        // Each value is read with getString, which on Android coerces numbers and nested objects
        // to their string form; iscache is the one key skipped, and any JSON error returns null
        // instead of a partial map.
        HashMap map = null;
        
        JSONObject json;
        try {
            json = new JSONObject(rawJson);
            map = new HashMap();
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = (String)it.next();
                if (!Arrays.asList(new String[]{"iscache"}).contains(key)) {
                    try {
                        map.put(key, json.getString(key));
                    } catch(JSONException exception) {
                        return null;
                    }
                }
            }
        }
        catch (JSONException exception) {
            return null;
        }
        
        return map;
    }
    
    /**
     * Installs an own listener wrapper in order to
     * catch install attribution data at the earliest stage possible.
     */
    static void registerListener(Context context) {
        try {
            // Read the currently registered conversion listener via reflection.
            Field appsflyerInternalInstanceField = IntegrationUtils.getFirstFieldOfType(AppsFlyerLib.getInstance(),
                    AppsFlyerConversionListener.class);
            appsflyerInternalInstanceField.setAccessible(true);
            // A null current listener gives a wrapper with a null delegate; an existing wrapper is
            // left in place, so callbacks are never wrapped twice.
            AppsFlyerConversionListener appsflyerConversionListener = (AppsFlyerConversionListener) appsflyerInternalInstanceField.get(AppsFlyerLib.getInstance());
            
            // Prepare and install our listener wrapper.
            if(!(appsflyerConversionListener instanceof ConversionListenerWrapper)) {
                AppsFlyerLib.getInstance().registerConversionListener(context, new ConversionListenerWrapper(appsflyerConversionListener));
            }
            
            // Set even when no new wrapper was installed, so the retry job can run; on any failure
            // it stays false and that job does nothing.
            listenerRegistered = true;
            
        } catch (Throwable error) {
            IntegrationUtils.sendErrorForIntegration("AppsFlyerTracker", "Could not wrap the conversion listener", "AppsFlyer", error);
        }
    }
}
