package com.velsavio.diep.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.InAppBillingService;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.framework.Velsavio;
import com.velsavio.googleplus.MCGooglePlus;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.nativeJNI.cocojava;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DiepioActivityTest {
	@Test
	public void startsWipesOldContentShowsSplashAndReachesTheEngineOnDestroy() throws Exception {
		ShadowLog.stream = System.out; // the start prints what the engine receives
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("GAME_INFO", 0).edit().putString("APP_VERSION_NUMBER", "0.9").commit();
		File resources = new File(context.getFilesDir(), "Contents/Resources");
		new File(resources, "old/deep").mkdirs();
		new File(resources, "old/deep/level.dat").createNewFile();
		new File(resources, "sprites.png").createNewFile();
		new File(resources, "NSUserDefaults.plist").createNewFile();

		DiepioActivity activity = App.start();

		assertEquals("1.8.8", cocojava.SharedPreferences_getString("APP_VERSION_NUMBER"));
		assertEquals(1, resources.list().length);
		assertTrue(new File(resources, "NSUserDefaults.plist").exists());
		boolean splash = false;
		for (int i = 0; i < activity.getMainLayout().getChildCount(); i++) {
			View child = activity.getMainLayout().getChildAt(i);
			splash |= child instanceof ImageView && ((ImageView) child).getDrawable() != null;
		}
		assertTrue(splash);

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.velsavio.other";
		shadowOf(context.getPackageManager()).installPackage(installed);
		ComponentName launcher = new ComponentName("com.velsavio.other", "com.velsavio.other.Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(ExternalAppsManager.isAppInstalled("com.velsavio.other"));
		assertTrue(ExternalAppsManager.openApp("com.velsavio.other"));
		assertFalse(ExternalAppsManager.isAppInstalled("com.velsavio.missing"));
		assertFalse(ExternalAppsManager.openApp("com.velsavio.missing"));

		App.controller.pause().stop().destroy();
		assertTrue(App.engine().contains("onDestroyNative()"));
	}

	@Test
	public void launchedAgainEachModuleListensOnceAndTheNewActivityGetsResults() throws Exception {
		App.forgetPurchaseProvider();
		InAppBillingService store = new InAppBillingService(App.start());
		store.addProduct("noads", "$2.99", 2990000, "USD");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		MCInAppPurchases.registerProvider("Google", new String[] {"noads"}, "");
		for (int tries = 0; tries < 50 && !App.engine().contains("onRegisterProviderResult(true, [])"); tries++) Thread.sleep(100);
		List<?> listeners = ReflectionHelpers.getStaticField(Velsavio.class, "listeners");
		int registered = listeners.size();

		App.close(App.controller);
		DiepioActivity activity = App.start();

		Set<Class<?>> modules = new HashSet<Class<?>>();
		for (Object listener : listeners) modules.add(listener.getClass());
		assertEquals(registered, listeners.size());
		assertEquals(registered, modules.size());
		int splashes = 0;
		for (int i = 0; i < activity.getMainLayout().getChildCount(); i++) {
			splashes += activity.getMainLayout().getChildAt(i) instanceof ImageView ? 1 : 0;
		}
		assertEquals(1, splashes);

		ShadowActivity shadow = shadowOf(activity);
		MCGooglePlus.share(43, "text/plain", "again", "https://diep.io/");
		App.idle();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		List<String> engine = App.engine();
		assertEquals("onShared(43, 0)", engine.get(engine.size() - 1));
		assertFalse(engine.contains("onShared(0, 0)"));

		MCInAppPurchases.requestPurchase("noads", true);
		App.idle();
		Intent result = new Intent();
		int resultCode = store.closeBuyScreen(result);
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, resultCode, result);
		assertTrue(App.engine().contains("onPurchaseResponse(1, noads, , )"));
	}
}
