package com.dralatec.traceback.integrations.inmobi;

import static com.velsavio.diep.io.App.collector;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventConsts;
import com.inmobi.ads.AdUnit;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.rendering.AdWebView;
import com.inmobi.sdk.InMobiSdk;
import com.velsavio.diep.io.App;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InMobiTest {
	private static final String LANDING = "https://play.google.com/store/apps/details?id=com.adv.game";
	private static final String VIDEO = "https://cdn.example.com/ad.mp4";
	// A rewarded native ad: its landing page, a video asset and a call-to-action asset
	private static final String NATIVE = "{\"landingUrl\":\"" + LANDING + "\",\"rewards\":{\"coins\":10},\"assets\":[{\"assetType\":\"video\",\"assetValue\":\""
			+ VIDEO + "\"},{\"assetType\":\"cta\",\"assetOnclick\":{\"action\":\"click\"}}]}";
	@Rule
	public final ExternalResource running = App.withCollector();
	private Activity app;

	@Before
	public void start() {
		app = App.controller.get();
		shadowOf(app.getApplication()).checkActivities(true); // each ad activity is declared in the manifest
		InMobiSdk.init(app, "acc-1");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private JSONObject uploaded(String event) throws Exception {
		return collector.await(event, 1).get(0).getJSONObject("data");
	}

	private ViewGroup showNative() throws Exception {
		new AdUnit(1234L, NATIVE).show(app);
		return (ViewGroup) App.launch().get().findViewById(android.R.id.content).findViewWithTag("InMobiAdView");
	}

	@Test
	public void interstitialIsDisplayedWithPlacementTypeAccountAndDestinationThenClosed() throws Exception {
		new AdUnit(1234L, NATIVE).show(app);
		ActivityController<Activity> ad = App.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		JSONObject displayed = collector.await("ad_displayed", 1).get(0);
		assertEquals("inmobi 1234 acc-1 " + Advertising.AdType.REWARDED_VIDEO.getValue(), displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_INTEGRATION) + " "
				+ displayed.getJSONObject("data").getString("placementId") + " " + displayed.getJSONObject("data").getString("accountId") + " " + displayed.getJSONObject("data").getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
		assertEquals(LANDING, uploaded("imp_extra").getString(LocalEventConsts.EVENT_KEY_DESTINATION_URL));
		App.close(ad);
		assertEquals("1234", uploaded("ad_closed").getString("placementId"));
	}

	@Test
	public void nativeVideoPlayedToTheEndIsVideoCompleted() throws Exception {
		showNative();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		JSONObject completed = uploaded("video_completed");
		assertEquals("1234 " + Advertising.AdType.REWARDED_VIDEO.getValue(), completed.getString("placementId") + " " + completed.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
	}

	@Test
	public void bannerIsDisplayedClickedExpandedAndCollapsed() throws Exception {
		InMobiBanner banner = new InMobiBanner(app, 5678L);
		banner.load("<html><body>ad</body></html>");
		((ViewGroup) app.findViewById(android.R.id.content)).addView(banner);
		App.idle();
		WebView page = (WebView) banner.getChildAt(0);
		App.js(page, "tbImp", null);
		assertEquals("5678 " + Advertising.AdType.BANNER.getValue(), uploaded("ad_displayed").getString("placementId") + " " + uploaded("ad_displayed").getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
		App.js(page, "tbClick", "{\"" + LocalEventConsts.EVENT_KEY_CLICK_URL + "\":\"" + LANDING + "\",\"" + LocalEventConsts.EVENT_KEY_CLICK_SOURCE + "\":\"open\"}");
		assertEquals(LANDING, uploaded("ad_clicked").getString(LocalEventConsts.EVENT_KEY_CLICK_URL));
		// the page's mraid.expand(), as the injected script reports it
		App.js(page, "tbClick", "{\"" + LocalEventConsts.EVENT_KEY_CLICK_SOURCE + "\":\"expand\"}");
		((AdWebView.Mraid) shadowOf(page).getJavascriptInterface("mraid")).expand();
		App.close(App.launch());
		assertEquals("5678", uploaded("ad_expanded").getString("placementId"));
		assertEquals("5678 " + Advertising.AdType.BANNER.getValue(), uploaded("ad_collapsed").getString("placementId") + " " + uploaded("ad_collapsed").getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
	}

	@Test
	public void nativeAssetClickIsClickedWithItsUrlAndItsInAppBrowserDisplayedAndClosed() throws Exception {
		showNative().getChildAt(1).performClick();
		App.idle();
		JSONObject clicked = uploaded("ad_clicked");
		assertEquals(LANDING + " 1234", clicked.getString(LocalEventConsts.EVENT_KEY_DESTINATION_URL) + " " + clicked.getString("placementId"));
		App.close(App.launch());
		assertEquals(LANDING, uploaded("browser_displayed").getString(LocalEventConsts.EVENT_KEY_CLICK_URL));
		assertEquals(1, collector.await("browser_closed", 1).size());
	}
}
