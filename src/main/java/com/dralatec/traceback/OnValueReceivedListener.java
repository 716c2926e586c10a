package com.dralatec.traceback;

public interface OnValueReceivedListener {
    void onValueReceived(String uri, String value);
}
