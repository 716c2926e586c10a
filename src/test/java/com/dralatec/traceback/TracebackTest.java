package com.dralatec.traceback;

import static com.velsavio.diep.io.App.collector;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.dralatec.traceback.integration.EventDispatcher;
import com.dralatec.traceback.integration.ErrorLogger;
import com.velsavio.diep.io.App;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TracebackTest {
	@Rule
	public final ExternalResource running = App.withCollector();
	private final List<String> seen = new ArrayList<String>();

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			App.idle();
			Thread.sleep(100);
		}
	}

	private void listen(String... events) {
		for (final String event : events) LocalEventManager.register(event, new LocalEvent() {
			@Override
			public void onEvent(JSONObject data, Object... args) {
				seen.add(event);
			}
		});
	}

	private static void post(String event, String hash, long time, String key, String url) throws Exception {
		LocalEventManager.post(event, new JSONObject().put(LocalEventConsts.EVENT_KEY_INTEGRATION, "MoPub").put(LocalEventConsts.EVENT_KEY_AD_HASH, hash)
				.put(LocalEventConsts.EVENT_KEY_AD_TYPE, Advertising.AdType.INTERSTITIAL.getValue()).put(LocalEventConsts.EVENT_KEY_TIMESTAMP, time).putOpt(key, url));
		App.idle();
	}

	private static JSONObject data(JSONObject event) throws Exception {
		return event.getJSONObject("data");
	}

	@Test
	public void adEventsAreEnrichedUploadedAndHeard() throws Exception {
		post(LocalEventConsts.EVENT_AD_DISPLAYED, "a", 1000, LocalEventConsts.EVENT_KEY_DESTINATION_URL, "https://www.amazon.com/Some-Game/dp/B00TEST123?ref=ad");
		post(LocalEventConsts.EVENT_AD_DISPLAYED, "w", 1000, LocalEventConsts.EVENT_KEY_FINAL_URL, "https://promo.shop.example.com/sale");
		DralatecTraceback.setAdListener(new AdListener() {
			public void adDisplayed(String integration, Advertising.AdType type) { seen.add("displayed " + integration + " " + type); }
			public void adClosed(String integration, Advertising.AdType type) { seen.add("closed " + integration + " " + type); }
		});
		post(LocalEventConsts.EVENT_AD_DISPLAYED, "h1", 1000, LocalEventConsts.EVENT_KEY_FINAL_URL, "https://play.google.com/store/apps/details?id=com.adv.game");
		post(LocalEventConsts.EVENT_AD_CLICKED, "h1", 3000, LocalEventConsts.EVENT_KEY_CLICK_URL, "market://details?id=com.adv.game");
		post(LocalEventConsts.EVENT_AD_CLICKED, "h1", 4000, LocalEventConsts.EVENT_KEY_CLICK_URL, "market://details?id=com.adv.game");
		post(LocalEventConsts.EVENT_AD_CLOSED, "h1", 6000, null, null);

		List<JSONObject> shown = collector.await("ad_displayed", 3);
		assertEquals("B00TEST123 " + Advertising.AdvertiserIdType.AMAZON_ID.getValue(), data(shown.get(0)).getString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID) + " " + data(shown.get(0)).getInt(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE));
		assertEquals("example.com " + Advertising.AdvertiserIdType.DOMAIN.getValue(), data(shown.get(1)).getString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID) + " " + data(shown.get(1)).getInt(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE));
		JSONObject displayed = shown.get(2);
		assertEquals("com.adv.game", data(displayed).getString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID));
		assertEquals("MoPub", displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_INTEGRATION));
		JSONObject click = collector.await("ad_clicked", 2).get(1);
		assertEquals(2, data(click).getInt("n_clicks"));
		assertEquals(3000, data(click).getLong(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED));
		assertEquals("com.adv.game", data(click).getString(LocalEventConsts.EVENT_KEY_AD_PACKAGE));
		assertEquals(5000, data(collector.await("ad_closed", 1).get(0)).getLong(LocalEventConsts.EVENT_KEY_TIME_DISPLAYED));
		assertEquals(Arrays.asList("displayed MoPub INTERSTITIAL", "closed MoPub INTERSTITIAL"), seen);
	}

	@Test
	public void adListenerSetBeforeStartIsHeard() throws Exception {
		for (String name : new String[] {"application", "adEventHandler"}) { // as in a new process
			Field field = DralatecTraceback.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		DralatecTraceback.setAdListener(new AdListener() {
			public void adDisplayed(String integration, Advertising.AdType type) { seen.add("displayed " + integration + " " + type); }
			public void adClosed(String integration, Advertising.AdType type) { }
		});
		DralatecTraceback.start(App.controller.get());
		post(LocalEventConsts.EVENT_AD_DISPLAYED, "h1", 1000, null, null);
		assertEquals(Arrays.asList("displayed MoPub INTERSTITIAL"), seen);
		collector.await("ad_displayed", 2); // its upload and that of the first start's handler, still on this application's bus, before the next test
	}

	@Test
	public void clickOnMissingAppIsUploadedAsInstallOnceItAppears() throws Exception {
		post(LocalEventConsts.EVENT_AD_CLICKED, "h1", 1000, LocalEventConsts.EVENT_KEY_CLICK_URL, "market://details?id=com.adv.one");
		post(LocalEventConsts.EVENT_AD_CLICKED, "h2", 1000, LocalEventConsts.EVENT_KEY_CLICK_URL, "market://details?id=com.adv.two");
		PackageInfo one = new PackageInfo();
		one.packageName = "com.adv.one";
		one.applicationInfo = new ApplicationInfo();
		one.applicationInfo.packageName = "com.adv.one";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(one);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.adv.one")));
		App.idle();

		JSONObject install = collector.await("app_installed", 1).get(0);
		assertEquals("com.adv.one", data(install).getString(LocalEventConsts.EVENT_KEY_AD_PACKAGE));
		assertTrue(data(install).has("time_to_install"));
		EventDispatcher.Storage storage = EventDispatcher.getInstance().getStorage();
		assertEquals("[install_after_click:com.adv.two]", storage.getAllWithPrefix("install_after_click:").keySet().toString());
		storage.put("install_after_click:com.adv.old", "{\"expire_at\":" + (System.currentTimeMillis() - 1) + "}");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.adv.three")));
		App.idle();
		assertEquals("[install_after_click:com.adv.two]", storage.getAllWithPrefix("install_after_click:").keySet().toString());
		assertEquals(1, collector.events("app_installed").size());
	}

	@Test
	public void eventsWaitStoredUntilTheCollectorAnswersAlsoAfterARestart() throws Exception {
		collector.setDown(true);
		post(LocalEventConsts.EVENT_AD_DISPLAYED, "queued", 1000, null, null);
		idleUntil(() -> collector.refused() > 0);
		collector.setDown(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleUntil(() -> collector.events("ad_displayed").size() > 0);
		assertEquals("queued", data(collector.events("ad_displayed").get(0)).getString(LocalEventConsts.EVENT_KEY_AD_HASH));

		collector.setDown(true);
		post(LocalEventConsts.EVENT_AD_DISPLAYED, "stored", 1000, null, null);
		idleUntil(() -> collector.refused() > 1);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("traceback_storage", 0).getString("pending_events", "").contains("stored"));
		collector.setDown(false);
		EventDispatcher.start(RuntimeEnvironment.getApplication());
		assertEquals("stored", data(collector.await("ad_displayed", 2).get(1)).getString(LocalEventConsts.EVENT_KEY_AD_HASH));
	}

	@Test
	public void errorsAreUploadedWithTagMessageAndStack() throws Exception {
		IntegrationUtils.sendErrorForIntegration("MoPub", "no banner view", "MoPubBanner", new IllegalStateException("view gone"));
		ErrorLogger.logError("Tapjoy", "no offer wall", new RuntimeException("wall gone"), false);
		new SafeRunnable() {
			public void safeRun() {
				throw new IllegalArgumentException("task broke");
			}
		}.run();

		List<JSONObject> errors = collector.await("error", 3);
		assertEquals("MoPub no banner view MoPubBanner", data(errors.get(0)).getString("tag") + " " + data(errors.get(0)).getString("message") + " " + data(errors.get(0)).getString("class"));
		assertTrue(data(errors.get(0)).getString("stack").contains("IllegalStateException: view gone"));
		assertTrue(data(errors.get(1)).getString("stack").contains("wall gone"));
		assertTrue(data(errors.get(2)).getString("stack").contains("task broke"));
	}

	@Test
	public void activityLifecycleAndAppStateAreBroadcastAndBackgroundFlushes() throws Exception {
		listen(LocalEventConsts.EVENT_ACTIVITY_PAUSED, LocalEventConsts.EVENT_ACTIVITY_STOPPED, LocalEventConsts.EVENT_APP_TO_BACKGROUND,
				LocalEventConsts.EVENT_ACTIVITY_STARTED, LocalEventConsts.EVENT_APP_TO_FOREGROUND, LocalEventConsts.EVENT_ACTIVITY_RESUMED);
		collector.setDown(true);
		post(LocalEventConsts.EVENT_AD_DISPLAYED, "h1", 1000, null, null);
		idleUntil(() -> collector.refused() > 0);
		collector.setDown(false);

		App.controller.pause().stop();
		assertEquals(1, collector.await("ad_displayed", 1).size());
		App.controller.start().resume();
		assertEquals(Arrays.asList(LocalEventConsts.EVENT_ACTIVITY_PAUSED, LocalEventConsts.EVENT_ACTIVITY_STOPPED, LocalEventConsts.EVENT_APP_TO_BACKGROUND,
				LocalEventConsts.EVENT_ACTIVITY_STARTED, LocalEventConsts.EVENT_APP_TO_FOREGROUND, LocalEventConsts.EVENT_ACTIVITY_RESUMED), seen);
	}

	@Test
	public void connectivityChangePingsTheServerAndBroadcastsTheState() throws Exception {
		listen(LocalEventConsts.EVENT_NETWORK_CONNECTED, LocalEventConsts.EVENT_NETWORK_DISCONNECTED);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleUntil(() -> !seen.isEmpty());
		assertEquals(1, collector.pings());
		collector.setDown(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleUntil(() -> seen.size() > 1);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		App.idle();
		assertEquals(Arrays.asList(LocalEventConsts.EVENT_NETWORK_CONNECTED, LocalEventConsts.EVENT_NETWORK_DISCONNECTED, LocalEventConsts.EVENT_NETWORK_DISCONNECTED), seen);
	}

	@Test
	public void adActionsReachTheCallbackAndSettingsOrItsFailure() throws Exception {
		final ArrayBlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
		UserAdActionsCallback callback = new UserAdActionsCallback() {
			public void onAdActionsReceived(ArrayList actions) { answers.add(actions); }
			public void onAdActionsFailed(String reason) { answers.add(reason); }
		};
		collector.setAdActions("{\"ad_actions\":[{\"action\":\"hide\",\"ad_hash\":\"h1\"}]}");
		DralatecTraceback.getUserAdActions(callback);
		assertEquals("[{\"action\":\"hide\",\"ad_hash\":\"h1\"}]", answers.poll(10, TimeUnit.SECONDS).toString());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("traceback_settings", 0).getString("ad_actions", "").contains("hide"));
		collector.setDown(true);
		DralatecTraceback.getUserAdActions(callback);
		assertEquals("Ad actions request failed: 503", answers.poll(10, TimeUnit.SECONDS));
		collector.setDown(false);
		collector.setAdActions("{}");
		DralatecTraceback.getUserAdActions(callback);
		assertTrue(answers.poll(10, TimeUnit.SECONDS).toString().startsWith("Could not read the ad actions: "));
		collector.setAdActions("{\"ad_actions\":[]}");
		DralatecTraceback.getUserAdActions(callback);
		assertEquals("[]", String.valueOf(answers.poll(10, TimeUnit.SECONDS)));
	}
}
