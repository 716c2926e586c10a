package com.velsavio.diep.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import collector.TracebackCollector;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.inapppurchases.MCInAppPurchases;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app as the launcher does, with the engine stand-in, and reads what the engine received. */
public final class App {
	public static ActivityController<DiepioActivity> controller;
	public static TracebackCollector collector;

	public static DiepioActivity start() {
		controller = Robolectric.buildActivity(DiepioActivity.class).setup();
		idle();
		return controller.get();
	}

	/** Runs what is queued on the UI thread and on the engine's thread, until both are quiet. */
	public static void idle() {
		for (int round = 0; round < 3; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			CountDownLatch engine = new CountDownLatch(1);
			Velsavio.queueEvent(ThreadingContext.Main, engine::countDown);
			try {
				engine.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The calls the engine stand-in has logged, as "name(arg, ...)". */
	public static List<String> engine() {
		idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) calls.add(item.msg);
		return calls;
	}

	/** Runs the services the app has started (as the system would), in order, then idles. */
	@SuppressWarnings("unchecked")
	public static void runServices() throws ClassNotFoundException {
		idle();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			Robolectric.buildIntentService((Class<IntentService>) Class.forName(i.getComponent().getClassName()), i).create().handleIntent().destroy();
		idle();
	}

	/** A rule that starts the collector stand-in ({@link #collector}) and the app before each test, and stops the collector after it. */
	public static ExternalResource withCollector() {
		return new ExternalResource() {
			protected void before() {
				collector = TracebackCollector.start();
				start();
			}

			protected void after() {
				collector.stop();
			}
		};
	}

	/** Starts the activity the intent names, as the system does, then idles. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
		ActivityController<T> activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		idle();
		return activity;
	}

	/** Starts the activity the app (or a stand-in) asked for last, as the system does, then idles. */
	public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
		return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Finishes and destroys the activity, then idles. */
	public static void close(ActivityController<?> activity) {
		activity.get().finish();
		activity.pause().stop().destroy();
		idle();
	}

	/** The WebView an ad activity shows (the first view of its content). */
	public static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Calls method(json) on the page's window.TracebackBridge as the page's script does, then idles. */
	public static void js(WebView page, String method, String json) throws ReflectiveOperationException {
		Object bridge = shadowOf(page).getJavascriptInterface("TracebackBridge");
		Method call = bridge.getClass().getMethod(method, String.class);
		call.setAccessible(true);
		call.invoke(bridge, json);
		idle();
	}

	/** Forgets the purchase provider an earlier test's run registered (MCInAppPurchases keeps it in statics). */
	public static void forgetPurchaseProvider() throws ReflectiveOperationException {
		for (String provider : new String[] {"_google", "_amazon"}) {
			Field field = MCInAppPurchases.class.getDeclaredField(provider);
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
