package com.dralatec.traceback.integrations.millennialmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import collector.TracebackCollector;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEventConsts;
import com.millennialmedia.AppInfo;
import com.millennialmedia.MMSDK;
import com.millennialmedia.internal.AdPlacement;
import com.millennialmedia.internal.JSBridge;
import com.millennialmedia.internal.MMActivity;
import com.millennialmedia.internal.MMWebView;
import com.millennialmedia.internal.PlayList;
import com.velsavio.diep.io.App;

import java.lang.reflect.Method;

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
public class MillennialMediaTest {
	private static final String LANDING = "https://play.google.com/store/apps/details?id=com.adv.game";
	private TracebackCollector collector;
	private Activity app;

	@Before
	public void start() {
		collector = TracebackCollector.start();
		app = App.start();
		MMSDK.setAppInfo(new AppInfo().setSiteId("site-9"));
	}

	@After
	public void stopCollector() {
		collector.stop();
	}

	// MMActivity as the system starts it for the Millennial Media stand-in
	private static ActivityController<MMActivity> launch() {
		ActivityController<MMActivity> activity = Robolectric.buildActivity(MMActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		App.idle();
		return activity;
	}

	private static void close(ActivityController<MMActivity> activity) {
		activity.get().finish();
		activity.pause().stop().destroy();
		App.idle();
	}

	// What the ad page's script calls on window.TracebackBridge
	private static void bridge(WebView page, String method, String json) throws Exception {
		Object bridge = shadowOf(page).getJavascriptInterface("TracebackBridge");
		Method call = bridge.getClass().getMethod(method, String.class);
		call.setAccessible(true);
		call.invoke(bridge, json);
		App.idle();
	}

	private static String click(String source) {
		return "{\"" + LocalEventConsts.EVENT_KEY_CLICK_URL + "\":\"" + LANDING + "\",\"" + LocalEventConsts.EVENT_KEY_CLICK_SOURCE + "\":\"" + source + "\"}";
	}

	private JSONObject uploaded(String event) throws Exception {
		return collector.await(event, 1).get(0).getJSONObject("data");
	}

	private static String ids(JSONObject data) {
		return data.optString("mmPlacementId") + " " + data.optString("creative") + " " + data.optString("demandSrc") + " " + data.optString("playlistId") + " "
				+ data.optString("mmSiteId") + " " + data.optInt(LocalEventConsts.EVENT_KEY_AD_TYPE);
	}

	@Test
	public void interstitialIsDisplayedWithItsIdsClickedThroughTheBridgeAndClosed() throws Exception {
		new AdPlacement("plc-1", new PlayList().add("item-a", "cr-1", "ds-1")).showInterstitial(app, "<html><body>ad</body></html>");
		ActivityController<MMActivity> ad = launch();
		String interstitial = "plc-1 cr-1 ds-1 item-a site-9 " + Advertising.AdType.INTERSTITIAL.getValue();
		JSONObject displayed = collector.await("ad_displayed", 1).get(0);
		assertEquals("millennial 2.1.1 6.6.1-standin", displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_INTEGRATION) + " "
				+ displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_IV) + " " + displayed.getJSONObject("data").getString(LocalEventConsts.EVENT_KEY_SIV));
		assertEquals(interstitial, ids(displayed.getJSONObject("data")));
		bridge((WebView) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0), "tbClick", click("open"));
		assertEquals(LANDING + " " + interstitial, uploaded("ad_clicked").getString(LocalEventConsts.EVENT_KEY_CLICK_URL) + " " + ids(uploaded("ad_clicked")));
		close(ad);
		assertEquals(interstitial, ids(uploaded("ad_closed")));
	}

	@Test
	public void bannerIsDisplayedClickedExpandedAndCollapsed() throws Exception {
		MMWebView banner = new AdPlacement("plc-2", new PlayList().add("item-c", "cr-3", "ds-3")).showInline(app, "<html><body>ad</body></html>");
		((ViewGroup) app.findViewById(android.R.id.content)).addView(banner);
		App.idle();
		bridge(banner, "tbImp", null);
		String inline = "plc-2 cr-3 ds-3 item-c site-9 " + Advertising.AdType.BANNER.getValue();
		assertEquals(inline, ids(uploaded("ad_displayed")));
		bridge(banner, "tbClick", click("open"));
		assertEquals(inline, ids(uploaded("ad_clicked")));
		// the page's MmInjectedFunctionsMraid.expand(), as the injected script reports it
		bridge(banner, "tbClick", click("expand"));
		((JSBridge.JSBridgeMraid) shadowOf(banner).getJavascriptInterface("MmInjectedFunctionsMraid")).expand("{}");
		close(launch());
		assertEquals(inline, ids(uploaded("ad_expanded")));
		assertEquals(inline, ids(uploaded("ad_collapsed")));
	}
}
