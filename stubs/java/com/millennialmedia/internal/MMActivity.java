// Stand-in for com.millennialmedia.internal.MMActivity (Millennial Media SDK, not rebuilt): the activity that shows an
// interstitial's MMWebView, or an expanded banner's, which goes back to its place in the host's layout when it closes.
package com.millennialmedia.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

public class MMActivity extends Activity {
	private static MMWebView next;
	private MMWebView webView;
	private ViewGroup banner;
	private int bannerIndex;

	static void show(Context context, MMWebView webView) {
		next = webView;
		context.startActivity(new Intent(context, MMActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = next;
		banner = (ViewGroup) webView.getParent();
		if (banner != null) {
			bannerIndex = banner.indexOfChild(webView);
			banner.removeView(webView);
		}
		setContentView(webView);
	}

	@Override
	protected void onDestroy() {
		((ViewGroup) webView.getParent()).removeView(webView);
		if (banner != null) banner.addView(webView, bannerIndex);
		super.onDestroy();
	}
}
