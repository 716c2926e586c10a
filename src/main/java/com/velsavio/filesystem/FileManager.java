package com.velsavio.filesystem;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.velsavio.framework.Velsavio;

import java.io.File;
import java.io.IOException;

/** Opens the game's files in the storage place the engine names by its storage type. */
public class FileManager {
	/** The app's bundled assets. */
	public static final int STORAGE_ASSETS = 0;
	/** The game's files, under the app's files folder in Contents/Resources. */
	public static final int STORAGE_FILES = 1;

	public static AssetFileDescriptor getAssetFileDescriptor(int storageType, String relativePath) throws IOException {
		Context context = Velsavio.getActivity();
		switch (storageType) {
			case STORAGE_ASSETS:
				return context.getAssets().openFd(relativePath);
			case STORAGE_FILES:
				File file = new File(context.getFilesDir(), "Contents/Resources/" + relativePath);
				return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
			default:
				throw new IllegalArgumentException("Unknown storage type: " + storageType);
		}
	}
}
