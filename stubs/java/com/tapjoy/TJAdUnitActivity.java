/* Stand-in for com.tapjoy.TJAdUnitActivity of the Tapjoy SDK 11.x (not in the repo): the activity showing a placement. It
 * holds the TJPlacementData given in its intent (extra EXTRA_PLACEMENT_DATA) and loads the placement's URL in an MraidView. */
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;

import com.tapjoy.mraid.view.MraidView;

public class TJAdUnitActivity extends Activity {
	public static final String EXTRA_PLACEMENT_DATA = "placement_data";

	private TJPlacementData placementData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		placementData = (TJPlacementData) getIntent().getSerializableExtra(EXTRA_PLACEMENT_DATA);
		MraidView webView = new MraidView(this);
		setContentView(webView);
		webView.loadUrl(placementData.getUrl());
	}
}
