package com.dralatec.traceback.integrations.facebookan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import collector.TracebackCollector;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEventConsts;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.velsavio.diep.io.App;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookANTest {
	private static final String STORE = "fbad://store?url=market%3A%2F%2Fdetails%3Fid%3Dcom.adv.game";
	private static final String OPEN_LINK = "fbad://open_link?link=https%3A%2F%2Fadv.example%2Fgame";
	private TracebackCollector collector;

	@Before
	public void start() {
		collector = TracebackCollector.start();
		App.start();
	}

	@After
	public void stop() {
		collector.stop();
	}

	// The Audience Network stand-in shows the ad (the host's part: the system starts the activity the SDK asked for)
	private static ActivityController<AudienceNetworkActivity> show(InterstitialAd ad, AudienceNetworkActivity.Type type, String content) {
		ad.show(type, content);
		return started();
	}

	private static ActivityController<AudienceNetworkActivity> started() {
		ActivityController<AudienceNetworkActivity> shown = Robolectric.buildActivity(AudienceNetworkActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		App.idle();
		return shown;
	}

	private static void close(ActivityController<AudienceNetworkActivity> shown) {
		shown.get().finish();
		shown.pause().stop().destroy();
		App.idle();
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
		click((WebView) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0), STORE);
		close(shown);

		JSONObject displayed = collector.await("ad_displayed", 1).get(0);
		assertEquals("facebook", displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_INTEGRATION));
		assertEquals("1111_2222 " + Advertising.AdType.INTERSTITIAL.getValue(), displayed.getJSONObject("data").getString("placementId") + " " + displayed.getJSONObject("data").getInt(LocalEventConsts.EVENT_KEY_AD_TYPE));
		assertEquals(STORE, data("imp_extra").getString(LocalEventConsts.EVENT_KEY_DESTINATION_URL));
		assertEquals("1111_2222", data("ad_closed").getString("placementId"));
		assertEquals(1, collector.events("ad_clicked").size());
		assertEquals(STORE, data("ad_clicked").getString(LocalEventConsts.EVENT_KEY_CLICK_URL));
	}
}
