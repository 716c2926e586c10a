/* Stand-in for com.facebook.UiLifecycleHelper of the Facebook SDK 3.x (not in the repo): hands activity results to the active session. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Activity activity;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
}
