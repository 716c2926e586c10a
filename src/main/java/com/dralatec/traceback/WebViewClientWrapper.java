package com.dralatec.traceback;

import android.webkit.WebViewClient;

/** A WebViewClient set by the SDK in front of the page's own client. */
public interface WebViewClientWrapper {
    WebViewClient getWrappedWebViewClient();
}
