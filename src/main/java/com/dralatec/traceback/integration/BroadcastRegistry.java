package com.dralatec.traceback.integration;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's local bus, one per application, like LocalBroadcastManager: an event is an Intent whose action is its name,
 * with its data as JSON in EVENT_KEY_USER_INFO and the objects posted with it under EVENT_KEY_OBJECT_UUID.
 */
public final class BroadcastRegistry {
    private static BroadcastRegistry instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, ArrayList<LocalEvent>> receivers = new HashMap<String, ArrayList<LocalEvent>>();

    private BroadcastRegistry(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastRegistry getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new BroadcastRegistry(application);
        }
        return instance;
    }

    public synchronized void register(String event, LocalEvent receiver) {
        ArrayList<LocalEvent> list = receivers.get(event);
        if (list == null) {
            list = new ArrayList<LocalEvent>();
            receivers.put(event, list);
        }
        list.add(receiver);
    }

    /** Delivers the event later, on the main thread. */
    public void sendBroadcast(final Intent intent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                send(intent);
            }
        });
    }

    /** Delivers the event now, on this thread; each receiver gets its own copy of the data. */
    public void send(Intent intent) {
        Object posted = DeviceInfoCollector.takePendingObject(intent.getStringExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID));
        Object[] args = posted instanceof Object[] ? (Object[]) posted : posted != null ? new Object[]{posted} : new Object[0];
        ArrayList<LocalEvent> list;
        synchronized (this) {
            list = receivers.containsKey(intent.getAction()) ? new ArrayList<LocalEvent>(receivers.get(intent.getAction())) : new ArrayList<LocalEvent>();
        }
        String json = intent.getStringExtra(LocalEventConsts.EVENT_KEY_USER_INFO);
        for (LocalEvent receiver : list) {
            JSONObject data;
            try {
                data = json != null ? new JSONObject(json) : new JSONObject();
            } catch (JSONException e) {
                data = new JSONObject();
            }
            receiver.onEvent(data, args);
        }
    }
}
