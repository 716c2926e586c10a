package com.dralatec.traceback.integrations.adcolony;

import static com.velsavio.diep.io.App.collector;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.velsavio.diep.io.App;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TracebackAdColonyTest {
	@Rule
	public final ExternalResource running = App.withCollector();

	// The host's part: the AdColony stand-in shows an ad
	private static ActivityController<AdColonyInterstitialActivity> show() throws ClassNotFoundException {
		return App.launch(new Intent(RuntimeEnvironment.getApplication(), AdColonyInterstitialActivity.class).putExtra(AdColonyInterstitialActivity.EXTRA_AD,
				"{\"url\":\"https://ads.adcolony.example/ad/7\",\"info\":{\"ad_id\":\"7\",\"creative_id\":\"c42\"}}"));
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
		WebView page = App.webView(ad.get());
		page.getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.adv.game");
		App.close(ad);
		JSONObject clicked = data(collector.await("ad_clicked", 1));
		assertEquals("market://details?id=com.adv.game 7", clicked.getString("click_url") + " " + clicked.getString("ad_id"));
		assertEquals("c42", data(collector.await("ad_closed", 1)).getString("creative_id"));
	}
}
