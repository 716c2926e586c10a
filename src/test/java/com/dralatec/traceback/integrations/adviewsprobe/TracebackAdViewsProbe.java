package com.dralatec.traceback.integrations.adviewsprobe;

import android.content.Context;

import com.dralatec.traceback.TracebackListener;

/** An integration in the build for AdViewsTest's loader test (its name is added to EventDispatcher.integrationNames). */
public class TracebackAdViewsProbe implements TracebackListener {
	public static int initialized;

	public void initialize(Context context) { initialized++; }
	public void shutdown() { }
	public String getListenerName() { return "probe"; }
	public String getListenerVersion() { return "1"; }
	public String getSdkVersion() { return "1"; }
	public String getMinSdkVersion() { return "1"; }
	public String getMaxSdkVersion() { return "1"; }
}
