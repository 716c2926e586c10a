/* Stand-in for com.facebook.ads.AudienceNetworkActivity of Facebook Audience Network (not rebuilt): shows the ad named by
 * its intent extras (viewType, uniqueId, markup): DISPLAY, VIDEO and REWARDED_VIDEO ads as their markup in a WebView (a
 * rewarded video first plays in a VideoView over it: started once prepared, then completed, or closed before its end
 * without reward), a NATIVE ad as a call-to-action button; BROWSER shows a link's page. It tells the ad's InterstitialAd
 * what happens (shown, clicked, closed) through local broadcasts "<action>:<uniqueId>". A click is an fbad://
 * link followed in the page, or the native button: fbad://store?url=<store url> opens the store, fbad://open_link?link=
 * <url> opens the page in a BROWSER activity. */
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.VideoView;

public class AudienceNetworkActivity extends Activity {
	public enum Type {
		DISPLAY, NATIVE, VIDEO, REWARDED_VIDEO, BROWSER
	}

	static final String VIEW_TYPE = "viewType";
	static final String UNIQUE_ID = "uniqueId";
	static final String MARKUP = "markup";
	static final String BROWSER_URL = "browserURL";
	static final String INTERSTITIAL = "com.facebook.ads.interstitial.";
	static final String REWARDED_VIDEO = "com.facebook.ads.rewarded_video.";

	private String uniqueId;
	private InterstitialAd ad;
	private boolean rewarded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Type type = type();
		uniqueId = getIntent().getStringExtra(UNIQUE_ID);
		if (type == Type.BROWSER) {
			WebView page = new WebView(this);
			page.loadUrl(getIntent().getStringExtra(BROWSER_URL));
			setContentView(page);
			return;
		}
		if (type == Type.NATIVE) {
			ad = InterstitialAd.shown.get(uniqueId);
			Button action = new Button(this);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					click(ad.content);
				}
			});
			setContentView(action);
		} else {
			WebView page = new WebView(this);
			page.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("fbad://")) {
						click(url);
					}
					return true;
				}
			});
			page.loadDataWithBaseURL("https://www.facebook.com/", getIntent().getStringExtra(MARKUP), "text/html", "utf-8", null);
			setContentView(page);
		}
		if (type == Type.REWARDED_VIDEO) {
			final VideoView video = new VideoView(this);
			video.setOnPreparedListener(player -> {
				video.start();
				send(REWARDED_VIDEO + "ad_impression");
			});
			video.setOnCompletionListener(player -> {
				rewarded = true;
				send(REWARDED_VIDEO + "completed");
				video.setVisibility(View.GONE);
			});
			addContentView(video, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			send(INTERSTITIAL + "displayed");
		}
	}

	/** Closing the ad. */
	@Override
	public void finish() {
		if (type() == Type.REWARDED_VIDEO) {
			if (!rewarded) {
				send(REWARDED_VIDEO + "completed.without.reward");
			}
			send(REWARDED_VIDEO + "closed");
		} else if (type() != Type.BROWSER) {
			send(INTERSTITIAL + "dismissed");
		}
		super.finish();
	}

	private void click(String link) {
		send(type() == Type.REWARDED_VIDEO ? REWARDED_VIDEO + "ad_click" : INTERSTITIAL + "clicked");
		open(this, link);
	}

	// (the type is not kept in a field: the integration's reflective walk of this activity cannot open an Enum on the JVM)
	private Type type() {
		return (Type) getIntent().getSerializableExtra(VIEW_TYPE);
	}

	private void send(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action + ":" + uniqueId));
	}

	/** Follows an ad's fbad:// link: the store, or the page in the SDK's browser. */
	static void open(Context from, String link) {
		Uri uri = Uri.parse(link);
		if (link.startsWith("fbad://store")) {
			from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getQueryParameter("url"))));
		} else {
			from.startActivity(new Intent(from, AudienceNetworkActivity.class).putExtra(VIEW_TYPE, Type.BROWSER).putExtra(BROWSER_URL, uri.getQueryParameter("link")));
		}
	}
}
