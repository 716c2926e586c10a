package tmpapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.notifications.MCNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** TEMPORARY stand-in for com.velsavio.diep.io.App until DiepioActivity compiles. */
public final class App {
	public static ActivityController<VelsavioAndroidActivity> controller;

	public static VelsavioAndroidActivity start() {
		ShadowLog.stream = System.out;
		System.loadLibrary("game-DIEPM-GooglePlay-GoldMaster-88");
		controller = Robolectric.buildActivity(VelsavioAndroidActivity.class).create();
		MCNotification.init(controller.get().getIntent());
		MCNotification.registerGCM(new String[] { "YOUR_GCM_SENDER_ID" });
		controller.start().postCreate(null).resume().visible();
		idle();
		return controller.get();
	}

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

	public static List<String> engine() {
		idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) calls.add(item.msg);
		return calls;
	}

	/** Runs the services the app has started, in order, as the system would. */
	@SuppressWarnings("unchecked")
	public static void runServices() throws ClassNotFoundException {
		idle();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			Robolectric.buildIntentService((Class<IntentService>) Class.forName(i.getComponent().getClassName()), i).create().handleIntent().destroy();
		idle();
	}
}
