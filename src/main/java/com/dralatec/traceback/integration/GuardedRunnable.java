package com.dralatec.traceback.integration;

import com.dralatec.traceback.LogUtils;

import java.io.UnsupportedEncodingException;

public abstract class GuardedRunnable implements Runnable
{
    private static long cipherKey = -2352423169110776023L;

    @Override
    public final void run()
    {
        try {
            safeRun();
        } catch(Throwable e) {
            
            ErrorLogger.logErrorAt(decode("").intern(),
                    decode("").intern() + getClass().getName(),
                    decode("").intern() + getClass().getName() + decode("").intern(), e);
            LogUtils.ExtLogError(decode("").intern() + getClass().getName());
            LogUtils.LogError(decode("").intern(), decode("").intern(), e);
        }
    }
    
    /**
     * Decodes a string; the first four decrypted chars act as a key prefix.
     */
    private static String decode(String s) {
        char[] encoded = s.toCharArray();
        char[] chars = CharCipher.decrypt(cipherKey, encoded);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (int) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(chars, 4, chars.length - 4);
    }
    
    public abstract void safeRun() throws UnsupportedEncodingException;
}
