/* Stand-in for com.mopub.mraid.MraidBridge of the MoPub SDK 4.x (not in the repo): joins an MRAID ad's WebView (MraidWebView)
 * to the SDK. Its WebViewClient takes the creative's mraid:// commands; a touch lifted off the WebView marks the ad clicked. */
package com.mopub.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mopub.common.AdReport;

public class MraidBridge {
	private final AdReport mAdReport;
	private boolean mIsClicked;

	MraidBridge(AdReport adReport) {
		mAdReport = adReport;
	}

	@SuppressLint("ClickableViewAccessibility")
	void attachView(MraidWebView webView) {
		webView.mMraidWebViewClient = new MraidWebViewClient(this);
		webView.setWebViewClient(webView.mMraidWebViewClient);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mIsClicked = true;
				}
				return false;
			}
		});
	}

	boolean isClicked() {
		return mIsClicked;
	}

	public static class MraidWebView extends WebView {
		private MraidWebViewClient mMraidWebViewClient;

		public MraidWebView(Context context) {
			super(context);
		}
	}

	static class MraidWebViewClient extends WebViewClient {
		private final MraidBridge mMraidBridge;

		MraidWebViewClient(MraidBridge bridge) {
			mMraidBridge = bridge;
		}

		// mraid:// URLs are the creative's commands to the SDK, not pages
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return url.startsWith("mraid://");
		}
	}
}
