package com.dralatec.traceback.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import collector.TracebackCollector;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.kochava.android.tracker.Feature;
import com.velsavio.diep.io.App;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
	private TracebackCollector collector;
	private Context app;
	private Feature kochava;

	// The app carries the four SDKs (stand-ins), none with attribution yet
	@Before
	public void startCollector() {
		collector = TracebackCollector.start();
		app = RuntimeEnvironment.getApplication();
		Adjust.getDefaultInstance().attributionReceived(null, null);
		Singular.attributionReceived(null);
		kochava = new Feature(app, "diep");
	}

	@After
	public void stopCollector() {
		collector.stop();
	}

	private static void waitSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private JSONObject data(String event) throws Exception {
		return collector.await(event, 1).get(0).getJSONObject("data");
	}

	@Test
	public void storedInstallReferrerIsUploadedWithItsPairsThenCleared() throws Exception {
		TrackerBootstrap.storeReferrer(app, "utm_source=a&utm_medium=b");
		assertTrue(TrackerBootstrap.hasStoredReferrer(app));
		App.start();
		JSONObject data = data("install_referrer");
		assertEquals("utm_source=a&utm_medium=b a b", data.getString("referrer") + " " + data.getString("utm_source") + " " + data.getString("utm_medium"));
		assertFalse(TrackerBootstrap.hasStoredReferrer(app));
	}

	@Test
	public void appsFlyerReferrerIsPolledConversionDataPassesThroughAndUidJoinsAJson() throws Exception {
		final List<Map<String, String>> heard = new ArrayList<Map<String, String>>();
		AppsFlyerLib.getInstance().registerConversionListener(app, new AppsFlyerConversionListener() {
			public void onInstallConversionDataLoaded(Map<String, String> data) { heard.add(data); }
			public void onInstallConversionFailure(String error) { }
			public void onAppOpenAttribution(Map<String, String> data) { }
			public void onAttributionFailure(String error) { }
		});
		AppsFlyerProperties.getInstance().setReferrer(app, "af_tranid=t1&pid=net&c=camp");
		App.start();
		waitSeconds(5);
		JSONObject polled = collector.await("appsflyer", 1).get(0);
		String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
		assertEquals(uid, polled.getString("uid"));
		JSONObject data = polled.getJSONObject("data");
		assertEquals("t1 net camp Non-organic", data.getString("af_tranid") + " " + data.getString("media_source") + " " + data.getString("campaign") + " " + data.getString("af_status"));
		assertTrue(data.has("install_time"));

		Map<String, String> conversion = Collections.singletonMap("af_status", "Organic");
		AppsFlyerLib.getInstance().conversionDataLoaded(app, conversion);
		assertEquals("Organic", collector.await("appsflyer", 2).get(1).getJSONObject("data").getString("af_status"));
		assertEquals(Arrays.asList(conversion), heard);
		JSONObject json = new JSONObject();
		TrackerBootstrap.reportReferrer(app, json);
		assertEquals(uid, json.getString("appsflyer_uid"));
	}

	@Test
	public void adjustAttributionIsUploadedWithTheAdidOnceThereIsOne() throws Exception {
		App.start();
		AdjustAttribution attribution = new AdjustAttribution();
		attribution.network = "net";
		attribution.campaign = "camp";
		Adjust.getDefaultInstance().attributionReceived(attribution, "adid1");
		waitSeconds(5);
		JSONObject event = collector.await("adjust", 1).get(0);
		JSONObject data = event.getJSONObject("data");
		assertEquals("adid1 net camp 2", event.getString("uid") + " " + data.getString("network") + " " + data.getString("campaign") + " " + data.length());
	}

	@Test
	public void singularAttributionIsUploadedAlsoWhenSingularStartsAfterTheFirstRetry() throws Exception {
		App.start();
		waitSeconds(5);
		Singular.init(app, "key", "secret");
		waitSeconds(10); // two more retries: the newer query takes the place of the waiting one
		Singular.attributionReceived(new JSONObject().put("network", "net"));
		assertEquals("net", data("singular").getString("network"));
		App.idle();
		assertEquals(1, collector.events("singular").size());
	}

	@Test
	public void kochavaAttributionIsUploadedOnceThereIsOne() throws Exception {
		App.start();
		kochava.attributionReceived(new JSONObject().put("network", "net"));
		waitSeconds(5);
		assertEquals("net", data("kochava").getString("network"));
	}

	@Test
	public void bothLoadersFindTheSdksAndWithoutAttributionNothingIsSent() throws Exception {
		App.start();
		for (TrackerBootstrap loader : new TrackerBootstrap[] { new TrackerBootstrap.KnownSdkLoader((byte) 0), new TrackerBootstrap.ReflectiveSdkLoader((byte) 0) }) {
			assertEquals(Arrays.asList(AppsFlyerLib.class, Adjust.class, Feature.class, Singular.class),
					Arrays.asList(loader.loadAppsFlyerClass(), loader.loadAdjustClass(), loader.loadKochavaClass(), loader.loadSingularClass()));
			loader.start(app);
		}
		waitSeconds(5);
		App.idle();
		EventDispatcher.getInstance().dispatch("marker", Collections.emptyMap(), null);
		collector.await("marker", 1);
		for (String event : Arrays.asList("install_referrer", "appsflyer", "adjust", "singular", "kochava", "error")) {
			assertEquals(event, 0, collector.events(event).size());
		}
	}
}
