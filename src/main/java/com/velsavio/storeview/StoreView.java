package com.velsavio.storeview;

import android.app.Activity;

public class StoreView {
	private static Activity activity;

	public static void init(Activity context) {
		activity = context;
	}
}
