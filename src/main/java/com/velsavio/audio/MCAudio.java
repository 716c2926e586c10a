package com.velsavio.audio;

import android.app.Activity;
import android.content.Context;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

import java.io.IOException;

/** The game's sound effects and background music, created when the app starts, paused and resumed with the activity. */
public class MCAudio {
	public static MCSound sound;
	public static MCMusic music;
	private static Context context;

	static {
		Velsavio.addListener(new AbstractActivityListener() {
			@Override
			public void onPause() {
				sound.pauseAllSounds();
				music.pauseBackgroundMusic();
			}

			@Override
			public void onResume() {
				sound.resumeAllSounds();
				music.resumeBackgroundMusic();
			}
		});
	}

	public static void init(Activity activity) {
		context = activity.getApplicationContext();
		sound = new MCSound(context);
		music = new MCMusic(context);
	}

	/** The asset path to open for path, or null when the app has no such asset. */
	public static String findAssetPath(String path) {
		try {
			context.getAssets().open(path).close();
			return path;
		} catch (IOException e) {
			return null;
		}
	}
}
