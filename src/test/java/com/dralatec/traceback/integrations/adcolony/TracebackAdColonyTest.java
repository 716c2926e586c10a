package com.dralatec.traceback.integrations.adcolony;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import collector.TracebackCollector;

import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.velsavio.diep.io.App;

import java.util.List;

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
public class TracebackAdColonyTest {
	private TracebackCollector collector;

	@Before
	public void start() {
		collector = TracebackCollector.start();
		App.start();
	}

	@After
	public void stopCollector() {
		collector.stop();
	}

	// The host's part: the AdColony stand-in shows an ad
	private static ActivityController<AdColonyInterstitialActivity> show() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdColonyInterstitialActivity.class).putExtra(AdColonyInterstitialActivity.EXTRA_AD,
				"{\"url\":\"https://ads.adcolony.example/ad/7\",\"info\":{\"ad_id\":\"7\",\"creative_id\":\"c42\"}}");
		ActivityController<AdColonyInterstitialActivity> ad = Robolectric.buildActivity(AdColonyInterstitialActivity.class, intent).setup();
		App.idle();
		return ad;
	}

	private static JSONObject data(List<JSONObject> events) throws Exception {
		assertEquals("adcolony", events.get(0).getJSONObject("meta").getString("integration"));
		return events.get(0).getJSONObject("data");
	}

	@Test
	public void adShownIsDisplayedWithItsInfo() throws Exception {
		show();
		JSONObject displayed = data(collector.await("ad_displayed", 1));
		assertEquals("7 c42", displayed.getString("ad_id") + " " + displayed.getString("creative_id"));
	}

	@Test
	public void adPageOpeningAUrlIsAClickAndFinishingTheAdItsClose() throws Exception {
		ActivityController<AdColonyInterstitialActivity> ad = show();
		WebView page = (WebView) ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0);
		page.getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.adv.game");
		ad.get().finish();
		ad.pause().stop().destroy();
		App.idle();
		JSONObject clicked = data(collector.await("ad_clicked", 1));
		assertEquals("market://details?id=com.adv.game 7", clicked.getString("click_url") + " " + clicked.getString("ad_id"));
		assertEquals("c42", data(collector.await("ad_closed", 1)).getString("creative_id"));
	}
}
