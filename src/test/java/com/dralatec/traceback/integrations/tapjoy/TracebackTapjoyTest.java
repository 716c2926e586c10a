package com.dralatec.traceback.integrations.tapjoy;

import static com.velsavio.diep.io.App.collector;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dralatec.traceback.Advertising;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJPlacementData;
import com.tapjoy.mraid.view.Browser;
import com.velsavio.diep.io.App;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TracebackTapjoyTest {
	private static final String APP_KEY = "0a1b2c3d-4e5f-4a7b-8c9d-0e1f2a3b4c5d";
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.adv.game";
	@Rule
	public final ExternalResource running = App.withCollector();

	// The host's part: the Tapjoy stand-in shows placement "level_end" with this answer of the Tapjoy server
	private static ActivityController<TJAdUnitActivity> show(String response) throws ClassNotFoundException {
		TJPlacementData placement = new TJPlacementData("level_end", "https://ws.tapjoyads.com/placements/" + APP_KEY + "/content", response);
		return App.launch(new Intent(RuntimeEnvironment.getApplication(), TJAdUnitActivity.class).putExtra(TJAdUnitActivity.EXTRA_PLACEMENT_DATA, placement));
	}

	private static JSONObject data(List<JSONObject> events, int i) throws Exception {
		assertEquals("tapjoy", events.get(i).getJSONObject("meta").getString("integration"));
		return events.get(i).getJSONObject("data");
	}

	@Test
	public void placementShownIsDisplayedWithItsTypeAndAppKeyThenItsStoreUrlAndTheNextWithItsOwnAppKey() throws Exception {
		ActivityController<TJAdUnitActivity> ad = show("{\"entity_type\":\"video_offer\",\"entity_source\":\"direct_play\",\"store_url\":\"" + STORE_URL + "\",\"name\":\"Adv Game\",\"x\":0}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		JSONObject displayed = data(collector.await("ad_displayed", 1), 0);
		assertEquals("level_end " + Advertising.AdType.REWARDED_VIDEO.getValue() + " " + APP_KEY + " direct_play",
				displayed.getString("tjPlacement") + " " + displayed.getInt("ad_type") + " " + displayed.getString("tjAppKey") + " " + displayed.getString("tjesrc"));
		assertEquals(STORE_URL, data(collector.await("imp_extra", 1), 0).getString("destination_url"));
		App.close(ad);
		String next = "1b2c3d4e-5f6a-4b8c-9d0e-1f2a3b4c5d6e";
		App.launch(new Intent(RuntimeEnvironment.getApplication(), TJAdUnitActivity.class).putExtra(TJAdUnitActivity.EXTRA_PLACEMENT_DATA,
				new TJPlacementData("level_up", "https://ws.tapjoyads.com/placements/" + next + "/content", "{\"entity_type\":\"generic_offer\",\"x\":0}")));
		assertEquals(next, data(collector.await("ad_displayed", 2), 1).getString("tjAppKey"));
	}

	@Test
	public void clickUrlIsAClickTheNextAClickExtraAndPrivacyAndSupportNothing() throws Exception {
		WebView page = App.webView(show("{\"entity_type\":\"generic_offer\",\"x\":0}").get());
		App.js(page, "tbClick", "{\"click_url\":\"http://tapjoy.com/privacy\"}");
		App.js(page, "tbClick", "{\"click_url\":\"https://ws.tapjoyads.com/support_requests?id=1\"}");
		App.js(page, "tbClick", "{\"click_url\":\"https://ws.tapjoyads.com/click?offer=1\",\"click_source\":\"js-displayURL\"}");
		App.js(page, "tbClick", "{\"click_url\":\"market://details?id=com.adv.game\",\"click_source\":\"js-displayStoreURL\"}");
		assertEquals("market://details?id=com.adv.game", data(collector.await("click_extra", 1), 0).getString("click_url"));
		List<JSONObject> clicks = collector.events("ad_clicked");
		assertEquals(1, clicks.size());
		assertEquals("https://ws.tapjoyads.com/click?offer=1 level_end", data(clicks, 0).getString("click_url") + " " + data(clicks, 0).getString("tjPlacement"));
	}

	@Test
	public void videoEventsOfThePageAreVideoStartedCompletedAndSkipped() throws Exception {
		WebView page = App.webView(show("{\"entity_type\":\"video_offer\",\"x\":0}").get());
		App.js(page, "tbSendEvent", "{\"event\":\"tb_video_started\"}");
		App.js(page, "tbSendEvent", "{\"event\":\"tb_video_completed\"}");
		App.js(page, "tbSendEvent", "{\"event\":\"tb_video_skipped\"}");
		for (String video : new String[] {"video_started", "video_completed", "video_skipped"}) {
			assertEquals(video, "level_end", data(collector.await(video, 1), 0).getString("tjPlacement"));
		}
	}

	@Test
	public void placementClosedAndTheBrowserDisplayedClickedClosed() throws Exception {
		ActivityController<TJAdUnitActivity> ad = show("{\"entity_type\":\"mraid_offer\",\"x\":0}");
		App.close(ad);
		assertEquals("level_end", data(collector.await("ad_closed", 1), 0).getString("tjPlacement"));

		ActivityController<Browser> browser = Robolectric.buildActivity(Browser.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://adv.example/offer"))).setup();
		App.idle();
		WebView page = App.webView(browser.get());
		page.getWebViewClient().shouldOverrideUrlLoading(page, "https://adv.example/offer/get");
		App.close(browser);
		collector.await("browser_closed", 1);
		assertEquals(1, collector.events("browser_displayed").size());
		assertEquals("https://adv.example/offer/get", data(collector.events("browser_clicked"), 0).getString("click_url"));
		assertEquals("tapjoy", collector.events("browser_closed").get(0).getJSONObject("meta").getString("integration"));
	}
}
