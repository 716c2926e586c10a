/*
 * Runs a subclass's safeRun body inside run and turns any Throwable it throws into log reports, so
 * the thread or Handler that calls run never sees the failure. A private string decoder shares the
 * static key with this class.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.integration.BitShuffler;
import com.dralatec.traceback.integration.ErrorLogger;

import java.io.UnsupportedEncodingException;

public abstract class SafeRunnable implements Runnable
{
    private static long cipherKey = -2352423169110776023L;

    /**
     * Final so subclasses cannot bypass the catch; Errors as well as exceptions are caught, then
     * reported once to ErrorLogger and twice through LogUtils.
     */
    @Override
    public final void run()
    {
        try {
            safeRun();
        } catch(Throwable e) {
            
            ErrorLogger.logErrorAt("SafeRunnable",
                    "Uncaught exception in " + getClass().getName(),
                    "runnable " + getClass().getName() + " safeRun", e);
            LogUtils.ExtLogError("Uncaught exception in " + getClass().getName());
            LogUtils.LogError("SafeRunnable", "safeRun failed", e);
        }
    }
    
    /**
     * Decodes a string; the first four decrypted chars act as a key prefix.
     */
    private static String decode(String s) {
        char[] encoded = s.toCharArray();
        char[] chars = BitShuffler.shuffle(cipherKey, encoded);
        // Indexes 0 to 3 are never rewritten by this loop, so they act as a fixed prefix mixed
        // into every later char along with (i - 4) times the key, cut to 16 bits; an input shorter
        // than four chars makes the String constructor below throw.
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (int) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(chars, 4, chars.length - 4);
    }
    
    public abstract void safeRun() throws UnsupportedEncodingException;
}
