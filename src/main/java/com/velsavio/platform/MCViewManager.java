package com.velsavio.platform;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MCViewManager {
	public interface MCViewManagerEventsListener {
		void onShowDefaultView(RelativeLayout defaultView);
	}

	public static int displayWidth;
	public static int displayHeight;
	private static RelativeLayout mainLayout;
	private static final List<MCViewManagerEventsListener> listeners = new ArrayList<MCViewManagerEventsListener>();

	/** Makes the main layout the activity's content view and reads the display size. */
	public static void onCreate(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		mainLayout = new RelativeLayout(activity);
		activity.setContentView(mainLayout);
	}

	/** Shows the default (splash) view to every listener; called once the activity's onCreate has run. */
	public static void showDefaultView() {
		for (MCViewManagerEventsListener listener : listeners) listener.onShowDefaultView(mainLayout);
	}

	public static RelativeLayout getMainLayout() {
		return mainLayout;
	}

	/** A listener of a class already registered (a destroyed activity, when the app is launched again) is replaced. */
	public static void addListener(MCViewManagerEventsListener listener) {
		for (Iterator<MCViewManagerEventsListener> registered = listeners.iterator(); registered.hasNext(); ) {
			if (registered.next().getClass() == listener.getClass()) registered.remove();
		}
		listeners.add(listener);
	}
}
