/*
 * Builds notifications through NotificationCompat and keeps a process-wide table of the messages
 * posted per group, so a new message in a group that already has entries is shown as an
 * inbox-style stack of all of them. Groups marked unstackable bypass stacking and show a single
 * notification. The table is static memory shared by all callers; entries leave it through
 * removeNotification, removeGroup, reset, or the delete broadcast that onReceive handles when a
 * notification built with delete set is dismissed.
 */
package com.velsavio.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MCNotificationCompatManager extends BroadcastReceiver
{
	private static final String TAG = MCNotificationCompatManager.class.getSimpleName();

	/**
	 * Maps a group ID to its entries in insertion order; a key can remain with an empty list after
	 * removeNotification.
	 */
	static Hashtable<String, ArrayList<NotificationEntry>> mNotificationTable = new Hashtable<String, ArrayList<NotificationEntry>>();
	/**
	 * Groups listed here always get a single, unstacked notification.
	 */
	static ArrayList<String> mUnstackableNotifications = new ArrayList<String>();

	private static final String DELETE_NOTIFICATION_ACTION = "velsavio.intent.action.DELETE_NOTIFICATION";
	private static final String GROUP_ID = "GroupId";

	public static void reset()
	{
		clearUnstackableGroup();
		removeAllGroups();
	}

	public static void addUnstackableGroup(String group)
	{
		// The contains check keeps each group listed once.
		if (!mUnstackableNotifications.contains(group))
			mUnstackableNotifications.add(group);
	}

	public static void removeUnstackableGroup(String group)
	{
		if (mUnstackableNotifications.contains(group))
			mUnstackableNotifications.remove(group);
	}

	public static void clearUnstackableGroup()
	{
		mUnstackableNotifications.clear();
	}

	public static boolean isNotificationStackable(String group)
	{
		return !mUnstackableNotifications.contains(group);
	}

	//Notification Methods
	public static Notification createNotification(Context context, int nid, String groupID, String title, String message, int largeIcon, String bigContentTitle, String summaryText, long when, PendingIntent intent, boolean autoCancel, int priority, List<NotificationCompat.Action> actions)
	{
		// Same as the full overload but without a delete intent, so dismissing leaves the group in
		// the table.
		return createNotification(context, nid, groupID, title, message, largeIcon, bigContentTitle, summaryText, when, intent, autoCancel, priority, actions, false);
	}

	public static Notification createNotification(Context context, int nid, String groupID, String title, String message, int largeIcon, String bigContentTitle, String summaryText, long when, PendingIntent intent, boolean autoCancel, int priority, List<NotificationCompat.Action> actions, boolean delete)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		// When the group exists this is the table's own list, so addNotification below appends to
		// it and the new message appears in the stack.
		ArrayList<NotificationEntry> tempMessages = getNotificationsOfGroup(groupID);

		// Collapses doubled percent signs; message and bigContentTitle must be non-null.
		message = message.replace("%%", "%");
		bigContentTitle = bigContentTitle.replace("%%", "%");

		// Plain path for unstackable groups and for a group's first message; an unstackable group
		// that already has entries is not extended.
		if (mUnstackableNotifications.contains(groupID) || tempMessages.isEmpty())
		{
			builder.setContentTitle(title).setContentText(message).setSmallIcon(largeIcon).setGroup(groupID).setWhen(when).setContentIntent(intent).setAutoCancel(autoCancel).setPriority(priority);
			if (actions != null)
			{
				for (int i = 0; i < actions.size(); i++)
				{
					builder.addAction(actions.get(i));
				}
			}

			//If the notification wasn't registered yet in our table, register it
			if (tempMessages.isEmpty())
				addNotification(nid, groupID, title, message);
		}
		else
		{
			addNotification(nid, groupID, title, message);

			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

			// Lines run newest first: entries A and B plus new C give lines C, B, A and a number
			// of 3.
			for (int i = tempMessages.size() - 1; i >= 0; i--)
				style.addLine(tempMessages.get(i).getMessage());

			// summaryText must be non-null; an empty one leaves this notification as a regular
			// group member rather than the group summary.
			boolean setSummary = !summaryText.isEmpty();

			style.setBigContentTitle(bigContentTitle).setSummaryText(summaryText);

			builder.setContentTitle(title).setContentText(message).setSmallIcon(largeIcon).setGroup(groupID).setWhen(when).setContentIntent(intent).setAutoCancel(autoCancel).setPriority(priority).setStyle(style).setGroupSummary(setSummary).setNumber(tempMessages.size());

			if (actions != null)
			{
				for (int i = 0; i < actions.size(); i++)
				{
					builder.addAction(actions.get(i));
				}
			}
		}

		if (delete)
		{
			//If the user deletes or clears the notification, drop its group from our table
			Intent deleteIntent = new Intent(context, MCNotificationCompatManager.class);
			deleteIntent.setAction(DELETE_NOTIFICATION_ACTION);
			deleteIntent.putExtra(GROUP_ID, groupID);
			// The request code comes from the group's hash with FLAG_UPDATE_CURRENT, so
			// notifications of one group share a single delete PendingIntent whose extras are
			// refreshed.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, groupID.hashCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setDeleteIntent(pendingIntent);
		}

		return builder.build();

	}

	// Notification Table Methods
	public static void addNotification(int nid, String group, String title, String message)
	{
		// Duplicate IDs are not checked; the same nid can be appended more than once.
		ArrayList<NotificationEntry> tempMessages;
		if (!mNotificationTable.containsKey(group))
			tempMessages = new ArrayList();
		else
			tempMessages = mNotificationTable.get(group);

		tempMessages.add(new NotificationEntry(nid, title, message));
		mNotificationTable.put(group, tempMessages);
	}

	public static void removeNotification(int nid)
	{
		if (mNotificationTable.isEmpty())
		{
			return;
		}
		// Walking each list backwards keeps indices valid after a removal, and every matching
		// entry in every group is dropped; emptied groups keep their key.
		for (ArrayList<NotificationEntry> entries : mNotificationTable.values())
			for (int i = entries.size() - 1; i >= 0; i--)
				if (entries.get(i).getId() == nid)
					entries.remove(i);
	}

	public static ArrayList<NotificationEntry> getNotificationsOfGroup(String group)
	{
		if (!mNotificationTable.containsKey(group))
		{
			// A fresh list that is not stored, so changes a caller makes to it do not reach the
			// table.
			return new ArrayList<NotificationEntry>();
		}
		else
		{
			return mNotificationTable.get(group);
		}
	}

	public static void removeGroup(String group)
	{
		if (mNotificationTable.containsKey(group))
		{
			mNotificationTable.remove(group);
		}
	}

	public static void removeAllGroups()
	{
		mNotificationTable.clear();
	}

	/**
	 * One posted message; createNotification reads its message for stack lines and
	 * removeNotification matches on its id.
	 */
	public static class NotificationEntry
	{
		int id;
		String title;
		String message;

		public NotificationEntry(int id, String title, String description)
		{
			this.id = id;
			this.title = title;
			this.message = description;
		}

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public String getMessage()
		{
			return message;
		}

		public void setMessage(String message)
		{
			this.message = message;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the delete action is handled; dismissing a notification built with delete set drops
		// its whole group, so the next message in it starts a fresh, unstacked notification.
		if (intent.getAction().equals(DELETE_NOTIFICATION_ACTION))
		{
			//If user clears or deletes a notification, remove its group from our table
			if (intent.hasExtra(GROUP_ID))
			{
				removeGroup(intent.getExtras().getString(GROUP_ID));
			}
		}
	}
}
