package com.dralatec.traceback.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dralatec.traceback.LocalEvent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's helpers: its preferences, time, signature, the objects that travel with bus events, JSON and URL helpers. */
public final class DeviceInfoCollector {
    private static final HashMap<String, Object> pendingObjects = new HashMap<String, Object>();
    private static final Pattern STORE_PACKAGE = Pattern.compile("(?:market://|play\\.google\\.com/store/apps/)details\\?(?:.*&)?id=([\\w.]+)");
    private static final Pattern AMAZON_ID = Pattern.compile("(?:amazon\\.[a-z.]+/(?:[^/?]+/)?dp/|amzn://apps/android\\?(?:.*&)?asin=)(\\w+)");

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("traceback", Context.MODE_PRIVATE);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The CRC32 of the message, in hex. */
    public static String computeSignature(String message) {
        CRC32 crc = new CRC32();
        crc.update(message.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }

    /** Keeps an object to travel with a bus event; the bus hands it to the receivers once, by the returned id. */
    public static synchronized String putPendingObject(Object object, String event) {
        String id = event + ":" + UUID.randomUUID();
        pendingObjects.put(id, object);
        return id;
    }

    static synchronized Object takePendingObject(String id) {
        return id != null ? pendingObjects.remove(id) : null;
    }

    public static void registerReceiver(Context context, String event, LocalEvent receiver) {
        BroadcastRegistry.getInstance(context).register(event, receiver);
    }

    public static void mergeJson(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                // a non-finite number: left out
            }
        }
    }

    /** The app package named by a Play store URL (market://details?id=... or play.google.com/store/apps/details?id=...), also one URL-encoded inside another link. */
    public static String extractStorePackage(String url) {
        Matcher matcher = STORE_PACKAGE.matcher(url != null ? Uri.decode(url) : "");
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The Amazon app id (ASIN) of an Amazon store URL. */
    public static String extractAmazonId(String url) {
        Matcher matcher = AMAZON_ID.matcher(url != null ? url : "");
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The domain of a URL: the last two labels of its host. */
    public static String getDomain(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (host == null) {
            return null;
        }
        String[] labels = host.split("\\.");
        return labels.length > 2 ? labels[labels.length - 2] + "." + labels[labels.length - 1] : host;
    }

    public static JSONObject cloneJson(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
