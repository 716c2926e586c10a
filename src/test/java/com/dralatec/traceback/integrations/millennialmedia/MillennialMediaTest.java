package com.dralatec.traceback.integrations.millennialmedia;

import static com.velsavio.diep.io.App.collector;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MillennialMediaTest {
	private static final String LANDING = "https://play.google.com/store/apps/details?id=com.adv.game";
	@Rule
	public final ExternalResource running = App.withCollector();
	private Activity app;

	@Before
	public void start() {
		app = App.controller.get();
		shadowOf(app.getApplication()).checkActivities(true); // each ad activity is declared in the manifest
		MMSDK.setAppInfo(new AppInfo().setSiteId("site-9"));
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
		ActivityController<MMActivity> ad = App.launch();
		String interstitial = "plc-1 cr-1 ds-1 item-a site-9 " + Advertising.AdType.INTERSTITIAL.getValue();
		JSONObject displayed = collector.await("ad_displayed", 1).get(0);
		assertEquals("millennial 2.1.1 6.6.1-standin", displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_INTEGRATION) + " "
				+ displayed.getJSONObject("meta").getString(LocalEventConsts.EVENT_KEY_IV) + " " + displayed.getJSONObject("data").getString(LocalEventConsts.EVENT_KEY_SIV));
		assertEquals(interstitial, ids(displayed.getJSONObject("data")));
		App.js(App.webView(ad.get()), "tbClick", click("open"));
		assertEquals(LANDING + " " + interstitial, uploaded("ad_clicked").getString(LocalEventConsts.EVENT_KEY_CLICK_URL) + " " + ids(uploaded("ad_clicked")));
		App.close(ad);
		assertEquals(interstitial, ids(uploaded("ad_closed")));
	}

	@Test
	public void bannerIsDisplayedClickedExpandedAndCollapsed() throws Exception {
		MMWebView banner = new AdPlacement("plc-2", new PlayList().add("item-c", "cr-3", "ds-3")).showInline(app, "<html><body>ad</body></html>");
		((ViewGroup) app.findViewById(android.R.id.content)).addView(banner);
		App.idle();
		App.js(banner, "tbImp", null);
		String inline = "plc-2 cr-3 ds-3 item-c site-9 " + Advertising.AdType.BANNER.getValue();
		assertEquals(inline, ids(uploaded("ad_displayed")));
		App.js(banner, "tbClick", click("open"));
		assertEquals(inline, ids(uploaded("ad_clicked")));
		// the page's MmInjectedFunctionsMraid.expand(), as the injected script reports it
		App.js(banner, "tbClick", click("expand"));
		((JSBridge.JSBridgeMraid) shadowOf(banner).getJavascriptInterface("MmInjectedFunctionsMraid")).expand("{}");
		App.close(App.launch());
		assertEquals(inline, ids(uploaded("ad_expanded")));
		assertEquals(inline, ids(uploaded("ad_collapsed")));
	}
}
