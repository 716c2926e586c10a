package com.dralatec.traceback.integration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.TracebackListener;
import com.dralatec.traceback.UserAdActionsCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the SDK's events, stores them and uploads them to the collection server (Config's base URL + "/events", one POST
 * per event) on a worker thread: dispatch adds to the queue and wakes HandlerLoopTask, which posts HandlerPostTask to the
 * worker; flushPending moves the queue into pendingEvents, stores it (FlushTask) and sends it (DispatchTask). Events that
 * could not be sent stay stored and go out at the next flush, also after a restart.
 */
public final class EventDispatcher {
    private static final String TAG = "EventDispatcher";
    private static final String PENDING_KEY = "pending_events";
    private static EventDispatcher instance;
    // The ad-network integrations, loaded at start from integrations.<name lower-case>.Traceback<name> when in the build
    static final ArrayList<String> integrationNames = new ArrayList<String>(Arrays.asList("MoPub", "InMobi", "AdColony", "FacebookAN", "MillennialMedia", "Tapjoy"));
    private static Worker worker;

    final ArrayList<EventItem> pendingEvents = new ArrayList<EventItem>();
    private final ArrayList<EventItem> queuedEvents = new ArrayList<EventItem>();
    final Sender sender = new Sender();
    final Storage storage;
    private final Storage settings;
    private final Context context;
    private final HandlerLoopTask loopTask;
    private final Thread loopThread;
    Handler handler;
    private boolean sending;
    private boolean requestingAdActions;

    private EventDispatcher(Context context) {
        this.context = context;
        storage = new Storage(context, "traceback_storage");
        settings = new Storage(context, "traceback_settings");
        handler = getWorker().getHandler();
        JSONArray stored = storage.getArray(PENDING_KEY);
        for (int i = 0; i < stored.length(); i++) {
            pendingEvents.add(EventItem.fromJson(stored.optJSONObject(i)));
        }
        loopTask = new HandlerLoopTask(this);
        loopThread = new Thread(loopTask, "traceback-dispatch");
        loopThread.start();
        DeviceInfoCollector.registerReceiver(context, LocalEventConsts.EVENT_NETWORK_CONNECTED, new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... args) {
                flush();
            }
        });
        flush();
    }

    /** Creates the dispatcher of this application (stopping the one before) and its worker. */
    public static synchronized EventDispatcher start(Context context) {
        if (instance != null) {
            instance.stop();
        }
        instance = new EventDispatcher(context.getApplicationContext());
        return instance;
    }

    public static synchronized EventDispatcher getInstance() {
        return instance;
    }

    static synchronized Worker getWorker() {
        if (worker == null || !worker.isAlive()) {
            worker = new Worker();
            worker.start();
        }
        return worker;
    }

    /** Stops the dispatch loop, which stores what is pending. */
    public void stop() {
        loopThread.interrupt();
        try {
            loopThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public Context getContext() {
        return context;
    }

    public Storage getStorage() {
        return storage;
    }

    public Storage getSettings() {
        return settings;
    }

    public void dispatch(String name, Map data, String uid) {
        enqueue(new EventItem(name, new JSONObject(data), null, uid, System.currentTimeMillis()));
    }

    public void dispatch(String name, JSONObject data) {
        enqueue(new EventItem(name, data, null, null, System.currentTimeMillis()));
    }

    public void dispatchEvent(String name, JSONObject data, JSONObject meta) {
        enqueue(new EventItem(name, data, meta, null, System.currentTimeMillis()));
    }

    public void dispatchError(String tag, String message, String cls, String stack, JSONObject params) {
        JSONObject data = new JSONObject();
        try {
            data.put("tag", tag).put("message", message).put("class", cls).put("stack", stack).putOpt("params", params);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, "Could not build the error event", e);
        }
        dispatch("error", data);
    }

    private synchronized void enqueue(EventItem item) {
        queuedEvents.add(item);
        notify();
    }

    /** Sends what is queued now, without waiting for the dispatch loop. */
    public void flush() {
        handler.post(new HandlerPostTask(loopTask));
    }

    /** On the worker, under the lock: takes the queue into pendingEvents, stores and sends them. */
    void flushPending() {
        pendingEvents.addAll(queuedEvents);
        queuedEvents.clear();
        handler.post(new FlushTask(this));
        handler.post(new DispatchTask(this));
    }

    /** Whether this pass sends: something is pending and no other pass is sending. */
    boolean startSending() {
        if (sending || pendingEvents.isEmpty()) {
            return false;
        }
        sending = true;
        return true;
    }

    synchronized void finishSending() {
        sending = false;
        if (!queuedEvents.isEmpty()) {
            flush();
        }
    }

    synchronized String snapshot() {
        JSONArray events = new JSONArray();
        try {
            for (EventItem item : pendingEvents) {
                events.put(item.toJson());
            }
            for (EventItem item : queuedEvents) {
                events.put(item.toJson());
            }
        } catch (JSONException e) {
            LogUtils.LogError(TAG, "Could not store the events", e);
        }
        return events.toString();
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public long getInstallTime(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Asks the collection server for this user's ad actions (Config's base URL + "/ad_actions"). */
    public void requestAdActions(final UserAdActionsCallback callback) {
        synchronized (this) {
            if (requestingAdActions) {
                return;
            }
            requestingAdActions = true;
        }
        // its own Handler on the worker: the dispatch loop clears the messages of `handler`
        new Handler(getWorker().getLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                AdActionsForwarder forwarder = new AdActionsForwarder(EventDispatcher.this, callback);
                Record record = null;
                try {
                    record = HttpClient.fetch(Config.getInstance().getBaseUrl() + "/ad_actions");
                    if (record != null && record.getDetail().getCode() < 400) {
                        finishAdActionsRequest(EventDispatcher.this); // answered: a callback that asks again is heard, whatever handleData makes of it
                        forwarder.handleData(new JSONObject(record.getBody()));
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.LogError(TAG, "Ad actions request failed", e);
                }
                forwarder.handleEvent(record);
            }
        });
    }

    /** Creates and initialises each integration that is in the build (ActivityPackageTask). */
    public void loadIntegrations(Activity activity) {
        new ActivityPackageTask(this, activity).run();
    }

    // Loads an integration: creates it and initialises it; one that is not in the build, or whose ad SDK is absent, is skipped
    static void loadIntegration(EventDispatcher dispatcher, String className, Activity activity) {
        try {
            ((TracebackListener) Class.forName(className).newInstance()).initialize(activity);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            LogUtils.LogDebug(TAG, "Skipped " + className + ": " + e);
        } catch (Exception e) {
            ErrorLogger.logErrorAt(TAG, "Could not load " + className, "integration loader", e);
        }
    }

    // Dispatch loop: delay the next pass while one is sending
    static boolean isSending(EventDispatcher dispatcher) {
        return dispatcher.sending;
    }

    // The server's ad actions: the "ad_actions" array of its answer
    static ArrayList parseAdActions(JSONObject answer) throws JSONException {
        ArrayList actions = new ArrayList();
        JSONArray array = answer.getJSONArray("ad_actions");
        for (int i = 0; i < array.length(); i++) {
            actions.add(array.get(i));
        }
        return actions;
    }

    // Dispatch loop interrupted: store what is pending
    static void storePending(EventDispatcher dispatcher) {
        dispatcher.storage.persist(dispatcher.snapshot());
    }

    // Ad actions request finished
    static void finishAdActionsRequest(EventDispatcher dispatcher) {
        synchronized (dispatcher) {
            dispatcher.requestingAdActions = false;
        }
    }

    // After a send pass: drop the events sent, store the rest
    static void removeSent(EventDispatcher dispatcher) {
        Iterator<EventItem> iterator = dispatcher.pendingEvents.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().sent) {
                iterator.remove();
            }
        }
        dispatcher.handler.post(new FlushTask(dispatcher));
    }

    final class Sender {
        void send(EventItem item) {
            Record record = null;
            try {
                record = HttpClient.postJson(item.toJson(), Config.getInstance().getBaseUrl() + "/events");
            } catch (Exception e) {
                LogUtils.LogError(TAG, "Could not send " + item.name, e);
            }
            item.sent = record != null && record.getDetail().getCode() < 300;
        }
    }

    /** String values kept in the SDK's preferences. */
    public static final class Storage {
        private final SharedPreferences prefs;

        Storage(Context context, String name) {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public void put(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public void set(String key, String value) {
            put(key, value);
        }

        public void remove(String key) {
            prefs.edit().remove(key).apply();
        }

        /** A copy of the entries whose key starts with the prefix. */
        public Map<String, String> getAllWithPrefix(String prefix) {
            HashMap<String, String> entries = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                    entries.put(entry.getKey(), (String) entry.getValue());
                }
            }
            return entries;
        }

        void persist(String snapshot) {
            put(PENDING_KEY, snapshot);
        }

        JSONArray getArray(String key) {
            try {
                return new JSONArray(prefs.getString(key, "[]"));
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
    }

    static final class Worker extends HandlerThread {
        private Handler handler;

        Worker() {
            super("traceback-worker");
        }

        synchronized Handler getHandler() {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            return handler;
        }
    }
}
