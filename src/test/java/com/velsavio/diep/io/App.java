package com.velsavio.diep.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the app as the launcher does, with the engine stand-in, and reads what the engine received. */
public final class App {
	public static ActivityController<DiepioActivity> controller;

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
}
