/* Stand-in for com.facebook.ads.InterstitialAd of Facebook Audience Network (not rebuilt): shows the ad the run serves
 * (no ad server here) in AudienceNetworkActivity under a fresh unique id, and hears that activity's local broadcasts
 * ("<action>:<uniqueId>", support library LocalBroadcastManager) through a receiver of its own that holds the id and the
 * placement's DisplayAdController (a public field), telling the ad's listener. */
package com.facebook.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.ads.internal.DisplayAdController;

import java.util.HashMap;
import java.util.UUID;

public class InterstitialAd implements Ad {
	static final HashMap<String, InterstitialAd> shown = new HashMap<String, InterstitialAd>();

	private final Context context;
	private final DisplayAdController controller;
	private final String uniqueId = UUID.randomUUID().toString();
	private InterstitialAdListener listener;
	String content;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
		controller = new DisplayAdController(placementId);
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	/** Shows the ad the run serves: the markup of a DISPLAY, VIDEO or REWARDED_VIDEO ad, or the fbad:// link of a NATIVE one. */
	public void show(AudienceNetworkActivity.Type type, String content) {
		this.content = content;
		shown.put(uniqueId, this);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {AudienceNetworkActivity.INTERSTITIAL + "displayed", AudienceNetworkActivity.INTERSTITIAL + "clicked",
				AudienceNetworkActivity.INTERSTITIAL + "dismissed", AudienceNetworkActivity.REWARDED_VIDEO + "ad_click", AudienceNetworkActivity.REWARDED_VIDEO + "closed"})
			filter.addAction(action + ":" + uniqueId);
		LocalBroadcastManager.getInstance(context).registerReceiver(new Receiver(uniqueId, controller, this), filter);
		context.startActivity(new Intent(context, AudienceNetworkActivity.class).putExtra(AudienceNetworkActivity.VIEW_TYPE, type)
				.putExtra(AudienceNetworkActivity.UNIQUE_ID, uniqueId).putExtra(AudienceNetworkActivity.MARKUP, content));
	}

	public static final class Receiver extends BroadcastReceiver {
		private final String uniqueId;
		public final DisplayAdController controller;
		private final InterstitialAd ad;

		Receiver(String uniqueId, DisplayAdController controller, InterstitialAd ad) {
			this.uniqueId = uniqueId;
			this.controller = controller;
			this.ad = ad;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction().substring(0, intent.getAction().length() - uniqueId.length() - 1);
			boolean over = action.endsWith("dismissed") || action.endsWith("closed");
			if (over) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				shown.remove(uniqueId);
			}
			if (ad.listener == null) {
				return;
			}
			if (over) {
				ad.listener.onInterstitialDismissed(ad);
			} else if (action.endsWith("displayed")) {
				ad.listener.onInterstitialDisplayed(ad);
			} else {
				ad.listener.onAdClicked(ad);
			}
		}
	}
}
