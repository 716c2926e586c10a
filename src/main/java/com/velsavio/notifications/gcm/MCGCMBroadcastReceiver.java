/*
 * Directs the GCM library's receiver to start MCGCMIntentService by its fully qualified class
 * name.
 */
package com.velsavio.notifications.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MCGCMBroadcastReceiver extends GCMBroadcastReceiver
{
	@Override
    protected String getGCMIntentServiceClassName(Context context)
    {
        return "com.velsavio.notifications.gcm.MCGCMIntentService";
    }
}
