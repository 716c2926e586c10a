/*
 * Wraps an app's WebViewClient and forwards each overridden callback to it, so installing this
 * client in its place keeps the app's own handling. When no client was wrapped, each callback
 * falls back to the base WebViewClient behaviour, and methods with a return value return whatever
 * that path yields. The tag is kept as given, and hasCustomClient tells a real app client apart
 * from a plain WebViewClient instance.
 */
package com.dralatec.traceback.integration;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

class DelegatingWebViewClient extends WebViewClient implements WebViewClientWrapper {
	
    private String tag;
    /**
     * May be null; every callback checks it before forwarding, so a null client behaves like a
     * plain WebViewClient.
     */
    private WebViewClient wrappedClient;
    
    DelegatingWebViewClient (WebViewClient wrappedClient, String tag) {
        super();
        this.wrappedClient = wrappedClient;
        this.tag = tag;
    }

    /**
     * Returns the client passed at construction, which may be null.
     */
    public WebViewClient getWrappedWebViewClient () {
        return this.wrappedClient;
    }
    
    public final String getTag() {
    	return this.tag;
    }
    
    /**
     * False for null and for an instance of exactly WebViewClient, true for any subclass, because
     * the check compares classes with equals rather than instanceof.
     */
    final boolean hasCustomClient() {
        return wrappedClient != null && !wrappedClient.getClass().equals(WebViewClient.class);
    }

    /**
     * With no wrapped client the base returns false, so the WebView goes on to load the URL
     * itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // return wrapped return value, or default
        return (wrappedClient != null) ? wrappedClient.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The request-based overload is forwarded separately, so a wrapped client overriding either
     * form still receives its calls.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // return wrapped return value, or default
        return (wrappedClient != null) ? wrappedClient.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (wrappedClient != null) {
            wrappedClient.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
        if (wrappedClient != null) {
        	wrappedClient.onLoadResource(view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }

    /**
     * A null result from the base lets the WebView fetch the resource over the network as usual.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // return wrapped return value, or default
        return (wrappedClient != null) ? wrappedClient.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // return wrapped return value, or default
        return (wrappedClient != null) ? wrappedClient.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);
    }

    /**
     * The base default sends cancelMsg, which stops the load.
     */
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (wrappedClient != null) {
        	wrappedClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (wrappedClient != null) {
        	wrappedClient.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * The base default does not resend the form data.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (wrappedClient != null) {
        	wrappedClient.onFormResubmission(view, dontResend, resend);
        } else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (wrappedClient != null) {
        	wrappedClient.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * With no wrapped client the base default cancels the load on an SSL error; a wrapped client
     * decides on its own whether to proceed or cancel through the handler.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (wrappedClient != null) {
        	wrappedClient.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }
    
    /**
     * The base default cancels the request, so no client certificate is sent.
     */
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (wrappedClient != null) {
        	wrappedClient.onReceivedClientCertRequest(view, request);
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    /**
     * The base default cancels the authentication request.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (wrappedClient != null) {
        	wrappedClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * A false result from the base leaves the key event to the WebView.
     */
    @Override
    public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event) {
        // return wrapped return value, or default
        return (wrappedClient != null) ? wrappedClient.shouldOverrideKeyEvent(view, event) : super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (wrappedClient != null) {
        	wrappedClient.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view, event);
        }
    }
        
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (wrappedClient != null) {
        	wrappedClient.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }
    
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (wrappedClient != null) {
        	wrappedClient.onReceivedLoginRequest(view, realm, account, args);
        } else {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (wrappedClient != null) {
        	wrappedClient.onPageCommitVisible(view, url);
        } else {
            super.onPageCommitVisible(view, url);
        }
    }

    /**
     * Both onReceivedError overloads are forwarded on their own, so a wrapped client that
     * overrides only one of them still gets its calls.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (wrappedClient != null) {
        	wrappedClient.onReceivedError(view, request, error);
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (wrappedClient != null) {
        	wrappedClient.onReceivedHttpError(view, request, errorResponse);
        } else {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }
    
}
