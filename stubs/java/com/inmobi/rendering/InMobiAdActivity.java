// Stand-in for com.inmobi.rendering.InMobiAdActivity (InMobi SDK, not rebuilt): shows an AdContainer given by index
// (EXTRA_AD_ACTIVITY_TYPE 102): native markup as a frame tagged "InMobiAdView" holding its assets (a NativeVideoView
// for a video asset, a clickable view for an asset with assetOnclick), HTML markup in an AdWebView; or, as the SDK's
// in-app browser (type 100), the URL IN_APP_BROWSER_URL in a WebView.
package com.inmobi.rendering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.inmobi.ads.AdContainer;
import com.inmobi.ads.AdUnit;
import com.inmobi.ads.NativeAsset;
import com.inmobi.ads.NativeVideoView;

import java.util.ArrayList;

public class InMobiAdActivity extends Activity {
	public static final String EXTRA_AD_ACTIVITY_TYPE = "com.inmobi.rendering.InMobiAdActivity.EXTRA_AD_ACTIVITY_TYPE";
	public static final String EXTRA_AD_CONTAINER_INDEX = "com.inmobi.rendering.InMobiAdActivity.EXTRA_AD_CONTAINER_INDEX";
	public static final String IN_APP_BROWSER_URL = "com.inmobi.rendering.InMobiAdActivity.IN_APP_BROWSER_URL";
	private static final ArrayList<AdContainer> containers = new ArrayList<AdContainer>();
	private AdContainer adContainer;
	private NativeVideoView videoView;

	public static void show(Context context, AdContainer container) {
		containers.add(container);
		context.startActivity(new Intent(context, InMobiAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(EXTRA_AD_ACTIVITY_TYPE, 102).putExtra(EXTRA_AD_CONTAINER_INDEX, containers.size() - 1));
	}

	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(context, InMobiAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(EXTRA_AD_ACTIVITY_TYPE, 100).putExtra(IN_APP_BROWSER_URL, url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra(EXTRA_AD_ACTIVITY_TYPE, 102) == 100) {
			WebView browser = new WebView(this);
			browser.loadUrl(getIntent().getStringExtra(IN_APP_BROWSER_URL));
			setContentView(browser);
			return;
		}
		adContainer = containers.get(getIntent().getIntExtra(EXTRA_AD_CONTAINER_INDEX, -1));
		if (adContainer.adUnit.markupType == AdUnit.AdMarkupType.AD_MARKUP_TYPE_HTML) {
			setContentView(new AdWebView(this, adContainer));
			return;
		}
		FrameLayout frame = new FrameLayout(this);
		frame.setTag("InMobiAdView");
		for (NativeAsset asset : adContainer.adUnit.assets) {
			View view = "video".equals(asset.json.optString("assetType")) ? (videoView = new NativeVideoView(this, asset.json.optString("assetValue"))) : new View(this);
			if (asset.json.has("assetOnclick")) view.setOnClickListener(new NativeAsset.ClickListener(asset));
			frame.addView(view);
		}
		setContentView(frame);
	}
}
