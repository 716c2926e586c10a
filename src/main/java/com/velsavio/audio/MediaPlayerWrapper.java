/*
 * Keeps a static registry of MediaPlayer instances under increasing integer ids, loads each sound
 * asynchronously through FileManager and reports the outcome to native code with
 * nativeOnSoundLoaded. The control calls look up a player under the map's lock, act on it outside
 * the lock and log any exception, including the one raised for an unknown id. A listener
 * registered with Velsavio when the class loads pauses every playing player on activity pause and
 * restarts those still registered on resume.
 */
package com.velsavio.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import com.velsavio.filesystem.FileManager;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaPlayerWrapper
{
    private static final String TAG = MediaPlayerWrapper.class.getSimpleName();

    /**
     * Guarded by synchronizing on the map itself; ids are not reused because mediaPlayerLastId
     * only grows.
     */
    private static final Map<Integer, MediaPlayer> mediaPlayers = new HashMap<>();
    private static int mediaPlayerLastId = 0;

    private static boolean initialized = false;
    static
    {
        // Runs init when the class is first loaded, so any explicit init call afterwards only logs
        // an error.
        init();
    }

    public static void init()
    {
        if (initialized)
        {
            Log.e(TAG, "Already initialized!");
            return;
        }
        initialized = true;
        Velsavio.addListener(new AbstractActivityListener()
        {
            // Holds only the players this listener paused, so a sound the game paused itself is
            // not restarted on resume.
            private List<MediaPlayer> toResume = new ArrayList<>();

            @Override
            public void onPause()
            {
                synchronized (mediaPlayers)
                {
                    for (MediaPlayer mp : mediaPlayers.values())
                    {
                        if (mp.isPlaying())
                        {
                            toResume.add(mp);
                            mp.pause();
                        }
                    }
                }
            }

            @Override
            public void onResume()
            {
                synchronized (mediaPlayers)
                {
                    for (MediaPlayer mp : toResume)
                    {
                        // Skips players unloaded while the activity was paused, since unload has
                        // already released them.
                        if (mediaPlayers.containsValue(mp))
                        {
                            mp.start();
                        }
                    }
                }
                // Emptied so the next pause starts with a fresh list.
                toResume.clear();
            }
        });
    }

    public static void load(final int storageType, final String relativePath)
    {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final int soundId;
        synchronized (mediaPlayers)
        {
            // Pre-increment makes the first id 1, and registering before preparation lets the
            // error paths find the player through unload.
            soundId = ++mediaPlayerLastId;
            mediaPlayers.put(soundId, mediaPlayer);
        }

        // Audio attributes are set only on Lollipop and later, where setAudioAttributes exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Removing both listeners once prepared keeps a later playback error from
                // unloading the sound and reporting a failed load after success was already
                // reported.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnErrorListener(null);
                nativeOnSoundLoaded(storageType, relativePath, soundId, true);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // Async load failure: drops and releases the player, then reports -1 with success
                // false.
                unload(soundId);
                nativeOnSoundLoaded(storageType, relativePath, -1, false);
                Log.e(TAG, "onError: Error (" + what + "," + extra + ") when loading the sound: " + soundId + " path: " + relativePath);
                return false;
            }
        });

        // Becomes true only after prepareAsync is queued, so an exception at any earlier step
        // leaves it false.
        boolean success = false;
        try (AssetFileDescriptor afd = FileManager.getAssetFileDescriptor(storageType, relativePath))
        {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepareAsync();
            success = true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Loading sound caught an exception for path: " + relativePath + " - " + e.getMessage(), e);
        }

        if (!success)
        {
            // Synchronous failure path, giving native code the same -1 and false report that the
            // onError path sends.
            unload(soundId);
            nativeOnSoundLoaded(storageType, relativePath, -1, false);
        }
    }

    /**
     * Removes the id under the lock so onResume no longer restarts it; an unknown id leaves
     * mediaPlayer null, and the resulting exception is logged.
     */
    public static void unload(int soundId)
    {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers)
        {
            mediaPlayer = mediaPlayers.remove(soundId);
        }
        try
        {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught when unloading sound: " + soundId, e);
        }
    }

    public static void start(int soundId)
    {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers)
        {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try
        {
            mediaPlayer.start();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void pause(int soundId)
    {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers)
        {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try
        {
            mediaPlayer.pause();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    /**
     * With pause true the player pauses before seeking, so seek(id, 1500, true) leaves it paused
     * at 1.5 seconds.
     */
    public static void seek(int soundId, int msec, boolean pause)
    {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers)
        {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try
        {
            if (pause)
            {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(msec);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void setVolume(int soundId, float leftVolume, float rightVolume)
    {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers)
        {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try
        {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void setLooping(int soundId, boolean looping)
    {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers)
        {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try
        {
            mediaPlayer.setLooping(looping);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    public static void setPlaybackParams(int soundId, float pitch, float speed)
    {
        MediaPlayer mediaPlayer;
        synchronized (mediaPlayers)
        {
            mediaPlayer = mediaPlayers.get(soundId);
        }
        try
        {
            // Below Marshmallow the call does nothing; AUDIO_FALLBACK_MODE_MUTE mutes output when
            // the requested pitch and speed cannot be rendered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                PlaybackParams params = new PlaybackParams();
                params.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_MUTE);
                params.setPitch(pitch);
                params.setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception caught sound: " + soundId, e);
        }
    }

    /**
     * Receives the new id with success true, or -1 with success false.
     */
    private static native void nativeOnSoundLoaded(int storageType, String relativePath, int soundId, boolean success);
}
