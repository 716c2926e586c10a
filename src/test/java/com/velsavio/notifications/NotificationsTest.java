package com.velsavio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velsavio.diep.io.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private static final String STACKING = "{\"gift\":{\"stackGroupID\":\"gifts\",\"summaryText\":\"gifts\",\"notificationActions\":{\"notificationActions\":[{\"title\":\"Open\",\"actionName\":\"open\"}]}}}";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowNotificationManager shown() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The actions of the armed alarms (the notification ids). */
	private static List<String> armed() {
		List<String> ids = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
			ids.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		return ids;
	}

	/** Fires the alarm of notification nid as the system does: the alarm goes and its intent is sent. */
	private static void fire(int nid) throws Exception {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getAction().equals("" + nid)) {
				((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
				alarm.operation.send();
			}
		App.idle();
	}

	private static String lines(Notification n) {
		return Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	private static boolean stored(int nid) {
		return app().getSharedPreferences("Notifications", 0).contains("" + nid);
	}

	private static void gcmPush(String title, String message) throws Exception {
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra("velsavio", "{\"mc_message_type\":\"game_message\",\"title\":\"" + title + "\",\"message\":\"" + message + "\",\"user_dict\":{\"type\":\"gift\"}}"));
		App.runServices();
	}

	private static void admPush(String gift) throws Exception {
		app().sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra("mc_message_type", "game_message").putExtra("title", "Gift").putExtra("message", "gift " + gift).putExtra("gift", gift));
		App.runServices();
	}

	private static void tap(Notification n) {
		App.controller.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
	}

	@Test
	public void scheduledNotificationIsPostedWhenItsAlarmFires() throws Exception {
		App.start();
		MCNotification.prepareNotificationStackingInfo(STACKING);
		long now = System.currentTimeMillis();
		MCNotification.createCustomNotification(11, "gift", "Free gems", "Come back", 60, "{\"gems\":5}", "", "Big", "", 1);
		assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime >= now + 60000);
		fire(11);
		Notification n = shown().getNotification("".hashCode());
		assertEquals("Free gems", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotEquals(0, n.getSmallIcon().getResId());
		assertEquals(1, n.priority);
		assertEquals("Open", n.actions[0].title);
		assertEquals("{\"gems\":5}", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("localNotification"));
		assertFalse(stored(11));
	}

	@Test
	public void notificationsOfOneGroupAreStackedAndCancelDropsOne() throws Exception {
		App.start();
		MCNotification.prepareNotificationStackingInfo(STACKING);
		MCNotification.createCustomNotification(21, "gift", "Gems", "first", 10, "{}", "21", "Gifts", "2 gifts", 0);
		MCNotification.createCustomNotification(22, "gift", "Gems", "second", 20, "{}", "21", "Gifts", "2 gifts", 0);
		MCNotification.createCustomNotification(23, "level", "Level", "other", 30, "{}", "23", "Levels", "", 0);
		fire(21);
		fire(22);
		fire(23);
		Notification n = shown().getNotification("21".hashCode());
		assertEquals("[second, first]", lines(n));
		assertEquals("Gifts", n.extras.getString(Notification.EXTRA_TITLE_BIG));
		assertEquals("other", shown().getNotification("23".hashCode()).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, shown().size());
		MCNotification.cancelCustomNotification(21);
		MCNotification.createCustomNotification(24, "gift", "Gems", "third", 10, "{}", "21", "Gifts", "2 gifts", 0);
		fire(24);
		assertEquals("[third, second]", lines(shown().getNotification("21".hashCode())));
	}

	@Test
	public void bootRearmsPendingNotificationsAndDropsPastOnes() throws Exception {
		App.start();
		MCNotification.createCustomNotification(31, "gift", "Gems", "later", 600, "{}", "31", "Gifts", "", 0);
		long time = alarms().peekNextScheduledAlarm().triggerAtTime;
		MCNotification.createCustomNotification(32, "gift", "Gems", "missed", -60, "{}", "31", "Gifts", "", 0);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
			((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		App.idle();
		assertEquals(Arrays.asList("31"), armed());
		assertTrue(Math.abs(alarms().peekNextScheduledAlarm().triggerAtTime - time) < 2000);
		assertTrue(stored(31));
		assertFalse(stored(32));
	}

	@Test
	public void cancelRemovesAlarmsShownNotificationsAndEntries() throws Exception {
		App.start();
		MCNotification.createCustomNotification(41, "gift", "Gems", "a", 10, "{}", "41", "Gifts", "", 0);
		MCNotification.createCustomNotification(42, "gift", "Gems", "b", 20, "{}", "42", "Gifts", "", 0);
		MCNotification.createCustomNotification(43, "gift", "Gems", "c", 30, "{}", "43", "Gifts", "", 0);
		MCNotification.cancelCustomNotification(41);
		assertEquals(Arrays.asList("42", "43"), armed());
		assertFalse(stored(41));
		fire(41);
		fire(42);
		assertNull(shown().getNotification("41".hashCode()));
		assertEquals(1, shown().size());
		MCNotification.cancelAllCustomNotifications();
		assertEquals(0, armed().size());
		assertEquals(0, shown().size());
		assertFalse(stored(43));
	}

	@Test
	public void tappingANotificationReachesTheEngine() throws Exception {
		App.start();
		MCNotification.createCustomNotification(51, "gift", "Gems", "tap me", 10, "{\"gems\":51}", "51", "Gifts", "", 0);
		fire(51);
		tap(shown().getNotification("51".hashCode()));
		assertTrue(App.engine().contains("onReceivedLocalNotification({\"gems\":51})"));
	}

	@Test
	public void dismissingANotificationDropsItsOwnGroupFromTheStack() throws Exception {
		App.start();
		MCNotification.createCustomNotification(61, "gift", "Gems", "a1", 10, "{}", "61", "Gifts", "", 0);
		MCNotification.createCustomNotification(62, "gift", "Gems", "b1", 10, "{}", "62", "Gifts", "", 0);
		fire(61);
		fire(62);
		shown().getNotification("61".hashCode()).deleteIntent.send();
		App.idle();
		MCNotification.createCustomNotification(63, "gift", "Gems", "a2", 10, "{}", "61", "Gifts", "", 0);
		MCNotification.createCustomNotification(64, "gift", "Gems", "b2", 10, "{}", "62", "Gifts", "", 0);
		fire(63);
		fire(64);
		assertEquals("null", lines(shown().getNotification("61".hashCode())));
		assertEquals("[b2, b1]", lines(shown().getNotification("62".hashCode())));
	}

	@Test
	public void registersWithGcmAndAdm() throws Exception {
		App.start();
		App.runServices();
		assertTrue(MCNotification.getGCMRegistrationID().startsWith("APA91"));
		MCNotification.registerADM();
		App.runServices();
		assertTrue(MCNotification.getADMRegistrationID().startsWith("amzn1.adm-registration"));
	}

	@Test
	public void gcmPushIsPostedStackedAndReachesTheRunningGame() throws Exception {
		App.start();
		MCNotification.prepareNotificationStackingInfo(STACKING);
		App.controller.pause().stop();
		gcmPush("Gift", "one");
		gcmPush("Gift", "two");
		Notification n = shown().getNotification("gifts".hashCode());
		assertEquals("two", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("[two, one]", lines(n));
		assertEquals("Open", n.actions[0].title);
		n.deleteIntent.send();
		gcmPush("Gift", "after");
		assertEquals("null", lines(shown().getNotification("gifts".hashCode())));
		App.controller.start().resume();
		gcmPush("Gift", "three");
		assertTrue(App.engine().toString().contains("onReceivedPushNotification({\"mc_message_type\":\"game_message\",\"title\":\"Gift\",\"message\":\"three\""));
	}

	@Test
	public void admPushIsPostedAndItsTapReachesTheGame() throws Exception {
		App.start();
		admPush("1");
		admPush("2");
		Notification n = shown().getNotification(37820);
		assertEquals("gift 2", n.extras.getString(Notification.EXTRA_TEXT));
		tap(n);
		assertTrue(App.engine().toString().contains("onReceivedPushNotification({\"gift\":\"2\",\"platform\":\"amazon\"})"));
		n.deleteIntent.send();
		admPush("3");
		assertEquals("null", lines(shown().getNotification(37820)));
	}

	@Test
	public void disablingPushesClearsShownNotificationsAndStopsPushes() throws Exception {
		App.start();
		MCNotification.createCustomNotification(71, "gift", "Gems", "local", 10, "{}", "71", "Gifts", "", 0);
		fire(71);
		App.controller.pause().stop();
		MCNotification.setPushNotifications(false);
		assertEquals(0, shown().size());
		gcmPush("Off", "hidden");
		assertEquals(0, shown().size());
		MCNotification.setPushNotifications(true);
		gcmPush("On", "shown");
		assertEquals(1, shown().size());
	}
}
