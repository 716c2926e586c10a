/*
 * Handles Google Cloud Messaging pushes whose velsavio extra holds a JSON payload of type
 * game_message. onMessage wraps any user_dict with platform googleplay as the raw string for the
 * app. It then looks up the push type in the NOTIFICATION_STACKING_INFO JSON kept in GAME_INFO to
 * pick a stack group, titles, priority and buttons. showNotification posts the result only if the
 * shared Enabled flag allows it, and the payload is signalled to MCNotification in either case.
 * Sender ids are kept in a static array, backed by a colon-joined preference string.
 */
package com.velsavio.notifications.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velsavio.framework.Velsavio;
import com.velsavio.notifications.MCNotification;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCGCMIntentService extends GCMBaseIntentService
{
	public MCGCMIntentService()
	{
		super("");
	}

	public static String[] senderIds;

	public static void setSenderIds(String[] ids)
	{
		senderIds = ids;

		// Null or empty input clears the cache but leaves the stored string untouched, and
		// {"123","456"} is stored as 123:456.
		if(ids != null && ids.length != 0)
		{
			StringBuilder sb = new StringBuilder(64);
			sb.append(ids[0]);

			for(int i = 1; i < ids.length; i++)
				sb.append(':').append(ids[i]);

			SharedPreferences settings = Velsavio.getActivity().getSharedPreferences("Push_Notifications", 0);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString("SenderIds", sb.toString());
			editor.apply();
		}
	}

	@Override
    protected String[] getSenderIds(Context context)
	{
		// Rebuilds the cache from preferences after a restart; with nothing stored, splitting the
		// empty string gives one empty id, not an empty array.
		if(MCGCMIntentService.senderIds == null || MCGCMIntentService.senderIds.length == 0)
		{
			SharedPreferences settings = context.getSharedPreferences("Push_Notifications", 0);
			String ids = settings.getString("SenderIds", "");

			MCGCMIntentService.senderIds = ids.split(":");
		}

		return MCGCMIntentService.senderIds;
    }

	public static void setEnabled(Context context, boolean enabled)
	{
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("Enabled", enabled ? 1 : 0);
		editor.apply();
	}

	public static boolean isEnabled(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("Push_Notifications", 0);
		return settings.getInt("Enabled", 1) != 0;
	}

	public void showNotification(Context context, String group, String title, String msg, String raw, String bigContentTitle, String summary, int priority, List<NotificationCompat.Action> notificationActions)
	{
		if(isEnabled(context))
		{
			NotificationManager notifManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			int iconID = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());

			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction("com.velsavio." + title);

			if(raw != null)
				launchIntent.putExtra("pushNotification", raw);
			
			// Zero or negative: Math.abs overflows on Integer.MIN_VALUE, which therefore stays
			// negative. As the request code, it keeps each notification's PendingIntent extras
			// separate.
			int notificRandomID = - Math.abs(new Random().nextInt());

			PendingIntent launch = PendingIntent.getActivity(this, notificRandomID, launchIntent , PendingIntent.FLAG_UPDATE_CURRENT);

			Notification compatNote = MCNotificationCompatManager.createNotification(context, notificRandomID, group, title, msg, iconID, bigContentTitle, summary, System.currentTimeMillis(), launch, true, priority, notificationActions, true);
			compatNote.defaults |= Notification.DEFAULT_LIGHTS;

			// A stackable group posts under group.hashCode(), so its pushes update one
			// notification, while other pushes each show separately under their random id.
			notifManager.notify(MCNotificationCompatManager.isNotificationStackable(group) ? group.hashCode() : notificRandomID , compatNote);
		}
	}

	@Override
	protected void onError(Context context, String id)
	{
		Log.i("GCMIntentService", "onError: " + id);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		if(intent.getExtras().containsKey("velsavio"))
		{
			try
			{	
				JSONObject velsavio_object = new JSONObject(intent.getExtras().getString("velsavio"));
				
				String mc_message_type = velsavio_object.getString("mc_message_type");

				if(mc_message_type.contentEquals("game_message"))
				{
					String title = velsavio_object.getString("title");
					String msg = velsavio_object.getString("message");
					String raw = null;
					String groupID = "";
					String summaryText = "", bigContentTitle="";
					int priority = 0;
					JSONObject user_dict = new JSONObject();
					// Without user_dict, raw stays null and no intent gets a pushNotification
					// extra. With user_dict {"type":"energy"}, groupID becomes energy.
					if(velsavio_object.has("user_dict"))
					{
						JSONObject currentObj = velsavio_object.getJSONObject("user_dict");

						if(currentObj.has("type"))
							groupID = currentObj.getString("type");
						
						user_dict.put("user_dict", currentObj);
						user_dict.put("platform", "googleplay");
						raw = user_dict.toString();
					}
					
					List<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();

					SharedPreferences settings = context.getSharedPreferences("GAME_INFO", Context.MODE_PRIVATE);
					String notificationsStackingString = settings.getString("NOTIFICATION_STACKING_INFO", "");
					
					JSONObject notificationsStackingJSON = null;
					if(!notificationsStackingString.isEmpty())
						notificationsStackingJSON = new JSONObject(notificationsStackingString);

					// A matching entry must hold stackGroupID, or JSONException stops the push.
					// Mapping energy to {"stackGroupID":"lives","priority":1} gives group lives,
					// priority 1 and an empty big title; with no entry, the title is used as the
					// big title.
					if(notificationsStackingJSON != null && notificationsStackingJSON.has(groupID))
					{
						JSONObject thisNotifJSON = notificationsStackingJSON.getJSONObject(groupID);
						groupID = thisNotifJSON.getString("stackGroupID");

						if(thisNotifJSON.has("bigContentTitle"))
							bigContentTitle = thisNotifJSON.getString("bigContentTitle");
						if(thisNotifJSON.has("summaryText"))
							summaryText = thisNotifJSON.getString("summaryText");
						if(thisNotifJSON.has("priority"))
							priority = thisNotifJSON.getInt("priority");

						if(thisNotifJSON.has("notificationActions"))
						{
							JSONObject notifActions = thisNotifJSON.getJSONObject("notificationActions");
							JSONArray jArray = notifActions.getJSONArray("notificationActions");

							for(int i=0; i < jArray.length(); i++)
							{
								JSONObject valueDictionary = (JSONObject) jArray.get(i);


								String buttonTitle = "";
								String buttonAction = "";
								if(valueDictionary.has("title"))
									buttonTitle = valueDictionary.getString("title");
								if(valueDictionary.has("actionName"))
									buttonAction = valueDictionary.getString("actionName");

								// Overwritten for each button but serialized inside the loop, so
								// each button carries its own actionName, while raw, built
								// earlier, has none.
								user_dict.put("choice", buttonAction);

								Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
								mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction("com.velsavio." + buttonAction);

								if(raw != null)
									mIntent.putExtra("pushNotification", user_dict.toString());

								// All buttons share this request code, and only their differing
								// action strings keep the PendingIntents apart.
								PendingIntent pIntent =PendingIntent.getActivity(this, groupID.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

								int actionIconID = 0;
								if(valueDictionary.has("imageName"))
									actionIconID = context.getResources().getIdentifier(valueDictionary.getString("imageName"), "drawable", context.getPackageName());

								NotificationCompat.Action act = new NotificationCompat.Action(actionIconID, buttonTitle, pIntent);
								actions.add(act);
							}
						}
					}
					else
						bigContentTitle = title;

					showNotification(context, groupID, title, msg, raw, bigContentTitle, summaryText, priority, actions);
					
					// Runs even when notifications are disabled, passing the whole velsavio
					// payload.
					MCNotification.signalReceivedPushNotification(velsavio_object.toString());
				}

			}
			catch (JSONException e)
			{
				// Only JSON errors are caught here, and the push is then neither shown nor
				// signalled.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.i("GCMIntentService", "onRegistered: " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.i("GCMIntentService", "onUnregistered: " + registrationId);
	}


}
