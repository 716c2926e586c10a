package com.velsavio.storeview;

import android.app.Activity;

public class StoreView {
	public static void init(Activity context) {
	}
}
