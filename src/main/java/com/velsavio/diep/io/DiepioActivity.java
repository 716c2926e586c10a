/*
 * Sets up the game's main Android activity: it configures base-class flags, registers for
 * view-manager events, sets up keyboard input and starts the social, notification, purchase and
 * tracking modules. On launch it compares the stored app version with the installed one, and on a
 * mismatch it prepares a cleanup task that clears cached content and then records the new version.
 * While the default view shows, it fills the screen with a background image picked by aspect
 * ratio. Lifecycle callbacks, activity results and queued events are passed on to MCFacebook,
 * XmApi, the native library and the GL thread.
 */
package com.velsavio.diep.io;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralatec.traceback.DralatecTraceback;
import com.google.utils.XmApi;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.facebook.MCFacebook;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.googleplus.MCGooglePlus;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.input.MCKeyboard;
import com.velsavio.mcuseracquisition.MCAdjustWrapper;
import com.velsavio.nativeJNI.GooglePlayServicesActivity;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.platform.MCViewManager;
import com.velsavio.storeview.StoreView;

import java.io.File;

public class DiepioActivity extends GooglePlayServicesActivity implements MCFacebook.QueueEvent, MCViewManager.MCViewManagerEventsListener{
	protected static boolean mIsAmazon = false;

	private String TAG = getClass().getSimpleName();
	
	@Override
	protected String getFullAppURI(){
		// Store link built from the app's own package id.
		return "market://details?id=" + "com.velsavio.diep.io";
	}

	@Override
	protected String getFullVersionGameImageId(){
		return "buynow_v2";
	}
	
	/**
	 * Called from onCreate after super.onCreate, the view-manager registration and the version
	 * check; the MCFacebook statics are assigned before MCFacebook.onCreate runs.
	 */
	private void loadExternalModules(Bundle savedInstanceState)
	{
		MCGooglePlus.init(savedInstanceState);
		MCFacebook.mContext = this;
		// This activity is also the GL view that MCLikeView uses to queue like-button presses.
		MCFacebook.mGLView = this;
		MCFacebook.mUSE_FACEBOOK = true;
		MCFacebook.mFacebookAPP_ID = getString(R.string.facebook_app_id);
		MCFacebook.onCreate(savedInstanceState);
		MCAdjustWrapper.init(this);
		ExternalAppsManager.init(this);
		
		StoreView.init(this);
		
		Intent intent = getIntent();
		MCNotification.init(intent);
		String[] senderIds = { "YOUR_GCM_SENDER_ID"};
    	MCNotification.registerGCM(senderIds);
    	
    	MCInAppPurchases.init(this);
    	DralatecTraceback.start(this);
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
		// These base-class fields are assigned ahead of super.onCreate.
		mHAS_RETINA = true;
		mSPINNING_ANIMATION = true;
		mINGAME_LANDSCAPE = true;
		mNATIVE_LIBRARY_NAME = "game-DIEPM-GooglePlay-GoldMaster-88";


        super.onCreate(savedInstanceState);
        
        MCViewManager.addListener(this);

        MCKeyboard.mSHOW_KEYBOARD_INPUT = true;
        MCKeyboard.mKEYBOARD_INPUT_SINGLE_LINE = true;
        MCKeyboard.mKEYBOARD_FULLSCREEN = false;
		MCKeyboard.init(this);
		
		// Prevent the device going to sleep while the app is open
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On first run nothing is stored, and equals(null) is false, so a fresh install also
        // schedules the cleanup; a stored "1.0" against a current "1.1" does the same.
        String previousVersion = SharedPreferences_getString("APP_VERSION_NUMBER");
        String currentVersion = getAppVersionNumber();
        if(false == currentVersion.equals(previousVersion)) {
            final File filesDir = getFilesDir();
            final String currentVersionNumber = currentVersion;
            // Not run here: the task is kept in mUpdateRunable and flagged through
            // mUpdateRunableCall, and it writes the new version only after the deletions finish.
            mUpdateRunable = new Runnable() {
                public void run() {
                    // delete old content
                    File contRes = new File(filesDir, "Contents/Resources");
                    // Creates the folder if needed before it is listed.
                    contRes.mkdirs();
                    File[] files = contRes.listFiles();
                    for(File myFile : files) {
                        if(myFile.isFile()) {
                            // compareTo is 0 only for an exact, case-sensitive name match, so
                            // NSUserDefaults.plist is kept and every other file is deleted.
                            if(0 != myFile.getName().compareTo("NSUserDefaults.plist")) {
                                myFile.delete();
                            }
                        }
                        else {
                            // delete subdirectories
                            cocojava.deleteDirectory(myFile);
                        }
                    }

                    // set the new version number
                    cocojava.SharedPreferences_setString("APP_VERSION_NUMBER",currentVersionNumber);
                }
            };

            mUpdateRunableCall = true;
        }
        
        loadExternalModules(savedInstanceState);
        
        XmApi.onCreate(this);

    }

    protected void onResume() {
        super.onResume();
        Log.i(TAG, "**************************** onResume");
        MCFacebook.onResume();

        XmApi.onResume(this);
    }
	@Override
	public void queueEvent(Runnable r) {
		// Events from MCFacebook.QueueEvent always go to the GL thread.
		queueEvent(ThreadingContext.GlThread, r);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches MCFacebook after the base class has handled it.
		MCFacebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onShowDefaultView(RelativeLayout defaultView) {
		try {
			// For example, 1920x1080 gives 1.78, which is above 1.5 and picks background_wide;
			// 1024x768 gives 1.33 and 960x640 gives exactly 1.5, and both pick background.
			final float targetAspectRatio = (float) MCViewManager.displayWidth / MCViewManager.displayHeight;
			final int _displayWidth = MCViewManager.displayWidth;
			final int _displayHeight = MCViewManager.displayHeight;

			final ImageView ivLogo = new ImageView(this);
			int resourceId;
			if (targetAspectRatio > 1.5f) {
				resourceId = getResources().getIdentifier("background_wide", "drawable", getPackageName());
				ivLogo.setImageDrawable(getResources().getDrawable(resourceId));
			} else {
				resourceId = getResources().getIdentifier("background", "drawable", getPackageName());
				ivLogo.setImageDrawable(getResources().getDrawable(resourceId));
			}

			ivLogo.setLayoutParams(new ViewGroup.LayoutParams(_displayWidth, _displayHeight));
			// Sized to the full display; CENTER_CROP fills it without distortion and crops
			// whatever overflows.
			ivLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

			defaultView.addView(ivLogo);
		
		} catch (Exception e) {
			// Any failure here, such as a missing drawable, shows the low-storage message instead.
			cocojava.displayLowStorageMessage();
		}
	}

	private static native void onDestroyNative();
	
	@Override
	protected void onDestroy()
	{
		// Native teardown runs before super.onDestroy, and XmApi is told last.
		onDestroyNative();
		
		super.onDestroy();
		
		XmApi.onDestroy(this);
	}

}
