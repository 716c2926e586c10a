/*
 * Measures a sound's length in milliseconds by opening it through FileManager, preparing a
 * throwaway MediaPlayer synchronously and reading its duration. Any exception, or a reported
 * duration of 0 or less, yields -1.
 */
package com.velsavio.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.velsavio.filesystem.FileManager;

public class AudioHelper
{
    private static final String TAG = AudioHelper.class.getSimpleName();

    public static int getSoundDuration(int storageType, String relativePath)
    {
        int result = -1;
        MediaPlayer mediaPlayer = null;
        try (AssetFileDescriptor afd = FileManager.getAssetFileDescriptor(storageType, relativePath)) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            result = mediaPlayer.getDuration();
            if (result <= 0) {
                result = -1;
            }
        }
        catch(Exception e) {
            // ignored
        }
        finally {
            // Runs after success or failure; mediaPlayer is still null if opening the descriptor
            // threw, which safeRelease accepts.
            safeRelease(mediaPlayer);
        }
        return result;
    }

    /**
     * Swallows release errors so cleanup inside the finally block cannot replace the computed
     * result.
     */
    private static void safeRelease(MediaPlayer mediaPlayer){
        if (null != mediaPlayer){
            try{
                mediaPlayer.release();
            }catch (Exception e){
                //ignored
            }
        }
    }
}
