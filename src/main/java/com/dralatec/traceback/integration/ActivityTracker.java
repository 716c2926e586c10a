/*
 * Tracks which of the app's activities are started, so it can tell whether the app is in the
 * foreground and broadcast an intent for each activity lifecycle event. create builds one shared
 * tracker. From API 14 on, a CallbackTracker registers for lifecycle callbacks, holds the current
 * activity weakly and counts started activities in a weak map. It sends app-to-foreground when
 * that count rises to one, and app-to-background plus an EventDispatcher flush when it falls to
 * zero outside a configuration change. Older releases get FallbackTracker, which asks
 * ActivityManager instead. unregister clears the shared instance so create can build a new one.
 */
package com.dralatec.traceback.integration;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivityTracker {
    /**
     * Copied from the last stopped activity, so a rotation, which stops and restarts an activity,
     * sends neither a background nor a foreground broadcast.
     */
    boolean isChangingConfigurations;
    /**
     * Shared tracker handed out by create; only CallbackTracker.unregister sets it back to null.
     */
    private static ActivityTracker instance;
    private static long decodeSeed = 6196946425671722251L;
    private static int decodeCounter = 0;
    private static int decodeRound = 1;

    ActivityTracker() {
        this.isChangingConfigurations = false;
    }

    /**
     * Once an instance exists it is returned as is, and the arguments of later calls are ignored
     * until unregister clears it.
     */
    public static ActivityTracker create(Application application, Activity activity) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new CallbackTracker(application, activity);
            } else {
                instance = new FallbackTracker();
                LogUtils.LogDebug(decodeName("").intern(), decodeName("").intern());
            }
        }
        return instance;
    }

    // Decodes an obfuscated string literal; the first four chars of the scrambled buffer act as the key.
    private static String decodeName(String encoded) {
        decodeRound = (decodeCounter + 63) % 128;
        char[] decoded = BitShuffler.shuffle(decodeSeed, encoded.toCharArray());
        for (int i = 4; i < decoded.length; i++) {
            decodeCounter = (decodeRound + 61) % 128;
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeSeed);
        }
        return new String(decoded, 4, decoded.length - 4);
    }

    /** The WebViews (of the type, or of it exactly, shown or not) whose class name starts with the prefix (if any) in the activity's window, depth levels down. */
    static ArrayList<WebView> findWebViews(Activity activity, Class<WebView> type, int depth, String classNamePrefix, boolean exactType, boolean shownOnly) {
        ArrayList<WebView> found = new ArrayList<WebView>();
        // The decor view is the root of the activity's window, so every view in the window lies
        // within depth levels below it.
        findWebViews(activity.getWindow().getDecorView(), type, depth, classNamePrefix, exactType, shownOnly, found);
        return found;
    }

    /**
     * Depth-first walk that tests the view before its children, so results come in pre-order. With
     * depth 0 only the view itself is tested, and with depth 1 its direct children are tested too.
     * exactType compares classes with ==, which rejects subclasses, while isInstance accepts them.
     * A null prefix skips the name test. A view that is not a ViewGroup ends the loop at once.
     */
    static void findWebViews(View view, Class<WebView> type, int depth, String classNamePrefix, boolean exactType, boolean shownOnly, ArrayList<WebView> found) {
        if ((exactType ? view.getClass() == type : type.isInstance(view)) && (classNamePrefix == null || view.getClass().getName().startsWith(classNamePrefix))
                && (!shownOnly || view.isShown())) {
            found.add((WebView) view);
        }
        for (int i = 0; view instanceof ViewGroup && depth > 0 && i < ((ViewGroup) view).getChildCount(); i++) {
            findWebViews(((ViewGroup) view).getChildAt(i), type, depth - 1, classNamePrefix, exactType, shownOnly, found);
        }
    }

    /**
     * The current activity, or null when none is known or it has been garbage collected.
     */
    public abstract Activity getActivity();

    public abstract boolean isAppInForeground();

    public abstract void unregister();

    /**
     * Chosen below API 14, where lifecycle callbacks do not exist, so it knows no activity and has
     * nothing to unregister.
     */
    static final class FallbackTracker extends ActivityTracker {
        private static long serviceSeed = -5215374992538790671L;

        private FallbackTracker() {
        }

        @Override public final Activity getActivity() {
            return null;
        }

        @Override
        public final boolean isAppInForeground() {
            // The context comes from the EventDispatcher singleton, so that singleton must already
            // hold a context.
            Context context = EventDispatcher.getInstance().getContext();
            // The system service name is built at run time with the same character scheme as
            // decodeName, using this class's own seed.
            char[] serviceName = BitShuffler.shuffle(serviceSeed, "".toCharArray());
            for (int i = 4; i < serviceName.length; i++) {
                serviceName[i] = (char) (serviceName[i] ^ serviceName[i % 4] ^ (i - 4) * serviceSeed);
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(new String(serviceName, 4, serviceName.length - 4).intern())).getRunningAppProcesses();
            // getRunningAppProcesses may return null, which counts as not in the foreground.
            if (runningAppProcesses == null) {
                return false;
            } else {
                String packageName = EventDispatcher.getInstance().getContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    // Only a process named exactly like the package counts. A process named with a
                    // suffix, such as "pkg:remote", does not match.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (processInfo.processName.equals(packageName)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public final void unregister() { }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static final class CallbackTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private static int[] blockKey = {};
        private WeakReference<Application> application;
        private WeakReference<Activity> activity;
        /**
         * Keys are activities and every value is true, so size() is the number of activities that
         * have started, have not yet been removed, and are still reachable.
         */
        private WeakHashMap startedActivities;

        @Override
        public final Activity getActivity() {
            return this.activity != null ? this.activity.get() : null;
        }

        /**
         * Synchronized on this, the same lock that guards every map update.
         */
        public final synchronized boolean isAppInForeground() {
            return this.startedActivities.size() > 0;
        }

        /**
         * If the application reference was collected, there is nothing to unregister from, but
         * instance is still cleared.
         */
        public final void unregister() {
            if (this.application != null) {
                Application application = this.application.get();
                if (application != null) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
                instance = null;
            }
        }

        public CallbackTracker(Application application, Activity activity) {
            this.startedActivities = new WeakHashMap();
            this.application = new WeakReference(application);
            // Callbacks are not replayed for events before registration, so the passed activity is
            // entered as started by hand.
            if (activity != null) {
                this.activity = new WeakReference(activity);
                synchronized (this) {
                    this.startedActivities.put(activity, true);
                }
            }
            application.registerActivityLifecycleCallbacks(this);
        }

        // Decodes an obfuscated string stored as packed char pairs, four chars per cipher block.
        private static String decodeBlocks(int[] encoded, int length) {
            char[] block = new char[4];
            // Each int holds two chars, so the buffer is twice the array length, and length drops
            // the padding of the last block.
            char[] decoded = new char[encoded.length << 1];
            // encryptBlock gets a copy, so whatever it does to the key leaves blockKey unchanged.
            int[] key = (int[]) blockKey.clone();
            for (int i = 0; i < encoded.length; i += 2) {
                // The high 16 bits, then the low 16 bits, become consecutive chars: 0x12345678
                // yields 0x1234 and then 0x5678.
                block[0] = (char) (encoded[i] >>> 16);
                block[1] = (char) encoded[i];
                block[2] = (char) (encoded[i + 1] >>> 16);
                block[3] = (char) encoded[i + 1];
                BlockEncryptor.encryptBlock(block, key);
                decoded[i << 1] = block[0];
                decoded[(i << 1) + 1] = block[1];
                decoded[(i << 1) + 2] = block[2];
                decoded[(i << 1) + 3] = block[3];
            }
            return new String(decoded, 0, length);
        }

        private static void dispatchEvent(Activity activity, String eventId) {
            dispatchEvent(activity, eventId, null);
        }

        /**
         * The intent action is the event id. The user info is JSON holding the activity's class
         * name, and the object UUID extra refers to the activity stored through putPendingObject.
         * A JSONException is logged and the event is dropped.
         */
        private static void dispatchEvent(Activity activity, String eventId, Bundle bundle) {
            LogUtils.LogDebug("ActivityTracker", "Activity event: " + eventId + " for " + activity);
            try {
                Intent intent = new Intent(eventId).putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, new JSONObject().put(LocalEventConsts.EVENT_KEY_ACTIVITY, activity.getClass().getName()).toString()).putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID, DeviceInfoCollector.putPendingObject(activity, eventId));
                if (bundle != null) {
                    // This uses the same key as above, so when a bundle is given, the extra
                    // carries the bundle's id instead of the activity's.
                    intent.putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID, DeviceInfoCollector.putPendingObject(bundle, eventId));
                }
                BroadcastRegistry.getInstance(activity.getApplicationContext()).send(intent);
            } catch (JSONException e) {
                LogUtils.LogError("ActivityTracker", "Could not send event: " + e.getLocalizedMessage());
            }
        }

        @Override public final void onActivityResumed(Activity activity) {
            // Each resumed activity becomes the current one, overriding the choice made at create
            // or start.
            this.activity = new WeakReference(activity);
            CallbackTracker.dispatchEvent(activity, LocalEventConsts.EVENT_ACTIVITY_RESUMED);
        }

        @Override public final void onActivityPaused(Activity activity) {
            CallbackTracker.dispatchEvent(activity, LocalEventConsts.EVENT_ACTIVITY_PAUSED);
        }

        @Override public final void onActivityCreated(Activity activity, Bundle bundle) {
            // Locks on the class so that any thread waiting on the ActivityTracker class monitor
            // is woken once the first activity is known.
            synchronized (ActivityTracker.class) {
                if (this.activity == null) {
                    this.activity = new WeakReference<Activity>(activity);
                    ActivityTracker.class.notifyAll();
                }
            }

            CallbackTracker.dispatchEvent(activity, LocalEventConsts.EVENT_ACTIVITY_CREATED, bundle);
        }

        @Override public final void onActivityStarted(Activity activity) {
            if (this.activity == null) {
                this.activity = new WeakReference(activity);
            }

            synchronized (this) {
                // Putting an activity that is already present leaves the size unchanged.
                this.startedActivities.put(activity, true);
            }
            CallbackTracker.dispatchEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STARTED);
            // The listed activity class is counted as started but never triggers a foreground
            // broadcast. For example, a first start gives size 1 with the flag false, so
            // foreground is sent. After a rotation, the stop sets the flag and empties the map,
            // and the restart sees size 1 with the flag true, so nothing is sent.
            if (!activity.getLocalClassName().equals("com.google.android.gms.ads.AdActivity")) {
                synchronized (this) {
                    int startedCount = this.startedActivities.size();
                    if (startedCount != 1 || isChangingConfigurations) {
                        LogUtils.LogDebug("ActivityTracker", "App state is unchanged");
                    } else {
                        BroadcastRegistry.getInstance(activity.getApplicationContext()).send(new Intent(LocalEventConsts.EVENT_APP_TO_FOREGROUND));
                        LogUtils.LogDebug("ActivityTracker", "App went to the foreground");
                    }
                }
            }
        }

        @Override public final void onActivityStopped(Activity activity) {
            // Stays -1 when no entry is removed, which suppresses both state messages below.
            int startedCount = -1;
            CallbackTracker.dispatchEvent(activity, LocalEventConsts.EVENT_ACTIVITY_STOPPED);

            // Must be set before the count test, which reads it.
            this.isChangingConfigurations = activity.isChangingConfigurations();

            synchronized (this) {
                if (this.startedActivities.containsKey(activity)) {
                    // The listed activity is never removed here; its entry leaves the weak map
                    // only after it is collected, and until then it keeps the count above zero.
                    if (!activity.getLocalClassName().equals("com.google.android.gms.ads.AdActivity")) {
                        this.startedActivities.remove(activity);
                        startedCount = this.startedActivities.size();
                    }
                }
            }
            if (startedCount >= 0) {
                if (startedCount == 0 && !isChangingConfigurations) {
                    BroadcastRegistry.getInstance(activity.getApplicationContext()).send(new Intent(LocalEventConsts.EVENT_APP_TO_BACKGROUND));
                    // The flush follows the background broadcast, so pending events are pushed out
                    // as the app leaves the screen.
                    EventDispatcher.getInstance().flush();
                    LogUtils.LogDebug("ActivityTracker", "App went to the background");
                } else {
                    LogUtils.LogDebug("ActivityTracker", "App state is unchanged");
                }
            }
        }

        @Override public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            // The bundle is the state being saved, so its pending-object id goes out with the
            // event.
            CallbackTracker.dispatchEvent(activity, LocalEventConsts.EVENT_ACTIVITY_SAVE_INSTANCE_STATE, bundle);
        }

        @Override public final void onActivityDestroyed(Activity activity) {
            // The entry is not removed here; only a stop or garbage collection takes it out of the
            // map.
            CallbackTracker.dispatchEvent(activity, LocalEventConsts.EVENT_ACTIVITY_DESTROYED);
        }

    }

}
