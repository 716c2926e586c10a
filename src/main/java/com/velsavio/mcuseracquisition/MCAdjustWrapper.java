package com.velsavio.mcuseracquisition;

import android.app.Activity;

public class MCAdjustWrapper {
	public static void init(Activity context) {
	}
}
