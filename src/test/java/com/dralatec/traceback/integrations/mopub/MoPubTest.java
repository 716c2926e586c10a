package com.dralatec.traceback.integrations.mopub;

import static com.velsavio.diep.io.App.collector;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.Advertising;
import com.mopub.common.MoPubBrowser;
import com.mopub.mobileads.BaseInterstitialActivity;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastTracker;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.network.AdResponse;
import com.velsavio.diep.io.App;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoPubTest {
	private static final String MPX = "https://mpx.mopub.com/imp?ad_domain=adv.example.com&adgroup_type=marketplace&creative_id=cr9";
	@Rule
	public final ExternalResource running = App.withCollector();
	private Activity app;

	@Before
	public void start() {
		app = App.controller.get();
	}

	// The MoPub stand-in shows an interstitial activity with the ad response the run gives it
	private Intent interstitial(Class<? extends Activity> activity, String adType) {
		return new Intent(app, activity).putExtra(BaseInterstitialActivity.AD_RESPONSE_KEY, new AdResponse("unit-" + adType, adType, "marketplace", "cr-" + adType,
				"<a href=\"" + MPX + "\">Play</a>", "https://ads.mopub.com/m/imp?id=1", "https://ads.mopub.com/m/aclk?id=1"));
	}

	// The user's tap on the ad, then the page's navigation it starts
	private static void tap(WebView webView, String url) {
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		webView.getWebViewClient().shouldOverrideUrlLoading(webView, url);
		App.idle();
	}

	private JSONObject data(String event, int count) throws Exception {
		List<JSONObject> events = collector.await(event, count);
		assertEquals(event, count, events.size());
		return events.get(count - 1).getJSONObject("data");
	}

	private static String fields(JSONObject data, String... keys) {
		StringBuilder values = new StringBuilder();
		for (String key : keys) values.append(values.length() > 0 ? " " : "").append(data.opt(key));
		return values.toString();
	}

	@Test
	public void interstitialIsDisplayedWithItsAdResponseClickedAndClosed() throws Exception {
		ActivityController<MoPubActivity> ad = App.launch(interstitial(MoPubActivity.class, "html"));
		tap(App.webView(ad.get()), "https://adv.example.com/landing");
		App.close(ad);
		assertEquals("marketplace cr-html html unit-html " + Advertising.AdType.INTERSTITIAL.getValue() + " https://ads.mopub.com/m/imp?id=1",
				fields(data("ad_displayed", 1), "mpNetwork", "mpDspCreativeId", "mpAdType", "adUnit", "ad_type", "mpImpUrl"));
		assertEquals("adv.example.com https://ads.mopub.com/m/aclk?id=1", fields(data("imp_extra", 1), "advertiser_id", "destination_url"));
		assertEquals("https://adv.example.com/landing unit-html adv.example.com", fields(data("ad_clicked", 1), "click_url", "adUnit", "advertiser_id"));
		assertEquals("unit-html", data("ad_closed", 1).getString("adUnit"));

		ActivityController<MraidActivity> mraid = App.launch(interstitial(MraidActivity.class, "mraid"));
		tap(App.webView(mraid.get()), "https://adv.example.com/mraid");
		assertEquals("unit-mraid cr-mraid", fields(data("ad_displayed", 2), "adUnit", "mpDspCreativeId"));
		assertEquals("https://adv.example.com/mraid unit-mraid", fields(data("ad_clicked", 2), "click_url", "adUnit"));
	}

	@Test
	public void vastVideoIsDisplayedWithItsTrackersAndClickedRewardedVideoSendsNothing() throws Exception {
		List<VastTracker> trackers = Arrays.asList(new VastTracker("https://ads.mopub.com/m/imp?adunit_id=unit-v&adgroup_type=vast"), new VastTracker(MPX));
		App.close(App.launch(new Intent(app, MraidVideoPlayerActivity.class)
				.putExtra(MraidVideoPlayerActivity.VAST_VIDEO_CONFIG_KEY, new VastVideoConfig(trackers, "https://adv.example.com/r", "cr-r", "https://cdn.example.com/r.mp4", true))));
		ActivityController<MraidVideoPlayerActivity> video = App.launch(new Intent(app, MraidVideoPlayerActivity.class)
				.putExtra(MraidVideoPlayerActivity.VAST_VIDEO_CONFIG_KEY, new VastVideoConfig(trackers, "https://adv.example.com/v", "cr-v", "https://cdn.example.com/v.mp4", false))
				.putExtra(MraidVideoPlayerActivity.VIDEO_VIEW_CLASS_NAME_KEY, "vast"));
		((ViewGroup) video.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		App.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // AdEventHandler sends imp_extra 5 ms after the ad's display
		assertEquals("unit-v vast vast cr-v https://cdn.example.com/v.mp4 [\"https:\\/\\/ads.mopub.com\\/m\\/imp?adunit_id=unit-v&adgroup_type=vast\",\"" + MPX.replace("/", "\\/") + "\"]",
				fields(data("ad_displayed", 1), "adUnit", "mpNetwork", "mpAdType", "mpDspCreativeId", "mpVideoUrl", "mpImpTrks"));
		assertEquals("adv.example.com https://adv.example.com/v", fields(data("imp_extra", 1), "advertiser_id", "destination_url"));
		assertEquals("https://adv.example.com/v unit-v", fields(data("ad_clicked", 1), "click_url", "adUnit"));
	}

	// Other networks' fields come from the SDK's scripts; it holds none for MoPub: the error is uploaded, the ad still goes
	@Test
	public void withNoScriptForTheNetworkTheAdGoesWithoutItsFieldsAndTheErrorIsUploaded() throws Exception {
		App.close(App.launch(new Intent(app, MoPubActivity.class).putExtra(BaseInterstitialActivity.AD_RESPONSE_KEY,
				new AdResponse("unit-o", "html", "admob_native", "cr-o", "<div>Other</div>", null, null))));
		App.close(App.launch(new Intent(app, MraidVideoPlayerActivity.class).putExtra(MraidVideoPlayerActivity.VAST_VIDEO_CONFIG_KEY,
				new VastVideoConfig(Arrays.asList(new VastTracker("https://ads.mopub.com/m/imp?adunit_id=unit-w")), "https://adv.example.com/w", "cr-w", "https://cdn.example.com/w.mp4", false))));
		assertEquals("unit-o admob_native", fields(data("ad_displayed", 1), "adUnit", "mpNetwork"));
		assertEquals("unit-w null", fields(data("ad_displayed", 2), "adUnit", "mpNetwork"));
		assertEquals("No script for getVastMediationData", data("error", 2).getString("message"));
		assertEquals("No script for getExtraFieldsForS2S", collector.events("error").get(0).getJSONObject("data").getString("message"));
	}

	@Test
	public void bannerIsDisplayedClickedAndATapAfterTheExpandIsAClickExtra() throws Exception {
		MoPubView banner = new MoPubView(app);
		banner.setAdResponse(new AdResponse("unit-b", "mraid", "marketplace", "cr-b", "<div>Banner</div>", "https://ads.mopub.com/m/imp?id=b", "https://ads.mopub.com/m/aclk?id=b"));
		app.addContentView(banner, new ViewGroup.LayoutParams(320, 50));
		App.idle();
		WebView webView = (WebView) banner.getChildAt(0);
		tap(webView, "mraid://expand");
		tap(webView, "https://adv.example.com/banner");
		String hash = Integer.toHexString(webView.hashCode());
		assertEquals(hash + " unit-b " + Advertising.AdType.BANNER.getValue() + " cr-b https://ads.mopub.com/m/imp?id=b",
				fields(data("ad_displayed", 1), "ad_hash", "adUnit", "ad_type", "mpDspCreativeId", "mpImpUrl"));
		assertEquals(hash + " mraid://expand unit-b", fields(data("ad_clicked", 1), "ad_hash", "click_url", "adUnit"));
		assertEquals(hash + " https://adv.example.com/banner unit-b", fields(data("click_extra", 1), "ad_hash", "click_url", "adUnit"));
	}

	@Test
	public void browserIsDisplayedClickedAndClosed() throws Exception {
		ActivityController<MoPubBrowser> browser = App.launch(new Intent(app, MoPubBrowser.class).putExtra(MoPubBrowser.DESTINATION_URL_KEY, "https://adv.example.com/page"));
		App.webView(browser.get()).getWebViewClient().shouldOverrideUrlLoading(App.webView(browser.get()), "https://adv.example.com/buy");
		App.close(browser);
		String hash = Integer.toHexString(browser.get().hashCode());
		assertEquals(hash + " mopub", data("browser_displayed", 1).getString("ad_hash") + " " + collector.events("browser_displayed").get(0).getJSONObject("meta").getString("integration"));
		assertEquals(hash + " https://adv.example.com/buy", fields(data("browser_clicked", 1), "ad_hash", "click_url"));
		assertEquals(hash, data("browser_closed", 1).getString("ad_hash"));
	}

	@Test
	public void nativeAdPlacedInAViewIsImpressedAndClicked() throws Exception {
		StaticNativeAd staticAd = new StaticNativeAd();
		staticAd.addImpressionTracker("https://ads.mopub.com/m/imp?id=n");
		staticAd.addImpressionTracker(MPX);
		staticAd.addClickTracker("https://ads.mopub.com/m/clk?id=n");
		NativeAd ad = new NativeAd("unit-n", staticAd);
		View view = new View(app);
		app.addContentView(view, new ViewGroup.LayoutParams(300, 250));
		ad.prepare(view);
		App.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		view.performClick();
		App.idle();
		JSONObject shown = data("ad_displayed", 1);
		assertEquals(Integer.toHexString(staticAd.hashCode()) + " unit-n " + Advertising.AdType.NATIVE.getValue() + " " + StaticNativeAd.class.getName() + " marketplace cr9 adv.example.com https://ads.mopub.com/m/clk?id=n",
				fields(shown, "ad_hash", "adUnit", "ad_type", "mpAdClass", "mpNetwork", "mpDspCreativeId", "advertiser_id", "destination_url"));
		assertEquals(2, shown.getJSONArray("mpImpTrks").length());
		assertEquals(Integer.toHexString(staticAd.hashCode()) + " unit-n adv.example.com", fields(data("ad_clicked", 1), "ad_hash", "adUnit", "advertiser_id"));
	}
}
