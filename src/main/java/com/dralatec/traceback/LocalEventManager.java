package com.dralatec.traceback;

import android.content.Intent;

import com.dralatec.traceback.integration.BroadcastRegistry;
import com.dralatec.traceback.integration.DeviceInfoCollector;
import com.dralatec.traceback.integration.EventDispatcher;

import org.json.JSONObject;

/** The SDK's local event bus, as integrations see it: the same bus as DeviceInfoCollector.registerReceiver. */
public final class LocalEventManager {
    public static void register(String event, LocalEvent receiver) {
        DeviceInfoCollector.registerReceiver(EventDispatcher.getInstance().getContext(), event, receiver);
    }

    public static void post(String event, JSONObject data, Object... args) {
        Intent intent = new Intent(event)
                .putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, (data != null ? data : new JSONObject()).toString())
                .putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID, DeviceInfoCollector.putPendingObject(args, event));
        BroadcastRegistry.getInstance(EventDispatcher.getInstance().getContext()).sendBroadcast(intent);
    }
}
