package com.velsavio.diep.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.nativeJNI.cocojava;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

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
}
