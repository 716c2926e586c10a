/*
 * Follows one configured activity class through its lifecycle and links a WebView inside it to the
 * page tracking done by WebViewLoader. Each lifecycle entry point first checks isTargetClass, so
 * activities of other classes are ignored. trackActivity sends an "ad_activity" event, searches
 * the view tree for WebViews and passes the first one to onPageLoaded, or registers a layout
 * listener that calls startTracking once a WebView appears. The shown, finished, activityTracked,
 * stateSaved and hasSavedState flags are shared by all handlers: saveState and restoreState carry
 * shown across activity recreation through a Bundle, and the closing and finishing handlers end
 * tracking.
 */
package com.dralatec.traceback.integration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityWebViewTracker extends WebViewLoader {
	
	private static long decodeKey = -8446282235288250110L;
	private static char[] encodedChars = {};
	private static int scrambleSeed = 0;
	private static int scrambleIndex = 1;
	/**
	 * Bundle key under which saveState writes, and restoreState reads, the shown flag.
	 */
	private static String bundleKey = "com.dralatec.traceback.shown";
	
	private String webViewClassNamePrefix;
	private boolean useWebViewHash;
	private int searchDepth;
	/**
	 * Set by the first onPageLoaded and cleared on stop; a load while it is set becomes a page
	 * event flagged not to be sent.
	 */
	private boolean shown =  false;
	private boolean finished = false;
	/**
	 * Required by both the closing and finishing handlers; set by trackActivity, or by
	 * restoreState when the saved page was shown.
	 */
	private boolean activityTracked = false;
	/**
	 * Set by saveState and cleared by trackActivity; while it is set, onActivityClosing does
	 * nothing.
	 */
	private boolean stateSaved = false;
	/**
	 * Set when restoreState gets a Bundle; lets trackActivity search again although shown is
	 * already true.
	 */
	private boolean hasSavedState = false;
	
	private boolean exactClassMatch;
	private Class targetClass;
	
	/**
	 * If the class cannot be loaded, targetClass stays null and isTargetClass returns false, so
	 * none of the lifecycle handlers act.
	 */
	ActivityWebViewTracker(String className, String webViewTag) {
		super(webViewTag);
		
        try {
        	this.targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
        	LogUtils.LogError("ActivityWebViewTracker", "Could not load activity class " + className + ": " + e.getLocalizedMessage());
        }
	}
	
	final void configure(
			String script, 
			boolean wrapClient, 
			boolean sendEventTimer,
			List<String> clickUrlPrefixes,
			String webViewClassNamePrefix,
            int searchDepth,
            boolean useWebViewHash,
            List<String> unusedList,
            boolean exactClassMatch,
            boolean findWebView,
            boolean unusedFlag,
            boolean followLayout) {
		
		this.initialize(
        		script,
        		wrapClient,
        		sendEventTimer,
        		clickUrlPrefixes,
        		unusedList,
        		findWebView,
        		unusedFlag,
        		null,
        		followLayout);
		
		this.webViewClassNamePrefix = webViewClassNamePrefix;
        this.searchDepth = searchDepth;
        this.useWebViewHash = useWebViewHash;
        this.exactClassMatch = exactClassMatch;
	}
	

	/**
	 * Resets finished and activityTracked, then restores shown; a shown page counts as already
	 * tracked. With a null Bundle shown becomes false and hasSavedState keeps its value.
	 */
	final void restoreState(Activity activity, Bundle bundle) {
        if (activity != null && this.isTargetClass(activity.getClass().getName())) {
            finished = false;
            activityTracked = false;
            if (bundle != null) {
                shown = bundle.getBoolean(bundleKey);
                if (shown) {
                    activityTracked = true;
                }
                hasSavedState = true;
            } else {
                shown = false;
            }
        }
    }
	
	private static String decodeString(char key1,  int key2,int key3) {
		char[] chars = new char[key2];
		int i = 0;
		for(;;) {
			switch (i < key2 ? 38 : 76) {
			case 38:
				int counter;
				counter = scrambleSeed + 99;
				scrambleIndex = counter % 128;
				if (counter % 2 == 0) {
				}
				chars[i] = (char) ((char)encodedChars[key3 + i] ^ ((char)i *decodeKey) ^ key1);
				i++;
				break;
			default:
				return new String(chars);
			}
		}
	}
	
	/**
	 * stateSaved is set even when bundle is null.
	 */
	final void saveState(Activity activity, Bundle bundle) {
        if (activity != null && this.isTargetClass(activity.getClass().getName())) {
            if (bundle != null) {
                bundle.putBoolean(bundleKey, shown);
            }
            stateSaved = true;
        }
    }
	
	/**
	 * Order of checks: shown without restored state ends after the event; a finishing activity
	 * skips the search; when not ready, with no WebView and no search wanted, onPageLoaded gets a
	 * null view; otherwise the tree is searched up to searchDepth.
	 */
	final void trackActivity(Activity activity) {
		theTrack: {
			switch (activity == null ? 62 : 88) {
			case 88:
				int counter;
				counter = scrambleSeed + 63;
				scrambleIndex = counter % 128;
				if (counter % 2 == 0) {
				}
				switch (isTargetClass(activity.getClass().getName()) ? 0 : 1) {
				case 0:
					counter = scrambleSeed + 81;
					scrambleIndex = counter % 128;
					if (counter % 2 == 0) {
					}

					sendActivityEvent("ad_activity", activity.getClass().getName());
					
					stateSaved = false;
					activityTracked = true;

					// Example: after restoreState read shown=true, hasSavedState is true, so
					// control falls through to the search; with shown true and no restored state,
					// the flag is cleared and the method ends.
					switch (shown ? 0 : 1) {
					case 0:
						switch (hasSavedState ? 98 : 59) {
						case 98:
							break;
						default:
							hasSavedState = false;
							break theTrack;
						}
					default: {
						switch (activity.isFinishing() ? 1 : 0) {
						case 1:
							break;
						default: {
							onActivityStarted_helperNoop();

							String hashString = Integer.toHexString(activity.hashCode());
							this.recordHash(hashString);

							switch (isReady() ? 0 : 1) {
							case 1:
								counter = scrambleSeed + 41;
								scrambleIndex = counter % 128;
								if (counter % 2 == 0) {
								}
								switch (hasWebView() ? 1 : 0) {
								case 1:
									break;
								default:
									// Any other combination falls through to the search below.
									switch (shouldFindWebView() ? 15 : 6) {
									case 6:
										this.onPageLoaded(null, activity);
										break theTrack;
									}
								}
							}

							ArrayList<WebView> views = ActivityTracker.findWebViews(activity, WebView.class,
									this.searchDepth, this.webViewClassNamePrefix, false, false);

							// A layout listener is added when nothing was found, or when views
							// were found and shouldFollowLayout is true; otherwise control goes
							// straight to pickWebView.
							pickView: {
								switch (views.size() == 0 ? 1 : 0) {
								case 0:
									switch (shouldFollowLayout() ? 1 : 0) {
									case 1:
										break;
									default:
										break pickView;
									}
									break;
								default:
									break;
								}

								View contentView = activity.findViewById(android.R.id.content);
								if (contentView != null) {
									final ActivityWebViewTracker tracker = this;
									final View.OnLayoutChangeListener checker = new View.OnLayoutChangeListener() {
										@Override
										public final void onLayoutChange(View view, int left, int top, int right,
												int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
											ArrayList<WebView> views = ActivityTracker.findWebViews(activity,
													WebView.class, tracker.searchDepth, tracker.webViewClassNamePrefix, false,
													false);
											if (views.size() > 0) {
												View contentView = activity.findViewById(android.R.id.content);
												if (contentView != null) {
													// Without following the layout the listener removes
													// itself after its first successful search; with it,
													// each later layout change searches again and
													// restarts tracking.
													switch (shouldFollowLayout() ? 1 : 0) {
													case 1:
														break;
													default:
														contentView.removeOnLayoutChangeListener(this);
														break;
													}
												}

												WebView firstView = tracker.pickWebView(views, tracker.useWebViewHash);
												tracker.startTracking(new JSONObject(), firstView, activity);
											}
										}
									};

									contentView.addOnLayoutChangeListener(checker);
								}

								// With no WebView yet, the page is still reported loaded with a
								// null view.
								switch (views.size() != 0 ? 1 : 0) {
								case 1:
									break;
								default:
									counter = scrambleIndex + 121;
									scrambleSeed = counter % 128;
									if (counter % 2 == 0) {
									}
									this.onPageLoaded(null, activity);
									break theTrack;
								}
							}

							WebView webView = this.pickWebView(views, this.useWebViewHash);
							this.onPageLoaded(webView, activity);
							break;
						}
						}
					}
					}

					hasSavedState = false;
				}
				break;
			}
		}
	}
	
	/**
	 * Returns the first view in search order but passes every found view to onWebViewFound; both
	 * callers here pass non-empty lists.
	 */
	private WebView pickWebView(ArrayList<WebView> webViews, boolean useWebViewHash) {
        WebView first = null;
        for (WebView webView : webViews) {
            if (first == null) {
                first = webView;
            }
            onWebViewFound(webView);
        }
        if (useWebViewHash) {
            this.recordHash(Integer.toHexString(first.hashCode()));
        }
        return first;
    }
	
	@Override
    protected final void onPageReady(WebView webView) {
        // proceed only if webview is ready
        if (this.isReady()) {
            super.onPageReady(webView);
        }
    }
	
	protected final void onActivityStarted(Activity activity) {
		int skip;
		int counter;
		if (activity == null) {
			skip = 1;
		} else {
			counter = scrambleSeed + 59;
			scrambleIndex = counter % 128;
			if (counter % 2 == 0) {
			}

			skip = isTargetClass(activity.getClass().getName()) ? 0 : 1;
		}
		switch (skip) {
		case 0:
			sendActivityEvent("ad_started", activity.getClass().getName());
		case 1:
			return;
		}
	}

    protected final void onPageEvent(String activityName) {
        if (this.isTargetClass(activityName)) {
        }
    }
	
    /**
     * Ends tracking for a finishing, tracked activity with no state save since trackActivity; it
     * calls the base onPageStopped directly, setting the same flags as this class's override.
     */
    protected final void onActivityClosing(Activity activity) {
        if (activity != null && this.isTargetClass(activity.getClass().getName()) && activityTracked && !stateSaved) {
            if (activity.isFinishing()) {
                WebView webView = this.getWebView();
                shown = false;
                finished = true;
                super.onPageStopped(webView, activity);
            }
        }
    }

    /**
     * Same ending as onActivityClosing, gated on shown instead of stateSaved, so it still acts
     * after a state save.
     */
    protected final void onActivityFinishing(Activity activity) {
        if (activity != null && this.isTargetClass(activity.getClass().getName()) && activityTracked && shown) {
            if (activity.isFinishing()) {
                WebView webView = this.getWebView();
                shown = false;
                finished = true;
                super.onPageStopped(webView, activity);
            }
        }
    }
	
	/**
	 * If putting the name fails, the event is dispatched with an empty object.
	 */
	private static void sendActivityEvent(String action, String activityName) {
		JSONObject data = new JSONObject();
        try {
            data.put(LocalEventConsts.EVENT_KEY_ACTIVITY, activityName);
        } catch (JSONException e) {
        	LogUtils.LogError("ActivityWebViewTracker", "Could not build the activity event: " + e.getLocalizedMessage());
        }
		
        EventDispatcher.getInstance().dispatch(action, data);
    }
	
	/**
	 * Example: with target class A and exactClassMatch false, an activity class B extending A
	 * matches; with it true only A does. An unloadable name counts as no match.
	 */
	private boolean isTargetClass(String activityName) {
		boolean result = false;

		Class activityClazz;
		try {
			activityClazz = Class.forName(activityName);
		} catch (ClassNotFoundException e) {
			LogUtils.LogError("ActivityWebViewTracker",
					"Could not load the activity class " + activityName + ": "
							+ activityName);
			return result;
		}
		int counter;
		counter = scrambleSeed + 87;
		scrambleIndex = counter % 128;
		if (counter % 2 == 0) {
		}

		int noTarget = targetClass == null ? 1 : 0;

		switch (noTarget) {
		case 1:
			// the target class could not be loaded in the constructor
			return false;
		default:
			counter = scrambleSeed + 75;
			scrambleIndex = counter % 128;
			if (counter % 2 == 0) {
			}

			result = exactClassMatch ? targetClass.equals(activityClazz) : targetClass.isAssignableFrom(activityClazz);
			break;
		}

		return result;
	}
	
	/**
	 * A repeat load, such as after restoring a shown page, sends a flagged page event instead of
	 * delegating again.
	 */
	@Override
    protected final void onPageLoaded(WebView webView, Object refObj) {
        switch (shown ? 0 : 1) {
        case 1:
            shown = true;
            finished = false;
            super.onPageLoaded(webView, refObj);
            break;
        default:
            JSONObject data = new JSONObject();
            try {
                data.put(LocalEventConsts.EVENT_KEY_DO_NOT_SEND_EVENT, true);
            } catch (JSONException e) {
            	LogUtils.LogError("ActivityWebViewTracker", "Could not mark the page event: " + e.getLocalizedMessage());
            }
            super.sendPageEvent(data, webView, refObj);
            break;
        }
    }
	
	@Override
    protected final void onPageStopped(WebView webView, Object refObj) {
        shown = false;
        finished = true;
        super.onPageStopped(webView, refObj);
    }

    @Override
    protected final boolean isFinished() {
        return finished;
    }

    /**
     * This tracker never reports a pending finish.
     */
    @Override
    protected final boolean isPendingFinish() {
        return false;
    }

}
