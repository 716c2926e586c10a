package com.dralatec.traceback;

import android.content.Context;

/** An ad-network integration (integrations/<name>/Traceback<name>). */
public interface TracebackListener {
    void initialize(Context context);

    void shutdown();

    String getListenerName();

    String getListenerVersion();

    String getSdkVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();
}
