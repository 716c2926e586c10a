package com.dralatec.traceback;

import org.json.JSONObject;

/** A receiver of one local bus event: the event's data and the objects (WebView, Activity...) posted with it. */
public abstract class LocalEvent {
    public abstract void onEvent(JSONObject data, Object... args);

    public Object getParam(int i, Object[] args) {
        return args != null && i >= 0 && i < args.length ? args[i] : null;
    }
}
