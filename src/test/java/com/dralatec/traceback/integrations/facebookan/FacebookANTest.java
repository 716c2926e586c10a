package com.dralatec.traceback.integrations.facebookan;

import static com.velsavio.diep.io.App.collector;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.velsavio.diep.io.App;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FacebookANTest {
	private static final String STORE = "fbad://store?url=market%3A%2F%2Fdetails%3Fid%3Dcom.adv.game";
	private static final String OPEN_LINK = "fbad://open_link?link=https%3A%2F%2Fadv.example%2Fgame";
	@Rule
	public final ExternalResource running = App.withCollector();

	// The Audience Network stand-in shows the ad (the host's part: the system starts the activity the SDK asked for)
	private static ActivityController<AudienceNetworkActivity> show(InterstitialAd ad, AudienceNetworkActivity.Type type, String content) throws ClassNotFoundException {
		ad.show(type, content);
		return App.launch();
	}

	private static String markup(String link) {
		return "<html><body><a href=\"" + link + "\">Install</a></body></html>";
	}

	// The page follows its link; the WebView's client (the core's wrapper in front of the SDK's) hears it
	private static void click(WebView page, String link) {
		page.getWebViewClient().shouldOverrideUrlLoading(page, link);
		App.idle();
	}

	private JSONObject data(String event) throws Exception {
		return collector.await(event, 1).get(0).getJSONObject("data");
	}

	@Test
	public void interstitialIsDisplayedWithItsStoreLinkClickedOnceAndClosed() throws Exception {
		ActivityController<AudienceNetworkActivity> shown = show(new InterstitialAd(App.controller.get(), "1111_2222"), AudienceNetworkActivity.Type.DISPLAY, markup(STORE));
		click(App.webView(shown.get()), STORE);
		App.close(shown);

		JSONObject displayed = collector.await("ad_displayed", 1).get(0);
		assertEquals("facebook 2.1.5 4.26.1", displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_INTEGRATION) + " "
				+ displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_IV) + " " + displayed.getJSONObject("data").getString(LocalEventConsts.EVENT_KEY_SIV));
		assertEquals("1111_2222 " + Advertising.AdType.INTERSTITIAL.getValue(), displayed.getJSONObject("data").getString("placementId") + " " + displayed.getJSONObject("data").getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
		JSONObject impression = data("imp_extra");
		assertEquals(STORE, impression.getString(LocalEventConsts.EVENT_KEY_DESTINATION_URL));
		assertEquals("com.adv.game " + Advertising.AdvertiserIdType.PACKAGE_NAME.getValue(), impression.getString(LocalEventConsts.EVENT_KEY_ADVERTISER_ID)
				+ " " + impression.get(LocalEventConsts.EVENT_KEY_ADVERTISER_ID_TYPE));
		assertEquals("1111_2222", data("ad_closed").getString("placementId"));
		assertEquals(1, collector.events("ad_clicked").size());
		assertEquals(STORE, data("ad_clicked").getString(LocalEventConsts.EVENT_KEY_CLICK_URL));
	}

	@Test
	public void nativeInterstitialIsClickedThroughTheWrappedListenerAndDismissingPutsTheAppsListenerBack() throws Exception {
		List<String> heard = new ArrayList<String>();
		InterstitialAdListener app = (InterstitialAdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {InterstitialAdListener.class}, (proxy, method, args) -> {
			heard.add(method.getName());
			return null;
		});
		InterstitialAd ad = new InterstitialAd(App.controller.get(), "1111_2222");
		ad.setAdListener(app);
		ActivityController<AudienceNetworkActivity> shown = show(ad, AudienceNetworkActivity.Type.NATIVE, STORE);
		((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		App.idle();
		App.close(shown);

		assertEquals("1111_2222", data("ad_displayed").getString("placementId"));
		JSONObject click = data("ad_clicked");
		assertEquals("al " + STORE, click.getString(LocalEventConsts.EVENT_KEY_CLICK_SOURCE) + " " + click.getString(LocalEventConsts.EVENT_KEY_CLICK_URL));
		assertEquals(Arrays.asList("onInterstitialDisplayed", "onAdClicked", "onInterstitialDismissed"), heard);
		assertSame(app, IntegrationUtils.getFirstFieldOfType(ad, InterstitialAdListener.class).get(ad));
		assertEquals(1, collector.await("ad_closed", 1).size());
	}

	@Test
	public void rewardedVideoIsStartedThenCompletedOrSkippedAndClosed() throws Exception {
		play(true);
		play(false);
		assertEquals(Advertising.AdType.REWARDED_VIDEO.getValue(), data("ad_displayed").getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
		assertEquals(2, collector.await("video_started", 2).size());
		assertEquals("5555_6666", data("video_completed").getString("placementId"));
		assertEquals(1, collector.await("video_skipped", 1).size());
		assertEquals(2, collector.await("ad_closed", 2).size());
	}

	private static void play(boolean toTheEnd) throws ClassNotFoundException {
		ActivityController<AudienceNetworkActivity> shown = show(new InterstitialAd(App.controller.get(), "5555_6666"), AudienceNetworkActivity.Type.REWARDED_VIDEO, markup(STORE));
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(1));
		video.getOnPreparedListener().onPrepared(null);
		App.idle();
		if (toTheEnd) {
			video.getOnCompletionListener().onCompletion(null);
			App.idle();
		}
		App.close(shown);
	}

	@Test
	public void bannerIsDisplayedWithItsPlacementIdAndAPageClickGivesOneClick() throws Exception {
		AdView banner = new AdView(App.controller.get(), "3333_4444");
		App.controller.get().addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		banner.loadAd(markup(STORE));
		App.idle();
		WebView page = (WebView) banner.getChildAt(0);
		// the page's script (the core's and EVENT_KEYS) reports the impression with the store link it found
		App.js(page, "tbImp", "&" + URLEncoder.encode(new JSONObject().put(LocalEventConsts.EVENT_KEY_DESTINATION_URL, STORE).toString(), "UTF-8"));
		click(page, STORE);

		JSONObject displayed = data("ad_displayed");
		assertEquals("3333_4444 " + Advertising.AdType.BANNER.getValue(), displayed.getString("placementId") + " " + displayed.getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
		assertEquals(STORE, data("ad_clicked").getString(LocalEventConsts.EVENT_KEY_CLICK_URL));
		Thread.sleep(500);
		assertEquals(1, collector.events("ad_clicked").size());
	}

	@Test
	public void openLinkShowsTheBrowserWhichIsDisplayedAndClosed() throws Exception {
		ActivityController<AudienceNetworkActivity> shown = show(new InterstitialAd(App.controller.get(), "1111_2222"), AudienceNetworkActivity.Type.DISPLAY, markup(OPEN_LINK));
		click(App.webView(shown.get()), OPEN_LINK);
		App.close(App.launch());

		assertEquals("https://adv.example/game", data("imp_extra").getString(LocalEventConsts.EVENT_KEY_FINAL_URL));
		assertEquals("1111_2222", data("browser_displayed").getString("placementId"));
		assertEquals(1, collector.await("browser_closed", 1).size());
	}
}
