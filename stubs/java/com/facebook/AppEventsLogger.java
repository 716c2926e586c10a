/* Stand-in for com.facebook.AppEventsLogger of the Facebook SDK 3.x (not in the repo): Facebook's app-event (install
 * tracking) service is not rebuilt; activateApp records the app id it was called with. */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
	public static final List<String> activatedAppIds = new ArrayList<String>();

	public static void activateApp(Context context, String applicationId) {
		activatedAppIds.add(applicationId);
	}
}
