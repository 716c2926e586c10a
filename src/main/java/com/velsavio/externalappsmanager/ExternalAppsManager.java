package com.velsavio.externalappsmanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;

public class ExternalAppsManager extends AbstractActivityListener
{
	/**
	 * Set by init; every other method dereferences it, so init must come first.
	 */
	private static VelsavioAndroidActivity MCActivity;

	public static void init(VelsavioAndroidActivity context) 
	{
		MCActivity = context;
	}

	/**
	 * This method allows to check if a given app is installed on the device
	 *
	 * @param appIdentifier the identifier of the app to check (ex.: com.velsavio.diep)
	 * @return true if the app is installed, false otherwise
	 */
	public static  boolean isAppInstalled(String appIdentifier)
	{
		boolean appInstalled = false;
		PackageManager pm = MCActivity.getPackageManager();
		try {
			// Throws NameNotFoundException when no package with this identifier is installed.
			pm.getPackageInfo(appIdentifier, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}

		return appInstalled;
	}

	/**
	 * This method allows open a given app given it's package name
	 *
	 * @param appIdentifier the identifier of the app to open (ex.: com.velsavio.diep)
	 * @return true if the app was opened
	 */
	public static boolean openApp(String appIdentifier)
	{
		// Launcher intent limited to one package; it fails when the package has no launcher
		// activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(appIdentifier);

		// True only means startActivity returned without ActivityNotFoundException.
		boolean sucess = true;

		try
		{
			MCActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// The package specified cannot be found.
			sucess = false;
		}

		return sucess;
	}

}
