/*
 * Manages short sound effects on one SoundPool, keyed by random sound ids that preloadEffect hands
 * out. Each path gets a SoundInfo stored in three maps: by path, by sound id, and by SoundPool
 * sample id once loading has begun. Loading runs on a single background thread, and onLoadComplete
 * marks the sound loaded. Until then, play, pitch, gain and loop requests go into a pending
 * PlayEffectInfo that onLoadComplete replays through playEffect. Per-effect gains are multiplied
 * by the shared mLeftVolume and mRightVolume at play time, and map registration happens under the
 * instance lock.
 */
package com.velsavio.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCSound implements SoundPool.OnLoadCompleteListener {
    
    private static final String TAG = "MCSound";

    /**
     * Stream limit passed to the pool; the constructor can lower it to 1, and because it is static
     * the lowered value carries over to later instances.
     */
    private static int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 10;
    public static final float SOUND_RATE = 1.0f;
    public static final int SOUND_PRIORITY = 1;
    private static final int SOUND_QUALITY = 5;
    public static final int SOUND_LOOP_TIME = 0;
    
    /**
     * Shared by all instances; preloadEffect redraws until the id is unused in this instance.
     */
    private static final Random soundIdGenerator = new Random();

    /**
     * Effect volume scale multiplied into later play and setEffectGain calls; streams already
     * playing keep their volume when it changes.
     */
    public float mLeftVolume;
    public float mRightVolume;
    private Context mContext;
    private SoundPool mSoundPool;
    /**
     * A single thread, so sound loads run one at a time in the order they were requested.
     */
    private ExecutorService loadSoundExecutor = Executors.newSingleThreadExecutor();

    final Map<String, SoundInfo> pathToSoundInfo = new ConcurrentHashMap<String, SoundInfo>();
    final Map<Integer, SoundInfo> soundIdToSoundInfo = new ConcurrentHashMap<Integer, SoundInfo>();
    /**
     * Filled only once SoundPool.load returns a sample id; the load and this put happen under the
     * lock onLoadComplete holds, so the callback cannot look up a sample id before it is recorded.
     */
    final Map<Integer, SoundInfo> sampleIdToSoundInfo = new ConcurrentHashMap<Integer, SoundInfo>();

    /**
     * Internal class
     */
    private class SoundInfo {
        public int soundId = -1;
        public boolean loaded = false;
        /**
         * Set by playEffect and cleared by stop; pausing leaves it true.
         */
        public boolean playing = false;
        
        public int sampleId = -1;
        public int streamId = -1;
        /**
         * Pending play request for a sound that has not finished loading; null when there is none.
         */
        public PlayEffectInfo playOnLoad = null; 
        
        public SoundInfo() {
        }
    }
    
    /**
     * Internal class
     */
    private class PlayEffectInfo {
        public float leftGain;
        public float rightGain;
        public int priority;
        public int loopTime;
        public float pitch;
        
        public PlayEffectInfo(float leftGain, float rightGain, int priority, int loopTime, float pitch) {
            this.leftGain = leftGain;
            this.rightGain = rightGain;
            this.priority = priority;
            this.loopTime = loopTime;
            this.pitch = pitch;
        }
    }
    
    public MCSound(Context context) {
        this.mContext = context;
        
        // On one specific device model below Ice Cream Sandwich, the pool is limited to a single
        // stream.
        if (Build.MODEL.equals("GT-I9100") && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.i(TAG, "The phone is a " + Build.MODEL + ": enabling single stream sound pool");
            MAX_SIMULTANEOUS_STREAMS_DEFAULT = 1;
        }
        
        // Effects play on the music stream, and SOUND_QUALITY is passed as the pool's source
        // quality argument.
        this.mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        this.mSoundPool.setOnLoadCompleteListener(this);
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }
    
    public int preloadEffect(String path) {
        SoundInfo sound;
        // Lookup and registration share one lock, so two calls with the same path get the same id
        // and only one load is queued.
        synchronized (this) {
            sound = pathToSoundInfo.get(path);
            if (sound != null) {
                // already known
                return sound.soundId;
            }
            
            sound = new SoundInfo();
            // Draws ids in [0, Integer.MAX_VALUE) until one is free; if 42 is already taken,
            // another draw is made.
            do {
                sound.soundId = soundIdGenerator.nextInt(Integer.MAX_VALUE);
            } while (soundIdToSoundInfo.containsKey(sound.soundId));
            pathToSoundInfo.put(path, sound);
            soundIdToSoundInfo.put(sound.soundId, sound);
        }
        
        Log.d(TAG, "preloadEffect: loading: " + path);
        // Runs outside the lock because it only queues work; the returned id can be used at once,
        // and plays wait in playOnLoad until the load completes.
        loadSound(path, sound);
        
        return sound.soundId;
    }

    private void loadSound(final String path, final SoundInfo info){
        loadSoundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null asset result falls back to treating path as a file; if neither
                    // exists, sampleId stays -1, onLoadComplete never fires for it, and play
                    // requests only accumulate as pending.
                    String asset = MCAudio.findAssetPath(path);
                    if(asset != null){
                        Log.d(TAG, "loadSound from asset: " + asset);
                        try (AssetFileDescriptor afd = mContext.getAssets().openFd(asset)) {
                            synchronized (MCSound.this) {
                                // The descriptor is closed when the try block ends, after load has
                                // returned a sample id.
                                info.sampleId = mSoundPool.load(afd, 0);
                                sampleIdToSoundInfo.put(info.sampleId, info);
                            }
                        }
                    }
                    else {
                        File f = new File(path);
                        if (f.exists() && !f.isDirectory()) {
                            Log.d(TAG, "loadSound from file: " + path);
                            synchronized (MCSound.this) {
                                info.sampleId = mSoundPool.load(path, 0);
                                sampleIdToSoundInfo.put(info.sampleId, info);
                            }
                        }
                        else {
                            Log.w(TAG, "loadSound failed for path: " + path);
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "loadSound caught an exception for path: " + path + " - " + e.getMessage(), e);
                }
            }
        });
    }

    public void unloadEffect(String path) {
        SoundInfo sound;
        synchronized(this) {
            sound = pathToSoundInfo.get(path);
            if(sound != null) {
                // Only loaded sounds leave the maps and the pool; a sound still loading keeps its
                // entries and id and only loses its pending play.
                if(sound.loaded) {
                    pathToSoundInfo.remove(path);
                    soundIdToSoundInfo.remove(sound.soundId);
                    sampleIdToSoundInfo.remove(sound.sampleId);
                }
                else {
                    sound.playOnLoad = null;
                }
            }
        }
        
        if (sound == null) {
            Log.e(TAG, "unloadEffect: Unknown sound path: " + path);
            return;
        }
        
        if(sound.loaded) {
            Log.d(TAG, "unloadEffect: " + path);
            // Runs outside the lock, using the sample id read while the lock was held.
            mSoundPool.unload(sound.sampleId);
        }
        else {
            Log.w(TAG, "unloadEffect: Unable to unload a sound (was not loaded yet): " + path);
        }
    }

    /**
     * Stops this sound's previous stream first, so each sound id tracks at most one stream. A
     * loaded sound plays with gains scaled by the effect volume, e.g. leftGain 0.8 times
     * mLeftVolume 0.5 gives 0.4; an unloaded one stores the request, replacing any earlier pending
     * one.
     */
    public void playEffect(int soundId, float leftGain, float rightGain, int priority, int loopTime, float pitch) {
        SoundInfo sound = soundIdToSoundInfo.get(soundId);
        if (sound == null) {
            Log.e(TAG, "playEffect: Unknown sound id: " + soundId);
            return;
        }
        
        if(sound.playing) {
            mSoundPool.stop(sound.streamId);
            sound.playing = false;
        }
        
        if(sound.loaded) {
            sound.streamId = mSoundPool.play(sound.sampleId, leftGain * mLeftVolume, rightGain * mRightVolume, priority, loopTime, pitch);
            sound.playing = true;
        }
        else {
            sound.playOnLoad = new PlayEffectInfo(leftGain, rightGain, priority, loopTime, pitch);
        }
    }

    public void setEffectPitch(int soundId, float pitch) {
        SoundInfo sound = soundIdToSoundInfo.get(soundId);
        if (sound == null) {
            Log.e(TAG, "setEffectPitch: Unknown sound id: " + soundId);
            return;
        }
        
        // Clamps to between half and double SOUND_RATE, i.e. [0.5, 2.0]: 3.0 becomes 2.0 and 0.2
        // becomes 0.5.
        if (pitch < SOUND_RATE / 2.0f) {
            pitch = SOUND_RATE / 2.0f;
        }
        else if (pitch > SOUND_RATE * 2.0f) {
            pitch = SOUND_RATE * 2.0f;
        }
        
        // A playing stream changes rate at once; a pending request carries the clamped pitch into
        // its later play.
        if(sound.playing) {
            mSoundPool.setRate(sound.streamId, pitch);
        }
        else if (sound.playOnLoad != null) {
            sound.playOnLoad.pitch = pitch;
        }
    }

    public void pauseEffect(int soundId) {
        SoundInfo sound = soundIdToSoundInfo.get(soundId);
        if (sound == null) {
            Log.e(TAG, "pauseEffect: Unknown sound id: " + soundId);
            return;
        }

        // Pause keeps playing true, so a later playEffect stops this stream before starting a new
        // one; a pending request is dropped instead.
        if(sound.playing) {
            mSoundPool.pause(sound.streamId);
        }
        else if(sound.playOnLoad != null) {
            sound.playOnLoad = null;
        }
    }

    public void stopEffect(int soundId) {
        SoundInfo sound = soundIdToSoundInfo.get(soundId);
        if (sound == null) {
            Log.e(TAG, "stopEffect: Unknown sound id: " + soundId);
            return;
        }
        
        if(sound.playing) {
            mSoundPool.stop(sound.streamId);
            sound.playing = false;
        }
        else if (sound.playOnLoad != null) {
            sound.playOnLoad = null;
        }
    }

    public void setEffectLooping(int soundId, boolean loop) {
        SoundInfo sound = soundIdToSoundInfo.get(soundId);
        if (sound == null) {
            Log.e(TAG, "setEffectLooping: Unknown sound id: " + soundId);
            return;
        }
        
        if(sound.playing) {
            // -1 makes SoundPool loop indefinitely, and SOUND_LOOP_TIME (0) plays once.
            mSoundPool.setLoop(sound.streamId, loop ? -1 : SOUND_LOOP_TIME);
        }
        else if (sound.playOnLoad != null) {
            sound.playOnLoad.loopTime = loop ? -1 : SOUND_LOOP_TIME;
        }
    }

    public void setEffectGain(int soundId, float gain) {
        SoundInfo sound = soundIdToSoundInfo.get(soundId);
        if (sound == null) {
            Log.e(TAG, "setEffectGain: Unknown sound id: " + soundId);
            return;
        }
        
        if(sound.playing) {
            // One gain for both channels, scaled by the effect volume; a pending request keeps the
            // raw gain, which playEffect scales later.
            mSoundPool.setVolume(sound.streamId, gain * mLeftVolume, gain * mRightVolume);
        }
        else if (sound.playOnLoad != null) {
            sound.playOnLoad.leftGain = gain;
            sound.playOnLoad.rightGain = gain;
        }
    }
    

    public float getEffectsVolume() {
        // Reads the system music stream level as a fraction, e.g. 7 of a maximum 15 gives about
        // 0.47; this is independent of the value setEffectsVolume stores.
        AudioManager audioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        return (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * 
     * @param volume 0 to 1
     */
    public void setEffectsVolume(float volume) {
        // Affects only later plays and setEffectGain calls, not streams already playing.
        this.mRightVolume = this.mLeftVolume = volume;
    }
    
    public void pauseAllSounds() {
        try {
            // The NoSuchMethodError catch keeps a platform without autoPause from crashing; only a
            // stack trace is printed.
            this.mSoundPool.autoPause();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } 
    }
    
    
    public void resumeAllSounds() {
        try {
            this.mSoundPool.autoResume();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } 
    }

    @Override
    public synchronized void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        SoundInfo sound = sampleIdToSoundInfo.get(sampleId);

        if (sound == null) {
            Log.e(TAG, "onLoadComplete: Unknown sample id: " + sampleId);
            return;
        }

        if(status != 0) {
            Log.e(TAG, "onLoadComplete: Unable to load sound: " + sound.soundId);
            return;
        }

        sound.loaded = true;

        if (sound.playOnLoad != null) {
            playEffect(
                    sound.soundId,
                    sound.playOnLoad.leftGain,
                    sound.playOnLoad.rightGain,
                    sound.playOnLoad.priority,
                    sound.playOnLoad.loopTime,
                    sound.playOnLoad.pitch
                    );
        }
    }

}
