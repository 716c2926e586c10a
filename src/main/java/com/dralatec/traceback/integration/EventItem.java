package com.dralatec.traceback.integration;

import org.json.JSONException;
import org.json.JSONObject;

/** One event waiting in EventDispatcher's queue: what is uploaded, and whether it was. */
final class EventItem {
    final String name;
    final JSONObject data;
    final JSONObject meta;
    final String uid;
    final long time;
    boolean sent;

    EventItem(String name, JSONObject data, JSONObject meta, String uid, long time) {
        this.name = name;
        this.data = data;
        this.meta = meta;
        this.uid = uid;
        this.time = time;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("event", name).put("data", data).putOpt("meta", meta).putOpt("uid", uid).put("time", time);
    }

    static EventItem fromJson(JSONObject json) {
        return new EventItem(json.optString("event"), json.optJSONObject("data"), json.optJSONObject("meta"),
                json.optString("uid", null), json.optLong("time"));
    }
}
