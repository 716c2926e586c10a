/* Stand-in for com.tapjoy.mraid.view.MraidView of the Tapjoy SDK 11.x (not in the repo): the WebView showing an ad's page. */
package com.tapjoy.mraid.view;

import android.content.Context;
import android.webkit.WebView;

public class MraidView extends WebView {
	public MraidView(Context context) {
		super(context);
	}
}
