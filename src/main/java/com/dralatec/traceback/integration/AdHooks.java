package com.dralatec.traceback.integration;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * What IntegrationUtils.setupActivityListener / setupViewListeners set up from an integration's descriptor (its keys are
 * the constants below): an ActivityWebViewTracker on the activity lifecycle, or a WebViewLoader for each WebView found in
 * the ad views on screen.
 */
public final class AdHooks {
    static final String AD_ACTIVITY_NAME = "adActivityName";
    static final String EXACT_ACTIVITY_TYPE = "exactActivityType";
    static final String AD_VIEW_CLASS_NAME = "adViewClassName";
    static final String AD_VIEW_PACKAGE = "adViewPackage";
    static final String INTEGRATION_KEY = "integrationKey";
    static final String JS_TO_INJECT = "jsToInject";
    static final String USE_WEB_VIEW_CLIENT = "useWebViewClient";
    static final String USE_WEB_VIEW_HASH = "useWebViewHash";
    static final String WEB_VIEW_CLASS_NAME_PREFIX = "webViewClassNamePrefix";
    static final String URL_PREFIX = "urlPrefix";
    static final String USE_SEND_EVENT_TIMER = "useSendEventTimer";

    public static void listenToActivity(JSONObject descriptor) {
        final ActivityWebViewTracker tracker = new ActivityWebViewTracker(descriptor.optString(AD_ACTIVITY_NAME), descriptor.optString(INTEGRATION_KEY));
        String webViewPrefix = descriptor.optString(WEB_VIEW_CLASS_NAME_PREFIX, null);
        tracker.configure(descriptor.optString(JS_TO_INJECT, null), descriptor.optBoolean(USE_WEB_VIEW_CLIENT), descriptor.optBoolean(USE_SEND_EVENT_TIMER),
                urlPrefixes(descriptor), webViewPrefix, Integer.MAX_VALUE, descriptor.optBoolean(USE_WEB_VIEW_HASH), null,
                descriptor.optBoolean(EXACT_ACTIVITY_TYPE), webViewPrefix != null || descriptor.optBoolean(USE_WEB_VIEW_HASH), false, webViewPrefix != null);
        application().registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                tracker.restoreState(activity, bundle);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                tracker.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                tracker.trackActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                tracker.onActivityClosing(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                tracker.saveState(activity, bundle);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                tracker.onActivityFinishing(activity);
            }
        });
    }

    /**
     * On every layout of a resumed activity, each new WebView found in a view of the ad view class (the view itself
     * included), whose class name starts with the ad view package when one is given, gets its own WebViewLoader. Its
     * hash is the WebView's; it is displayed at once, or, when a script is injected, at the page's impression.
     */
    public static void listenToViews(final JSONObject descriptor) {
        final Class adViewClass;
        try {
            adViewClass = Class.forName(descriptor.optString(AD_VIEW_CLASS_NAME));
        } catch (ClassNotFoundException e) {
            LogUtils.LogError("AdHooks", "No ad view class " + descriptor.optString(AD_VIEW_CLASS_NAME));
            return;
        }
        final WeakHashMap<WebView, WebViewLoader> loaders = new WeakHashMap<WebView, WebViewLoader>();
        final WeakHashMap<View, Boolean> watched = new WeakHashMap<View, Boolean>();
        application().registerActivityLifecycleCallbacks(new Lifecycle() {
            @Override
            public void onActivityResumed(Activity activity) {
                final View root = activity.getWindow().getDecorView();
                if (watched.put(root, true) != null) {
                    return;
                }
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ArrayList<View> adViews = new ArrayList<View>();
                        findViews(root, adViewClass, adViews);
                        for (View adView : adViews) {
                            ArrayList<WebView> webViews = new ArrayList<WebView>();
                            ActivityTracker.findWebViews(adView, WebView.class, Integer.MAX_VALUE, descriptor.optString(AD_VIEW_PACKAGE, null), false, false, webViews);
                            for (WebView webView : webViews) {
                                if (!loaders.containsKey(webView)) {
                                    loaders.put(webView, track(descriptor, webView));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private static WebViewLoader track(JSONObject descriptor, WebView webView) {
        WebViewLoader loader = new WebViewLoader(descriptor.optString(INTEGRATION_KEY));
        String script = descriptor.optString(JS_TO_INJECT, null);
        loader.initialize(script, descriptor.optBoolean(USE_WEB_VIEW_CLIENT), false, urlPrefixes(descriptor), null, true, false, null, false);
        loader.recordHash(Integer.toHexString(webView.hashCode()));
        loader.onWebViewFound(webView);
        loader.startTracking(new JSONObject(), webView, null);
        if (script == null) {
            loader.sendPageEvent(new JSONObject(), webView, null);
        }
        return loader;
    }

    private static void findViews(View view, Class type, ArrayList<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findViews(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static List<String> urlPrefixes(JSONObject descriptor) {
        return descriptor.has(URL_PREFIX) ? Collections.singletonList(descriptor.optString(URL_PREFIX)) : null;
    }

    private static Application application() {
        return (Application) EventDispatcher.getInstance().getContext();
    }

    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
