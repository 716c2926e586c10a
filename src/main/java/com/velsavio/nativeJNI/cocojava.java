package com.velsavio.nativeJNI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.velsavio.audio.MCAudio;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioAndroidActivity;

import java.io.File;

public class cocojava extends VelsavioAndroidActivity {
	public static boolean mHAS_RETINA;
	public static boolean mSPINNING_ANIMATION;
	public static boolean mINGAME_LANDSCAPE;
	public static String mNATIVE_LIBRARY_NAME;
	public static Runnable mUpdateRunable;
	public static boolean mUpdateRunableCall;

	private static final String PREFERENCES = "GAME_INFO";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (mINGAME_LANDSCAPE) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		super.onCreate(savedInstanceState);
		System.loadLibrary(mNATIVE_LIBRARY_NAME);
		MCAudio.init(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mUpdateRunableCall) {
			mUpdateRunableCall = false;
			mUpdateRunable.run();
		}
	}

	protected String getFullAppURI() {
		return null;
	}

	protected String getFullVersionGameImageId() {
		return null;
	}

	public static String SharedPreferences_getString(String key) {
		return Velsavio.getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void SharedPreferences_setString(String key, String value) {
		Velsavio.getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getAppVersionNumber() {
		Context context = Velsavio.getActivity();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void deleteDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) deleteDirectory(file);
				else file.delete();
			}
		}
		directory.delete();
	}

	public static void displayLowStorageMessage() {
		new AlertDialog.Builder(Velsavio.getActivity())
				.setTitle("Low storage")
				.setMessage("There is not enough free storage on this device to run the game.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
