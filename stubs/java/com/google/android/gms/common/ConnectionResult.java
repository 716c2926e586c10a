/* Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): why a connection failed. */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int API_UNAVAILABLE = 16;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
