/*
 * Plays one background track at a time on a single MediaPlayer. The track comes from an asset path
 * found by MCAudio.findAssetPath or, failing that, from a plain file path. playBackgroundMusic
 * replaces the player only when the path changes and prepares it asynchronously, and onPrepared
 * starts it if a start was requested and the game is not paused. Two pause flags are kept:
 * mIsPaused means this class paused the player, and mIsGamePaused records the game-level pause so
 * a track that finishes preparing during it stays silent. Stored volumes are applied to each new
 * player.
 */
package com.velsavio.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MCMusic implements MediaPlayer.OnPreparedListener{

    private static final String TAG = "MCMusic";
    private MediaPlayer mBackgroundMediaPlayer;
    /**
     * Stereo volume kept apart from the player so each newly created player gets it; both start at
     * 0.5.
     */
    private float mLeftVolume,mRightVolume;
    /**
     * Set when a player is created for playback and cleared by onPrepared once it acts, so only
     * that prepare callback starts the track.
     */
    private boolean mPlayAfterPrepared;
    /**
     * True only while this class has paused the current player, so resumeBackgroundMusic restarts
     * nothing it did not pause.
     */
    private boolean mIsPaused;
    /**
     * Compared against the requested path so replaying the same track reuses the player instead of
     * reloading it.
     */
    private String mCurrentPath;
    private Context mContext;
    /**
     * Cleared when an async prepare begins and set in onPrepared; playBackgroundMusic starts the
     * player directly only when this is true and leaves the first start to onPrepared.
     */
    private boolean mIsPrepared;
    private boolean mIsGamePaused;
    public MCMusic(Context context) {
        this.mContext = context;
        mIsGamePaused = false;
        mIsPrepared = false;
        mPlayAfterPrepared = false;
        initData();
    }
    
    private void initData()
    {
        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        mBackgroundMediaPlayer = null;
        mIsPaused = false;
        mCurrentPath = null;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepared = true;
        Log.i(TAG, "music finished loading " + mp);
        // Callbacks from any other player are ignored for playback, so only the current background
        // player can start.
        if(mp == mBackgroundMediaPlayer)
        {
            if(mPlayAfterPrepared)
            {
              Log.i(TAG, "music is going to play");
              if(!mIsGamePaused) mBackgroundMediaPlayer.start();
              // If the game is paused, the track is marked paused without starting, so a later
              // resumeBackgroundMusic starts it.
              mIsPaused = mIsGamePaused;
              mPlayAfterPrepared = false;
            }
        }
    }
    
    /**
     * @param path The path of an asset file or of a file on the sdcard.
     * @param isLoop If it's loop then it will keep looping unless you call stopBackgroundMusic
     */
    public void playBackgroundMusic(String path,boolean isLoop) {
        Log.i("SoccerStarsActivity", "playbackgroundmusic with path " + path + " " + isLoop);
        
        // First track: playback starts later in onPrepared, not in this call.
        if(mCurrentPath == null)
        {
          mBackgroundMediaPlayer = createMediaplayerFromAssets(path, true);
          mCurrentPath = path;
        }
        else if(!mCurrentPath.equals(path))
        {
          if(mBackgroundMediaPlayer != null)
          {
            // The old player is released before its reference is overwritten, freeing it before
            // the new track is loaded.
            mBackgroundMediaPlayer.release();
          }
          
          mBackgroundMediaPlayer = createMediaplayerFromAssets(path, true);
          mCurrentPath = path;
          Log.e(TAG, "playBackgroundMusic: new music");
        }
        
        
        // createMediaplayerFromAssets returns null when neither the asset nor the file could be
        // opened.
        if(mBackgroundMediaPlayer == null)
        {
          Log.e(TAG, "playBackgroundMusic: background media player is null");
        }
        else
        {
          mBackgroundMediaPlayer.setLooping(isLoop);
          // Replaying the same, already prepared track restarts it from position 0; while a
          // prepare is pending this is skipped because onPrepared will start it.
          if (mIsPrepared) {
            mBackgroundMediaPlayer.seekTo(0);
            mBackgroundMediaPlayer.start();
          }
        }
        
        // Applying the game pause after the start request keeps music silent if a track is
        // requested while the game is paused.
        if(mIsGamePaused)
        {
          pauseBackgroundMusic();
        }
    }
    
    public void stopBackgroundMusic() {
        if(mBackgroundMediaPlayer != null)
        {
            // A stopped MediaPlayer must be prepared again before it can start; preparing here
            // leaves it ready for a later play or rewind.
            mBackgroundMediaPlayer.stop();
            try {
                mBackgroundMediaPlayer.prepare();
            } catch (Exception ex) {
              Log.e(TAG, "stopBackgroundMusic: error state");
            }
            mIsPaused = false;
        }
    }
    
    public void pauseBackgroundMusic() {
        // Only a player that is actually playing is marked paused, so a resume does not start a
        // stopped or still-preparing track.
        if(null != mBackgroundMediaPlayer && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            mIsPaused = true;
        }
        mIsGamePaused = true;
    }
    
    public void resumeBackgroundMusic() {
        if(null != mBackgroundMediaPlayer && mIsPaused) {
            mBackgroundMediaPlayer.start();
            mIsPaused = false;
        }
        mIsGamePaused = false;
    }
    
    public void rewindBackgroundMusic() {
        if(mBackgroundMediaPlayer != null)
        {
            // Stop, prepare, seek and start restart the track from 0 whether it was paused or
            // finished; if prepare throws, the remaining steps are skipped.
            mBackgroundMediaPlayer.stop();
            try {
                mBackgroundMediaPlayer.prepare();
                mBackgroundMediaPlayer.seekTo(0);
                mBackgroundMediaPlayer.start();
                mIsPaused = false;
            } catch (Exception ex) {
              Log.e(TAG, "rewindBackgroundMusic: error state");
            }
        }
    }
    
    public boolean isBackgroundMusicPlaying() {
        if(mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying())
        {
            return true;
        }
        return false;
    }
    
    public float getBackgroundVolume() {
        if(mBackgroundMediaPlayer != null)
        {
            // Mean of the two stored channel volumes, which setBackgroundVolume keeps equal, so it
            // returns that value (0.5 by default); 0 when no player exists.
            return (mLeftVolume + mRightVolume)/2;
        }
        return 0;
    }
    
    /**
     * 
     * @param volume 0 to 1
     */
    public void setBackgroundVolume(float volume) {
        // Stored even without a player so the next created player picks it up.
        this.mLeftVolume = this.mRightVolume = volume;
        if(mBackgroundMediaPlayer != null)
        {
            this.mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
        }
    }

    /**
     * Tries the asset first; when MCAudio.findAssetPath returns null, the thrown
     * FileNotFoundException sends control to the file fallback. Returns null, after releasing the
     * player, if both fail. playAfterPrepared selects async preparation ending in onPrepared
     * (true) or a blocking prepare (false).
     */
    private MediaPlayer createMediaplayerFromAssets(final String path, final boolean playAfterPrepared){
        MediaPlayer mp = new MediaPlayer();
        if(playAfterPrepared) mPlayAfterPrepared = true;
        try {
            final String asset = MCAudio.findAssetPath(path);
            if (asset != null) {
                Log.i(TAG, "createMediaplayerFromAssets: asset: " + asset);
                // The descriptor is closed when this block ends, once setDataSource has returned.
                try (AssetFileDescriptor assetFileDescritor = mContext.getAssets().openFd(asset)) {
                    mp.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
                }
                mp.setVolume(mLeftVolume, mRightVolume);
                prepareMusicOnMediaPlayer(mp, playAfterPrepared);
            }
            else throw new FileNotFoundException(path);
        }
        catch (Exception e){
            try{
                File f = new File(path);
                try (FileInputStream fis = new FileInputStream(f)) {
                    // reset clears any partial state left by the failed asset attempt before a new
                    // data source is set.
                    mp.reset();

                    FileDescriptor fd = fis.getFD();
                    mp.setDataSource(fd);
                }
                prepareMusicOnMediaPlayer(mp, playAfterPrepared);
                mp.setVolume(this.mLeftVolume, this.mRightVolume);
            } catch (Exception ex) {
                mp.release();
                mp = null;
                Log.e(TAG, "error: " + ex.getMessage(), ex);
            }
        }
        return mp;
    }

    /**
     * The async branch registers this object as listener and clears mIsPrepared, deferring
     * playback to onPrepared; the sync branch blocks until ready and only logs a failure.
     */
    void prepareMusicOnMediaPlayer(MediaPlayer mp, boolean playAfterPrepared){
        if(playAfterPrepared) {
            mp.setOnPreparedListener(this);
            mIsPrepared = false;
            mp.prepareAsync();
        }
        else {
            try{
                mp.prepare();
            } catch (Exception ex) {
                Log.e(TAG, "error: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Builds a synchronously prepared player just to read its duration and then releases it; -1
     * when the sound cannot be opened. Passing false leaves mPlayAfterPrepared and mIsPrepared
     * untouched.
     */
    public int getDurationForSound(String path) {
        MediaPlayer mp = createMediaplayerFromAssets(path, false);
        int duration = mp == null ? -1 : mp.getDuration();
        if(mp != null){
            mp.release();
        }
        return duration;
    }
}
