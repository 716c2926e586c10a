package com.velsavio.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Velsavio {
	static final List<AbstractActivityListener> listeners = new CopyOnWriteArrayList<AbstractActivityListener>();
	static Activity activity;
	private static Handler engineHandler;

	public static Activity getActivity() {
		return activity;
	}

	/** A listener of a class already registered (one a relaunched activity's modules add again) takes its place. */
	public static void addListener(AbstractActivityListener listener) {
		for (AbstractActivityListener registered : listeners) {
			if (registered.getClass() == listener.getClass()) listeners.remove(registered);
		}
		listeners.add(listener);
	}

	/** AndroidUi runs on the UI thread; Main and GlThread on the engine's thread, where native callbacks are queued. */
	public static void queueEvent(ThreadingContext context, Runnable runnable) {
		if (context == ThreadingContext.AndroidUi) {
			new Handler(Looper.getMainLooper()).post(runnable);
		} else {
			engineHandler().post(runnable);
		}
	}

	private static synchronized Handler engineHandler() {
		if (engineHandler == null || !engineHandler.getLooper().getThread().isAlive()) {
			HandlerThread thread = new HandlerThread("GLThread");
			thread.start();
			engineHandler = new Handler(thread.getLooper());
		}
		return engineHandler;
	}
}
