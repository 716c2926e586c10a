// Stand-in for com.inmobi.ads.AdContainer (InMobi SDK, not rebuilt): holds the AdUnit that an ad activity or ad WebView
// shows.
package com.inmobi.ads;

public class AdContainer {
	public final AdUnit adUnit;

	public AdContainer(AdUnit adUnit) {
		this.adUnit = adUnit;
	}
}
