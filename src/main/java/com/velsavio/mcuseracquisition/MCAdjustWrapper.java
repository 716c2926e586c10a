package com.velsavio.mcuseracquisition;

import android.app.Activity;

public class MCAdjustWrapper {
	private static Activity activity;

	public static void init(Activity context) {
		activity = context;
	}
}
