/* Stand-in for com.google.utils.XmApi, an outside library that is not in the repo: the activity's calls into it do nothing. */
package com.google.utils;

import android.app.Activity;

public class XmApi {
	public static void onCreate(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onDestroy(Activity activity) {}
}
