/*
 * Bridges Android notification handling to native code: init captures the host activity, hooks its
 * lifecycle, and hands notification payloads carried by launch or new intents to the native
 * onReceived callbacks on the Main threading context. Payloads wait in two static fields until a
 * resume or init flushes them, and are cleared once delivered. Registration with GCM and ADM
 * records which services succeeded, and those flags decide whether enabling, disabling and
 * registration-ID queries touch each service. Scheduling and cancelling of local notifications
 * goes to LocalNotificationBootReceiver and the in-memory table of MCNotificationCompatManager.
 * init must run first, since every other method uses the stored activity.
 */
package com.velsavio.notifications;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gcm.GCMRegistrar;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.notifications.adm.MCADMIntentService;
import com.velsavio.notifications.gcm.MCGCMIntentService;
import com.velsavio.notifications.local.LocalNotificationBootReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class MCNotification extends AbstractActivityListener
{
	private static final String TAG = MCNotification.class.getSimpleName();

	/**
	 * Set by init; the methods below dereference it, and signalReceivedPushNotification drops
	 * pushes while it is still null.
	 */
	private static Activity activity = null;

	/**
	 * These two flags are raised only inside a successful registerGCM or registerADM; they decide
	 * whether setPushNotifications and the ID getters touch that service.
	 */
	private static boolean supportsGCM = false;
	private static boolean supportsADM = false;
	/**
	 * True between the activity's onStart and onStop; pushes arriving while it is false are not
	 * forwarded by signalReceivedPushNotification.
	 */
	private static boolean isActive = false;
	/**
	 * Pending payloads taken from intent extras, held until signalNotifications forwards them;
	 * each holds only the latest undelivered value.
	 */
	private static String localNotificationData = null;
	private static String pushNotificationData = null;

	//
	///////////////////////////////////////////////////////////////////////////
	//  Initialization
	///////////////////////////////////////////////////////////////////////////
	//

	public static void init(Intent intent)
	{
		activity = Velsavio.getActivity();

		// The listener keeps isActive in step with visibility, flushes pending payloads on every
		// resume, and captures payloads from intents delivered to an already running activity.
		Velsavio.addListener(new AbstractActivityListener()
		{
			@Override
			public void onStart()
			{
				isActive = true;
			}

			@Override
			public void onStop()
			{
				isActive = false;
			}

			@Override
			public void onResume()
			{
				signalNotifications();
			}

			@Override
			public void onNewIntent(Intent intent)
			{
				processNotification(intent);
			}
		});

		// The launch intent is read before the flush so a notification that started the app is
		// delivered right away.
		processNotification(intent);
		signalNotifications();
	}

	/**
	 * Only keys that are present overwrite a pending value, so an intent without pushNotification
	 * leaves an earlier undelivered push intact, while a second push before a flush replaces the
	 * first.
	 */
	private static void processNotification(Intent intent)
	{
		if (intent != null && intent.getExtras() != null)
		{
			Bundle extras = intent.getExtras();

			String localNotification = extras.getString("localNotification");
			if (localNotification != null)
				localNotificationData = localNotification;

			String pushNotification = extras.getString("pushNotification");
			if (pushNotification != null)
				pushNotificationData = pushNotification;
		}
	}

	private static void signalNotifications()
	{
		// The fields are read and cleared inside the queued task on the Main context, so a payload
		// stored before the task runs is still delivered; with both fields null the task does
		// nothing.
		Velsavio.queueEvent(ThreadingContext.Main, new Runnable()
		{
			@Override
			public void run()
			{
				if (localNotificationData != null)
				{
					onReceivedLocalNotification(localNotificationData);
					localNotificationData = null;
				}

				if (pushNotificationData != null)
				{
					onReceivedPushNotification(pushNotificationData);
					pushNotificationData = null;
				}
			}
		});
	}

	//
	///////////////////////////////////////////////////////////////////////////
	//  GCM
	///////////////////////////////////////////////////////////////////////////
	//

	public static void registerGCM(String[] googleCloudMessagingSenderIds)
	{
		// Sender IDs are handed to the service before the checks, so they are set even if
		// registration is skipped or fails.
		MCGCMIntentService.setSenderIds(googleCloudMessagingSenderIds);

		try
		{
			// Both checks throw on an unsupported device or an incomplete manifest, landing in the
			// catch with supportsGCM left false.
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);

			String registrationRequired = GCMRegistrar.getRegistrationId(activity);
			// An empty stored ID means no registration yet, so one is requested; otherwise the
			// existing ID is kept.
			if (registrationRequired.equals(""))
			{
				Log.i(TAG, "GCM SenderIds: " + Arrays.toString(googleCloudMessagingSenderIds));
				GCMRegistrar.register(activity, googleCloudMessagingSenderIds);
			}
			else
			{
				Log.i(TAG, "GCM Already registered");
			}

			supportsGCM = true;
		}
		catch (Exception e)
		{
			Log.i(TAG, "GCM Exception");
		}
	}

	//
	///////////////////////////////////////////////////////////////////////////
	//  ADM
	///////////////////////////////////////////////////////////////////////////
	//

	public static void registerADM()
	{
		try
		{
			Class.forName("com.amazon.device.messaging.ADM"); //raises exception on unsupported platform
			ADM adm = new ADM(activity);

			// The flag is raised as soon as ADM can be constructed, before the registration ID is
			// read.
			supportsADM = true;

			String registrationID = adm.getRegistrationId();

			// A null ID starts registration; an existing one is cached in MCADMIntentService,
			// which getADMRegistrationID reads back.
			if (registrationID == null)
				adm.startRegister();
			else
				MCADMIntentService.setRegistrationID(registrationID);

			Log.i(TAG, "ADM Supported");
		}
		catch (Exception e)
		{
			Log.i(TAG, "ADM Exception");
		}
	}

	//
	///////////////////////////////////////////////////////////////////////////
	//  Custom Notifications
	///////////////////////////////////////////////////////////////////////////
	//

	public static void createCustomNotification(int nid, String type, String title, String message, int seconds, String user_info, String group, String bigContentTitle, String summaryText, int priority)
	{
		LocalNotificationBootReceiver.setupAlarm(activity, nid, type, title, message, seconds, user_info, group, bigContentTitle, summaryText, priority);
	}

	/**
	 * Both the pending alarm and the table entry go, so a later stacked notification in the same
	 * group no longer lists this one.
	 */
	public static void cancelCustomNotification(int nid)
	{
		LocalNotificationBootReceiver.removeAlarm(activity, nid);
		//remove the notification from our notifications table
		MCNotificationCompatManager.removeNotification(nid);
	}

	public static void cancelAllCustomNotifications()
	{
		LocalNotificationBootReceiver.removeAllAlarms(activity);
		//clear all the notifications and groups on our notification table
		MCNotificationCompatManager.reset();
	}

	//
	///////////////////////////////////////////////////////////////////////////
	//  Enable/Disable Push Notifications
	///////////////////////////////////////////////////////////////////////////
	//

	public static void setPushNotifications(boolean shouldEnable)
	{
		// Disabling also cancels every notification this app has on screen; enabling shows nothing
		// by itself.
		if (!shouldEnable)
		{
			// Get Android System service
			NotificationManager notifManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancel all notifications currently shown
			notifManager.cancelAll();
		}

		// Only services that registered successfully are toggled; with neither, disabling just
		// clears the shown notifications.
		if (supportsGCM)
			MCGCMIntentService.setEnabled(activity, shouldEnable);

		if (supportsADM)
			MCADMIntentService.setEnabled(activity, shouldEnable);
	}

	public static void prepareNotificationStackingInfo(String notificationsStackingInfo)
	{
		try
		{
			// Mode 0 is MODE_PRIVATE; apply writes to disk asynchronously, so the catch only sees
			// failures raised while editing in memory.
			SharedPreferences settings = activity.getSharedPreferences("GAME_INFO", 0);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("NOTIFICATION_STACKING_INFO", notificationsStackingInfo);
			editor.apply();
		}
		catch (Exception e)
		{
			Log.i(TAG, "prepareNotificationStackingInfo - Failed to set user defaults for value " + notificationsStackingInfo);
		}
	}

	public static String getGCMRegistrationID()
	{
		// Returns an empty string rather than null when GCM never registered.
		if (supportsGCM)
			return GCMRegistrar.getRegistrationId(activity);

		return "";
	}

	public static String getADMRegistrationID()
	{
		// Same empty-string result as the GCM getter when ADM is not supported.
		if (supportsADM)
			return MCADMIntentService.getRegistrationID();

		return "";
	}

	/**
	 * Forwards a received push only while an activity exists and is started; otherwise the payload
	 * is dropped here.
	 */
	public static void signalReceivedPushNotification(final String notificationJSON)
	{
		if (activity == null)
			return;

		if (!isActive)
			return;

		Velsavio.queueEvent(ThreadingContext.Main, new Runnable()
		{
			@Override
			public void run()
			{
				onReceivedPushNotification(notificationJSON);
				// Also discards any push still pending from an intent, so the next resume does not
				// forward it after this newer one.
				pushNotificationData = null;
			}
		});

		// Runs right away rather than in the queued task: every scheduled local notification is
		// cancelled and the stacking table emptied.
		cancelAllCustomNotifications();
	}

	//
	///////////////////////////////////////////////////////////////////////////
	//  JNI
	///////////////////////////////////////////////////////////////////////////
	//

	private static native void onReceivedLocalNotification(String notification);

	/**
	 * Implemented in native code; the callers shown invoke it only from tasks queued on the Main
	 * threading context.
	 */
	private static native void onReceivedPushNotification(String notification);

	///////////////////////////////////////////////////////////////////////////
	//  Push notification settings
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Method which checks whether the application has notifications enabled by
	 * checking for the appropriate permission.
	 * <p>
	 * Note: It is available only from API 19.
	 *
	 * @return <code>true</code> if there are push notifications enabled or if
	 * I'm not able to assess it, <code>false</code> otherwise.
	 */
	private static boolean appHasNotificationsEnabled()
	{
		// Defaults to true, so pre-19 devices and any reflection failure report notifications as
		// enabled.
		boolean hasRightPerm = true;

		if (Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				AppOpsManager mAppOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = activity.getApplicationInfo();
				String pkg = activity.getApplicationContext().getPackageName();
				int uid = appInfo.uid;

				Class<?> appOpsClass = null;

				appOpsClass = Class.forName(AppOpsManager.class.getName());

				// checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; a missing
				// member throws into the catch, keeping the true default.
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

				// The field is static, so the object passed to get is ignored.
				int value = (Integer) opPostNotificationValue.get(Integer.class);
				// Any mode other than MODE_ALLOWED counts as disabled.
				hasRightPerm = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return hasRightPerm;
	}

	/**
	 * Method which checks whether there is an activity in the running device
	 * that may be redirected to with the {@link Settings#ACTION_APPLICATION_DETAILS_SETTINGS}
	 * action.
	 *
	 * @return <code>true</code> if there is an activity to redirect to,
	 * <code>false</code> otherwise.
	 */
	private static boolean mayRedirectToSettings()
	{
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: URI points the settings action at this app's own details page.
		i.setData(Uri.parse("package:" + activity.getPackageName()));

		PackageManager pm = activity.getPackageManager();

		// With flags 0 any matching activity counts; null means the device has nothing that
		// handles the action.
		if (i.resolveActivityInfo(pm, 0) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Method which redirects the given context to its application settings menu.
	 * <p>
	 * Upon redirection, if there are push notifications enabled the user will
	 * be able to disable them.
	 *
	 * @return <code>true</code> if the intent to redirect was started with
	 * success, <code>false</code> otherwise.
	 */
	private static boolean redirectToSettings()
	{
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.parse("package:" + activity.getPackageName()));

		try
		{
			// Started from the stored activity, so no new-task flag is needed.
			activity.startActivity(i);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			Log.i(TAG, "Activity not found, could not redirect to settings.");
			e.printStackTrace();
			return false;
		}
	}
}
