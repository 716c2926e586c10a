/* Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services): the error dialog for a
 * connection error the user can mend (services missing, outdated or disabled). */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return getErrorDialog(errorCode, activity, requestCode, null);
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setOnCancelListener(cancelListener).create();
	}
}
