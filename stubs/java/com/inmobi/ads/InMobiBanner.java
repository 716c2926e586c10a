// Stand-in for com.inmobi.ads.InMobiBanner (InMobi SDK, not rebuilt): the banner view the host adds to its layout; it
// shows the markup the run gives, for its placement, in an AdWebView.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.rendering.AdWebView;

import org.json.JSONException;

public class InMobiBanner extends FrameLayout {
	private final long placementId;
	private AdUnit adUnit;

	public InMobiBanner(Context context, long placementId) {
		super(context);
		this.placementId = placementId;
	}

	public void load(String markup) throws JSONException {
		adUnit = new AdUnit(placementId, markup);
		removeAllViews();
		addView(new AdWebView(getContext(), new AdContainer(adUnit)));
	}
}
