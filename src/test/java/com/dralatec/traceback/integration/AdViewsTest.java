package com.dralatec.traceback.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.WebViewClientWrapper;
import com.dralatec.traceback.integrations.adviewsprobe.TracebackAdViewsProbe;
import com.velsavio.diep.io.App;

import collector.TracebackCollector;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
	private final List<String> seen = new ArrayList<String>();

	/** An ad SDK's activity (the host's part): its ad page in a WebView, with the page's own client. */
	public static class AdActivity extends Activity {
		WebView webView;
		final List<String> pageCallbacks = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			webView = new WebView(this);
			webView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) { pageCallbacks.add("finished " + url); }
				public boolean shouldOverrideUrlLoading(WebView view, String url) { pageCallbacks.add("override " + url); return true; }
			});
			FrameLayout frame = new FrameLayout(this);
			frame.addView(webView);
			setContentView(frame);
		}
	}

	/** An ad SDK's banner view (the host's part), holding its WebView. */
	public static class AdBannerView extends FrameLayout {
		public AdBannerView(Activity activity) {
			super(activity);
			addView(new WebView(activity));
		}
	}

	// Records "<event> <args[0]> <args[1]> <data without its timestamp>" for each of these INTG events of the integration key
	private void listen(String key, String... events) {
		for (final String event : events) LocalEventManager.register(event + ":" + key, new LocalEvent() {
			public void onEvent(JSONObject data, Object... args) {
				assertTrue(data.remove(LocalEventConsts.EVENT_KEY_TIMESTAMP) != null);
				seen.add(event + " " + name(getParam(0, args)) + " " + name(getParam(1, args)) + " " + data);
			}
		});
	}

	private static String hash(Object adOrWebView) {
		return "{\"" + LocalEventConsts.EVENT_KEY_AD_HASH + "\":\"" + Integer.toHexString(adOrWebView.hashCode()) + "\"";
	}

	private static String click(String url, String source) {
		return ",\"" + LocalEventConsts.EVENT_KEY_CLICK_URL + "\":\"" + url.replace("/", "\\/") + "\",\"" + LocalEventConsts.EVENT_KEY_CLICK_SOURCE + "\":\"" + source + "\"";
	}

	private static String name(Object arg) {
		return arg == null ? "null" : arg instanceof WebViewClientWrapper ? "wrapper" : arg.getClass().getSimpleName();
	}

	private static ActivityController<AdActivity> showAd(String key, JSONObject descriptor) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), AdActivity.class));
		IntegrationUtils.setupActivityListener(descriptor.put("adActivityName", AdActivity.class.getName()).put("integrationKey", key));
		ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
		App.idle();
		return ad;
	}

	// What the page's script reaches as window.TracebackBridge
	private static WebViewLoader.Bridge bridge(WebView webView) {
		return (WebViewLoader.Bridge) shadowOf(webView).getJavascriptInterface(WebViewLoader.BRIDGE);
	}

	@Test
	public void adActivityWithAWebViewIsDisplayedClickedAndClosed() throws Exception {
		App.start();
		listen("TestInterstitial", LocalEventConsts.EVENT_INTG_AD_DISPLAYED, LocalEventConsts.EVENT_INTG_AD_CLICKED, LocalEventConsts.EVENT_INTG_AD_CLOSED);
		ActivityController<AdActivity> ad = showAd("TestInterstitial", new JSONObject().put("jsToInject", "window.tbTest = 1;"));
		bridge(ad.get().webView).tbClick("{\"" + LocalEventConsts.EVENT_KEY_CLICK_URL + "\":\"market://details?id=com.adv.game\"}");
		App.idle();
		App.close(ad);
		assertEquals(Arrays.asList(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + " WebView AdActivity " + hash(ad.get()) + "}",
				LocalEventConsts.EVENT_INTG_AD_CLICKED + " WebView null " + hash(ad.get()) + click("market://details?id=com.adv.game", "js") + "}",
				LocalEventConsts.EVENT_INTG_AD_CLOSED + " WebView AdActivity " + hash(ad.get()) + "}"), seen);
	}

	@Test
	public void adViewWithAWebViewIsDisplayedWhenShownAndClicked() throws Exception {
		App.start();
		listen("TestBanner", LocalEventConsts.EVENT_INTG_AD_DISPLAYED, LocalEventConsts.EVENT_INTG_AD_CLICKED);
		IntegrationUtils.setupViewListeners(new JSONObject().put("adViewClassName", AdBannerView.class.getName()).put("integrationKey", "TestBanner"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdBannerView banner = new AdBannerView(host);
		host.setContentView(banner);
		App.idle();
		WebView webView = (WebView) banner.getChildAt(0);
		bridge(webView).tbClick("{\"" + LocalEventConsts.EVENT_KEY_CLICK_URL + "\":\"https://adv.example/app\",\"" + LocalEventConsts.EVENT_KEY_CLICK_SOURCE + "\":\"expand\"}");
		App.idle();
		assertEquals(Arrays.asList(LocalEventConsts.EVENT_INTG_AD_DISPLAYED + " WebView null " + hash(webView) + "}",
				LocalEventConsts.EVENT_INTG_AD_CLICKED + " WebView null " + hash(webView) + click("https://adv.example/app", "expand") + "}"), seen);
	}

	@Test
	public void scriptIsInjectedAndThePagesClientStillGetsItsCallbacksBehindTheWrapper() throws Exception {
		App.start();
		listen("TestVideo", LocalEventConsts.EVENT_INTG_AD_CLICKED);
		AdActivity ad = showAd("TestVideo", new JSONObject().put("jsToInject", "window.tbTest = 1;").put("useWebViewClient", true).put("urlPrefix", "market://")).get();
		assertTrue(shadowOf(ad.webView).getLastEvaluatedJavascript().contains("window.tbTest = 1;"));
		WebViewClient client = ad.webView.getWebViewClient();
		client.onPageFinished(ad.webView, "https://ads.example/page");
		assertTrue(client.shouldOverrideUrlLoading(ad.webView, "market://details?id=com.adv.game"));
		client.shouldOverrideUrlLoading(ad.webView, "https://ads.example/next");
		App.idle();
		assertEquals(Arrays.asList("finished https://ads.example/page", "override market://details?id=com.adv.game", "override https://ads.example/next"), ad.pageCallbacks);
		assertEquals(Arrays.asList(LocalEventConsts.EVENT_INTG_AD_CLICKED + " WebView wrapper " + hash(ad) + click("market://details?id=com.adv.game", "webViewClient")
				+ ",\"" + LocalEventConsts.EVENT_KEY_IS_REDIRECT + "\":false}"), seen);
	}

	@Test
	public void pageImpressionDataCustomEventsAndErrorsFromTheBridge() throws Exception {
		TracebackCollector collector = TracebackCollector.start();
		try {
			App.start();
			listen("TestOffers", LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA, LocalEventConsts.EVENT_CUSTOM);
			AdActivity ad = showAd("TestOffers", new JSONObject().put("jsToInject", "")).get();
			bridge(ad.webView).tbImp("&" + URLEncoder.encode("{\"" + LocalEventConsts.EVENT_KEY_DESTINATION_URL + "\":\"market:\\/\\/details?id=com.adv.game\"}", "UTF-8"));
			bridge(ad.webView).tbSendEvent("{\"event\":\"" + LocalEventConsts.EVENT_VIDEO_STARTED + "\"}");
			bridge(ad.webView).tbError("TracebackTapjoy", "Error in dispatchMethod", "Tapjoy:1", "TypeError: x is undefined");
			App.idle();
			assertEquals(Arrays.asList(LocalEventConsts.EVENT_INTG_AD_DISPLAYED_EXTRA + " WebView AdActivity " + hash(ad) + ",\"" + LocalEventConsts.EVENT_KEY_DESTINATION_URL + "\":\"market:\\/\\/details?id=com.adv.game\"}",
					LocalEventConsts.EVENT_CUSTOM + " WebView AdActivity " + hash(ad) + ",\"event\":\"" + LocalEventConsts.EVENT_VIDEO_STARTED + "\"}"), seen);
			JSONObject error = collector.await("error", 1).get(0).getJSONObject("data");
			assertEquals("TracebackTapjoy Error in dispatchMethod Tapjoy:1 TypeError: x is undefined", error.getString("tag") + " " + error.getString("message") + " " + error.getString("class") + " " + error.getString("stack"));
		} finally {
			collector.stop();
		}
	}

	@Test
	public void integrationsInTheBuildAreCreatedAndInitialisedOnceAtStart() {
		if (!EventDispatcher.integrationNames.contains("AdViewsProbe")) EventDispatcher.integrationNames.add("AdViewsProbe");
		int before = TracebackAdViewsProbe.initialized;
		App.start();
		assertEquals(before + 1, TracebackAdViewsProbe.initialized);
	}
}
