/*
 * Receives Amazon Device Messaging callbacks and turns game_message pushes into a system
 * notification. onMessage copies every extra except the type, title and message into a JSON string
 * tagged with platform amazon. showNotification attaches that string to the app's launch intent
 * under pushNotification. Display is gated by the Enabled flag in the Push_Notifications
 * preferences, the same key the GCM service reads, so toggling either one toggles both. The
 * registration id is held only in a static field.
 */
package com.velsavio.notifications.adm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.velsavio.notifications.MCNotificationCompatManager;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCADMIntentService extends ADMMessageHandlerBase
{
    /**
     * One fixed id for every ADM notification, so each new push replaces the one already shown
     * instead of adding another.
     */
    private static final int NOTIF_ID = 37820;
    private static String    RegistrationID;
    
    public static class ADMReceiver extends ADMMessageReceiver
    {
        public ADMReceiver()
        {
            super(MCADMIntentService.class);
        }
    }
    
    public MCADMIntentService()
    {
        super(MCADMIntentService.class.getName());
    }
    
    public MCADMIntentService(String className)
    {
        super(className);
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
        // Defaults to 1, so pushes are shown until setEnabled(context, false) has been called.
        return settings.getInt("Enabled", 1) != 0;
    }
    
    @SuppressLint("NewApi")
	public void showNotification(String title, String message, String raw, String groupID, String bigContentTitle, String summary, int priority)
    {
        Context context = getApplicationContext();
    	
        if(isEnabled(context))
        {
	        // The icon is looked up by name at run time, and getIdentifier yields 0 when no
	        // drawable called icon_notification exists.
	        int resourceID = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

	        if(raw != null)
	        {
	            notificationIntent.putExtra("pushNotification", raw);
	        } 
	
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the newest
	        // push's extras replace the previous ones, matching the single notification id.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	        Notification notification = MCNotificationCompatManager.createNotification(context, NOTIF_ID, groupID, title, message, resourceID, bigContentTitle, summary, System.currentTimeMillis(), contentIntent, true, priority, null, true);
	        mNotificationManager.notify(NOTIF_ID, notification);
	        
	        Log.i(this.getClass().getSimpleName(), "showNotification: " + title + " " + message);
        }
    }

    @Override
    protected void onRegistered(String newRegistrationId)
    {
    	// Kept only in memory, so it is lost when the process ends until ADM calls back again or
    	// setRegistrationID is used.
    	RegistrationID = newRegistrationId;
        Log.i(this.getClass().getSimpleName(), "onRegistered: " + newRegistrationId);
    }

    @Override
    protected void onUnregistered(String registrationId)
    {
        Log.i(this.getClass().getSimpleName(), "onUnregistered: " + registrationId);
    }

    @Override
    protected void onRegistrationError(String errorId)
    {
        Log.i(this.getClass().getSimpleName(), "onRegistrationError: " + errorId);
    }
    
    
	@SuppressLint("NewApi")
	protected Object jsonWrap(Object o) {
		if (o == null)
			return null;
		if (o instanceof JSONArray || o instanceof JSONObject)
			return o;
		try {
			if (o instanceof Collection)
				return new JSONArray((Collection<?>)o);
			else if (o.getClass().isArray())
				return new JSONArray(o);
			else if (o instanceof Map)
				return new JSONObject((Map<?, ?>)o);
			else if (o instanceof Boolean ||
					 o instanceof Byte ||
					 o instanceof Character ||
					 o instanceof Double ||
					 o instanceof Float ||
					 o instanceof Integer ||
					 o instanceof Long ||
					 o instanceof Short ||
					 o instanceof String)
				return o;
			else if (o.getClass().getPackage().getName().startsWith("java."))
				return o.toString();
		} catch (Exception ex) {}
		return null;
	}
    
	@Override
	protected void onMessage(Intent intent) {
		Bundle extras = intent.getExtras();
		
		
		try {
			// A push without mc_message_type makes contentEquals throw, which lands in the catch
			// below and shows nothing.
			if(extras.getString("mc_message_type").contentEquals("game_message"))
			{
				String title = extras.getString("title");
				String message = extras.getString("message");

				JSONObject user_dict = new JSONObject();
				Set<String> keys = extras.keySet();
				for (String key : keys)
				{
					// Extras {mc_message_type: game_message, title: Hi, message: Go, type: energy}
					// give raw holding type energy and platform amazon.
					if(!key.contentEquals("mc_message_type") && !key.contentEquals("title") && !key.contentEquals("message"))
					{
						try {
							Object val = jsonWrap(extras.get(key));
							if (val != null)
								user_dict.put(key, val);
						} catch (JSONException ex) {}
					}
				}
				// Written after the loop, so it overrides any extra that is itself named platform.
				user_dict.put("platform", "amazon");

				String raw = user_dict.toString();
				showNotification(title, message, raw, "", "", "", 0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes to the private GAME_INFO file, the same file the GCM service reads
	 * NOTIFICATION_STACKING_INFO from.
	 */
	public void SharedPreferences_setInt(String key, int value)
	{
		SharedPreferences settings = getSharedPreferences("GAME_INFO", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(key, value);
		editor.apply();
	}
	
	public void SharedPreferences_setString(String key, String value)
	{
		SharedPreferences settings = getSharedPreferences("GAME_INFO", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * @return the registrationID
	 */
	public static String getRegistrationID() {
		// Null until onRegistered or setRegistrationID has run in this process.
		return RegistrationID;
	}
	
	/**
	 * @param registrationID the registrationID to set
	 */
	public static void setRegistrationID(String registrationID) {
		RegistrationID = registrationID;
	}
}
