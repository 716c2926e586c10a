/*
 * Schedules local notifications with AlarmManager and keeps each one as a JSON record in the
 * "Notifications" SharedPreferences, keyed by its numeric id as a decimal string, until it is
 * shown or removed. setupAlarm clears any earlier alarm for the id, saves the record and sets a
 * wakeup alarm whose broadcast comes back to onReceive with the same fields as extras. When
 * onReceive gets BOOT_COMPLETED, it rereads every saved record, reschedules the ones still due and
 * deletes the rest, because AlarmManager alarms are cleared on reboot. Any other broadcast is
 * treated as a fired alarm: it builds and posts the notification, with action buttons if
 * "GAME_INFO" holds stacking info for its type, then deletes the record.
 */
package com.velsavio.notifications.local;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationBootReceiver extends BroadcastReceiver {

	private static final String TAG = LocalNotificationBootReceiver.class.getSimpleName();
	
	/**
	 * These strings are both the JSON field names in saved records and the intent extra keys, so
	 * changing any value stops older records and pending alarms from being read back.
	 */
	private static String NotificationId = "velsavio.Notification.Id";
	private static String NotificationPayload = "velsavio.Notification.Payload";
	private static String NotificationType = "velsavio.Notification.Type";
	private static String NotificationTitle = "velsavio.Notification.Title";
	private static String NotificationText = "velsavio.Notification.Text";
	private static String NotificationTime = "velsavio.Notification.Time";
	private static String NotificationGroupID = "velsavio.Nottification.GroupID";
	private static String NotificationBigContentTitle = "velsavio.Notification.BigContentTitle";
	private static String NotificationSummary = "velsavio.Notification.Summary";
	private static String NotificationPriority = "velsavio.Notification.Priority";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) { 
			try {
				String action = intent.getAction();
				
				// Mode 0 is MODE_PRIVATE; this preferences file holds only the scheduled records,
				// and removeAllAlarms depends on that.
				SharedPreferences mPrefs = context.getSharedPreferences("Notifications", 0); 
				// setupAlarm sets each alarm's action to its id string, so every action other than
				// boot completion lands in the fired-alarm branch below.
				if(action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
					 Log.i(TAG,"actionisnull");
					for( Map.Entry<String,?> entry : mPrefs.getAll().entrySet() ) {
				        // Each value must be a JSON string with type, title, text, payload and
				        // time; a bad value or a non-numeric key throws and that entry is skipped,
				        // leaving it stored.
				        try {
                            String content = (String) entry.getValue();
                            JSONObject jObject = new JSONObject(content);

                            String type = jObject.getString(NotificationType);
                            String title = jObject.getString(NotificationTitle);
                            String text = jObject.getString(NotificationText);
                            String payload = jObject.getString(NotificationPayload);
                            // Optional fields fall back as follows: group id to empty, big content
                            // title to the title, summary to the text and priority to 0.
                            String groupID = "";
                            if (jObject.has(NotificationGroupID)) {
                                groupID = jObject.getString(NotificationGroupID);
                            }
                            String bigContentTitle = title;
                            if (jObject.has(NotificationBigContentTitle)) {
                                bigContentTitle = jObject.getString(NotificationBigContentTitle);
                            }
                            String summary = text;
                            if (jObject.has(NotificationSummary)) {
                                summary = jObject.getString(NotificationSummary);
                            }
                            long time = jObject.getLong(NotificationTime);
                            int priority = 0;
                            if (jObject.has(NotificationPriority)) {
                                priority = jObject.getInt(NotificationPriority);
                            }
                            // Integer division truncates toward zero, so a time 90,500 ms ahead
                            // gives 90 seconds, and a time 500 ms overdue gives 0, which still
                            // counts as due.
                            int seconds = (int) ((time - System.currentTimeMillis()) / 1000);

                            int notificationId = Integer.parseInt(entry.getKey());

                            if (seconds >= 0) {
                                // setupAlarm rebuilds the absolute time from now plus these
                                // seconds, so the new alarm can fire up to a second earlier than
                                // the stored time.
                                LocalNotificationBootReceiver.setupAlarm(context, notificationId, type, title, text, seconds, payload, groupID, bigContentTitle, summary, priority);
                            } else {
                                // Times already past are dropped without showing the notification.
                                LocalNotificationBootReceiver.removeScheduledNotification(context, notificationId);
                            }
                        } catch(Exception e) { }
			        }
					
				} else {
					// These extras are the ones setupAlarm put on the alarm intent.
					int notificationId = intent.getIntExtra(NotificationId, 0);
			        String payload = intent.getStringExtra(NotificationPayload);
			        String type = intent.getStringExtra(NotificationType);
			        String title = intent.getStringExtra(NotificationTitle);
			        String text = intent.getStringExtra(NotificationText);
			        String groupID = intent.getStringExtra(NotificationGroupID);
			        String bigContentTitle = intent.getStringExtra(NotificationBigContentTitle);
			        String summary = intent.getStringExtra(NotificationSummary);
			        int priority = intent.getIntExtra(NotificationPriority, 0);

										
			          // A broadcast without a title or text posts nothing and leaves its saved
			          // record in place.
			          if (title != null && text != null) {
			        	  	SharedPreferences prefs = context.getSharedPreferences("GAME_INFO", 0);
							// The stacking info is a JSON object keyed by notification type; if
							// this type is missing, getJSONObject throws before any action is
							// added, the error is logged, and the notification is posted without
							// buttons.
							String notificationsStackingInfo = prefs.getString("NOTIFICATION_STACKING_INFO", "");
							ArrayList<NotificationCompat.Action> actions = new ArrayList<NotificationCompat.Action>();
							
							 try {
								if(notificationsStackingInfo!=""){
									JSONObject json = new JSONObject(notificationsStackingInfo);
									JSONObject notificationJson = json.getJSONObject(type);
									
									if(notificationJson.has("notificationActions")){
										JSONObject actionsJSON = notificationJson.getJSONObject("notificationActions");
										// The actions array sits inside an object that is also
										// named notificationActions.
										JSONArray jArray = actionsJSON.getJSONArray("notificationActions");
								
										for(int i =0;i<jArray.length();i++){
											JSONObject actionJson = (JSONObject) jArray.get(i);
											// Missing title or action name become empty strings,
											// so a button can still be built.
											String actionTitle = "";
											String actionName  = "";
											if(actionJson.has("title")){
												actionTitle = actionJson.getString("title");
											}
											if(actionJson.has("actionName")){
												actionName = actionJson.getString("actionName");
											}

											JSONObject base_dict = new JSONObject();
											base_dict.put("choice", actionName);
											
											//Creates intent to open the application
							        		Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
							        		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
											// Giving each button its own action keeps the
											// PendingIntents distinct even though they all share
											// the request code groupID.hashCode(). With
											// FLAG_UPDATE_CURRENT, a later one with the same
											// action replaces the "localNotification" extra of an
											// earlier one.
											mIntent.setAction("com.velsavio."+actionName);
											String jsonString = base_dict.toString();
											mIntent.putExtra("localNotification", jsonString);
											PendingIntent pIntent= PendingIntent.getActivity(context, groupID.hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
											// 0 stands for no icon; getIdentifier also returns 0
											// when the named drawable is not found.
											int idIcon = 0;

											//Action Icon
											if(actionJson.has("imageName")){
												idIcon = context.getResources().getIdentifier(actionJson.getString("imageName"), "drawable", context.getPackageName());
											}

											NotificationCompat.Action act = new NotificationCompat.Action(idIcon,actionTitle,pIntent);
											actions.add(act);
										}
									}
								}
			        		} catch (JSONException e) {
								e.printStackTrace();
							}
							 
			        		//Creates intent to open the application
			        		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
							launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// The group id becomes the launch intent's action, so the app can tell
							// which group was tapped.
							launchIntent.setAction(groupID);
							
							if(payload != null) {
								launchIntent.putExtra("localNotification", payload);
							}

			        		int idIcon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
							
			        		// The content intent uses the notification id as its request code,
			        		// which keeps one notification's tap intent from replacing another's.
			        		Notification notification = MCNotificationCompatManager.createNotification(context, notificationId, groupID, title, text, idIcon, bigContentTitle, summary, System.currentTimeMillis(), PendingIntent.getActivity(context, notificationId, launchIntent, 0), true, priority, actions, true);
							notification.defaults |= Notification.DEFAULT_LIGHTS;
							
							Log.i(TAG ,"getting notificationmaanger");
							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Stackable groups are posted under groupID.hashCode(), so each new
							// notification in a group replaces the one shown before. Other
							// notifications use their own id.
							notificationManager.notify((MCNotificationCompatManager.isNotificationStackable(groupID)?groupID.hashCode():notificationId), notification);
							
							// Deleting the record stops a later boot from rescheduling a
							// notification that has already been shown.
							LocalNotificationBootReceiver.removeScheduledNotification(context, notificationId);
			          }
				} 
			} catch(Exception e){
				Log.d(TAG ,"An alarm was received but there was an error");
				e.printStackTrace();
			}
		}
	}

    /**
     * Stores the absolute fire time in epoch milliseconds under the decimal id, replacing any
     * older record for that id. apply writes in the background, and any exception is ignored.
     */
    public static void saveScheduledNotification(Context context, int id, String type, String title, String text, long time, String payload, String groupID, String bigContentTitle, String summary, int priority) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences("Notifications", 0);
            SharedPreferences.Editor mEditor = mPrefs.edit();

            JSONObject jObject = new JSONObject();
            jObject.put(NotificationType, type);
            jObject.put(NotificationTitle, title);
            jObject.put(NotificationText, text);
            jObject.put(NotificationPayload, payload);
            jObject.put(NotificationTime, time);
            jObject.put(NotificationGroupID, groupID);
            jObject.put(NotificationBigContentTitle, bigContentTitle);
            jObject.put(NotificationSummary, summary);
            jObject.put(NotificationPriority, priority);

            mEditor.putString("" + id, jObject.toString());
            mEditor.apply();
        } catch(Exception e) { }
	}

	/**
	 * Removes only the saved record; a pending alarm or a posted notification for the id is left
	 * alone.
	 */
	public static void removeScheduledNotification(Context context, int id) {
		SharedPreferences mPrefs = context.getSharedPreferences("Notifications", 0);
		SharedPreferences.Editor mEditor = mPrefs.edit();

        mEditor.remove("" + id);
        mEditor.apply();

	}

	/**
	 * The order matters: removeAlarm runs before saving because it deletes the record it finds,
	 * and saving first would erase the new one.
	 */
	public static void setupAlarm(Context context, int notificationId, String type, String title, String text, int seconds, String payload, String groupID, String bigContentTitle, String summary, int priority) {
        try {
            Intent i = new Intent(context, LocalNotificationBootReceiver.class);
            // Using the id as the action makes each alarm intent distinct, and removeAlarm must
            // rebuild the same component, action and request code for cancel to match it.
            i.setAction("" + notificationId);
            i.putExtra(LocalNotificationBootReceiver.NotificationType, type);
            i.putExtra(LocalNotificationBootReceiver.NotificationId, notificationId);
            i.putExtra(LocalNotificationBootReceiver.NotificationPayload, payload);
            i.putExtra(LocalNotificationBootReceiver.NotificationTitle, title);
            i.putExtra(LocalNotificationBootReceiver.NotificationText, text);
            i.putExtra(LocalNotificationBootReceiver.NotificationGroupID, groupID);
            i.putExtra(LocalNotificationBootReceiver.NotificationBigContentTitle, bigContentTitle);
            i.putExtra(LocalNotificationBootReceiver.NotificationSummary, summary);
            i.putExtra(LocalNotificationBootReceiver.NotificationPriority, priority);

            LocalNotificationBootReceiver.removeAlarm(context, notificationId);

            // Multiplying by 1000L keeps the arithmetic in long; for example, 3600 seconds gives
            // now plus 3,600,000 ms.
            long time = System.currentTimeMillis() + seconds * 1000L;

            LocalNotificationBootReceiver.saveScheduledNotification(context, notificationId, type, title, text, time, payload, groupID, bigContentTitle, summary, priority);

            PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager lAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at that wall-clock time, and set lets the system defer
            // delivery on newer Android versions.
            lAlarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
        } catch (Exception e){ }
	}

	/**
	 * Does nothing unless a record exists for the id, so alarms whose records were already removed
	 * cannot be cancelled here.
	 */
	public static void removeAlarm(Context context, int id) {
		SharedPreferences mPrefs = context.getSharedPreferences("Notifications", 0);

		if (mPrefs.contains("" + id)) {
			Intent intent = new Intent(context, LocalNotificationBootReceiver.class);
			intent.setAction("" + id);
			intent.putExtra(NotificationId, id);
			// Extras are not part of PendingIntent matching, so this intent matches the one from
			// setupAlarm even though it carries only the id.
			PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels a notification posted under the plain id, but not one posted under a stacked
			// group's hash.
			notificationManager.cancel(id);
			
			LocalNotificationBootReceiver.removeScheduledNotification(context, id);
		}

	}

	/**
	 * Cancels every saved alarm whose key parses as an int and skips other keys, then clears all
	 * of this app's posted notifications, stacked ones included.
	 */
	public static void removeAllAlarms(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("Notifications", 0);

		for(Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
			try {
				int id = Integer.parseInt(entry.getKey());
				LocalNotificationBootReceiver.removeAlarm(context, id);
			} catch (Exception e) { }
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
