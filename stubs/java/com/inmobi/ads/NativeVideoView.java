// Stand-in for com.inmobi.ads.NativeVideoView (InMobi SDK, not rebuilt): plays a native ad's video URL with a MediaPlayer
// as soon as it is prepared, and releases the player when the video completes.
package com.inmobi.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

public class NativeVideoView extends View {
	MediaPlayer mediaPlayer = new MediaPlayer();
	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.release();
		}
	};

	public NativeVideoView(Context context, String url) {
		super(context);
		try {
			mediaPlayer.setDataSource(url);
		} catch (IOException e) {
			throw new IllegalArgumentException(url, e);
		}
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
			}
		});
		mediaPlayer.prepareAsync();
	}
}
