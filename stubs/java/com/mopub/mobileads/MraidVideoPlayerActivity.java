/* Stand-in for com.mopub.mobileads.MraidVideoPlayerActivity of the MoPub SDK 4.x (not in the repo): the activity playing an
 * interstitial's VAST video (intent extras VAST_VIDEO_CONFIG_KEY, VIDEO_VIEW_CLASS_NAME_KEY). A tap on the video is the ad's
 * click: it is sent as the local broadcast ACTION_INTERSTITIAL_CLICK. */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.VideoView;

public class MraidVideoPlayerActivity extends Activity {
	public static final String VAST_VIDEO_CONFIG_KEY = "vast_video_config";
	public static final String VIDEO_VIEW_CLASS_NAME_KEY = "video_view_class_name";
	public static final String ACTION_INTERSTITIAL_CLICK = "com.mopub.action.interstitial.click";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VastVideoConfig config = (VastVideoConfig) getIntent().getSerializableExtra(VAST_VIDEO_CONFIG_KEY);
		VideoView videoView = new VideoView(this);
		videoView.setVideoPath(config.getNetworkMediaFileUrl());
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LocalBroadcastManager.getInstance(MraidVideoPlayerActivity.this).sendBroadcast(new Intent(ACTION_INTERSTITIAL_CLICK));
			}
		});
		setContentView(videoView);
		videoView.start();
	}
}
