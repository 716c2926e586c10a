/*
 * Checks whether four MoPub ad classes can be loaded: interstitial, rewarded video, banner and
 * native. It logs a debug line for each check. The create() factory picks one of two nested
 * resolvers based on IntegrationUtils.isProde(). One resolver returns class literals compiled
 * against MoPub. The other looks each class up by name at run time. Each is...Present method calls
 * the matching abstract accessor and treats any Throwable as absence. Log tags, messages and class
 * names are rebuilt at run time from byte tables by small decoder loops instead of being stored as
 * literals.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.mobileads.HtmlBannerWebView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.NativeAd;
import com.dralatec.traceback.IntegrationUtils;
import com.dralatec.traceback.LogUtils;

abstract class AdClassResolver {

    /**
     * Byte table that decodeMessage reads as running deltas. Single entries are also read as key
     * and offset arguments at the call sites. Editing any entry therefore changes both the decoded
     * text and the parameters of other decodes.
     */
    private static final byte[] encodedMessages = {50, 90, 43, -16, 37, -28, 40, -16, -63, 44, 40, 9, -12, 16, 4, 4, -8, 14, -8, -5,
            14, -73, 71, 4, 18, -12, 1, 20, -12, 2, -51, -1, 3, 1, 2, -8, -30, 48, 37, -28, 40, -16, -22, 40, 9, -12, 5,
            14, -14, 22, -8, 9, 2, -30, 23, 16, -10, 9, 1, 16, 37, -28, 40, -16, -63, 49, 22, 22, -8, 16, -14, -66, 71,
            4, 18, -12, 1, 20, -12, 2, -51, 37, -28, 40, -16, -63, 37, 34, 16, 3, -6, 16, -79, 81, 4, 8, -81, 68, 24,
            -18, 11, 6, -8, 4, 13, -4, -52, 37, -28, 40, -16, -63, 49, 22, 22, -8, 16, -14, -66, 81, 4, 8, -81, 68, 24,
            -18, 11, 6, -8, 4, 13, -4, -52, 37, -28, 40, -16, -63, 37, 34, 16, 3, -6, 16, -79, 71, 4, 18, -12, 1, 20,
            -12, 2, -51, 37, -28, 40, -16, -63, 53, 22, 21, -19, 20, -11, 4, 2, -65, 57, 22, -2, 4, 13, -76, 81, 4, 8,
            -81, 68, 24, -18, 11, 6, -8, 4, 13, -4, -52, 37, -28, 40, -16, -63, 44, 40, 9, -12, 16, 4, 4, -8, 14, -8,
            -5, 14, -73, 81, 4, 8, -81, 68, 24, -18, 11, 6, -8, 4, 13, -4, -52, 37, -28, 40, -16, -63, 53, 22, 21, -19,
            20, -11, 4, 2, -65, 57, 22, -2, 4, 13, -76, 71, 4, 18, -12, 1, 20, -12, 2, -51};

    /**
     * The direct resolver links the classes statically, so a missing MoPub class shows up as a
     * linkage error when an accessor runs, not as ClassNotFoundException. The Throwable catch in
     * each is...Present method covers both cases.
     */
    static AdClassResolver create() {
        return IntegrationUtils.isProde()
                ? new DirectAdClassResolver()
                : new ReflectiveAdClassResolver();
    }

    /**
     * Callers only test whether these accessors return or throw. The returned Class itself is
     * discarded.
     */
    abstract Class interstitialClass() throws ClassNotFoundException;

    abstract Class rewardedVideoClass() throws ClassNotFoundException;

    abstract Class bannerClass() throws ClassNotFoundException;

    abstract Class nativeAdClass() throws ClassNotFoundException;

    /**
     * Returns true when interstitialClass() completes and false on any Throwable. Both branches
     * log under the same tag, built with the same arguments, but with a different message.
     */
    final boolean isInterstitialPresent() {
        boolean present;
        try {
            interstitialClass();
            // The tag's posOffset is the key ORed with 0xb8, so the tag depends on the table entry
            // used as the key as well as on the delta bytes.
            byte tagKey = (byte) encodedMessages[46];
            LogUtils.LogDebug(decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]),
                    decodeMessage((byte) (encodedMessages[95] - 1), (short) 216, (byte) (encodedMessages[26] - 1)));
            present = true;
        } catch (Throwable ex) {
            byte tagKey = (byte) encodedMessages[46];
            LogUtils.LogDebug(decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]),
                    decodeMessage((byte) encodedMessages[29], (short) 32, (byte) (encodedMessages[26] - 1)));
            present = false;
        }
        return present;
    }

    final boolean isRewardedVideoPresent() {
        boolean present;
        try {
            rewardedVideoClass();
            byte tagKey = (byte) encodedMessages[46];
            String tag = decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]);
            byte messageKey = (byte) encodedMessages[46];
            // One derived number serves as both posOffset and valueOffset. Inside decodeMessage it
            // sets the start index (220 minus it) and the first byte (six times it plus 77).
            short messageOffset = (short) (messageKey - 5);
            LogUtils.LogDebug(tag, decodeMessage(messageKey, messageOffset, (byte) messageOffset));
            present = true;
        } catch (Throwable ex) {
            byte tagKey = (byte) encodedMessages[46];
            LogUtils.LogDebug(decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]),
                    decodeMessage((byte) (encodedMessages[26] - 1), (short) -encodedMessages[71], (byte) (encodedMessages[26] - 1)));
            present = false;
        }
        return present;
    }

    /**
     * Same pattern as isInterstitialPresent, applied to bannerClass().
     */
    final boolean isBannerPresent() {
        boolean present;
        try {
            bannerClass();
            byte tagKey = (byte) encodedMessages[46];
            LogUtils.LogDebug(decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]),
                    decodeMessage((byte) encodedMessages[104], (short) 87, (byte) (encodedMessages[26] - 1)));
            present = true;
        } catch (Throwable ex) {
            byte tagKey = (byte) encodedMessages[46];
            String tag = decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]);
            // Here the message's posOffset is the key ORed with 0x83 rather than a literal.
            byte messageKey = (byte) encodedMessages[95];
            LogUtils.LogDebug(tag, decodeMessage(messageKey, (short) (messageKey | 0x83), (byte) (encodedMessages[26] - 1)));
            present = false;
        }
        return present;
    }

    /**
     * Same pattern again, applied to nativeAdClass(). The success message uses the same key entry
     * as the banner check but a different posOffset.
     */
    final boolean isNativePresent() {
        boolean present;
        try {
            nativeAdClass();
            byte tagKey = (byte) encodedMessages[46];
            LogUtils.LogDebug(decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]),
                    decodeMessage((byte) encodedMessages[104], (short) 160, (byte) (encodedMessages[26] - 1)));
            present = true;
        } catch (Throwable ex) {
            byte tagKey = (byte) encodedMessages[46];
            LogUtils.LogDebug(decodeMessage(tagKey, (short) (tagKey | 0xb8), (byte) encodedMessages[26]),
                    decodeMessage((byte) encodedMessages[95], (short) 113, (byte) (encodedMessages[26] - 1)));
            present = false;
        }
        return present;
    }

    // Decodes an obfuscated string stored in encodedMessages.
    private static String decodeMessage(int lengthOffset, short posOffset, short valueOffset) {
        byte[] data = encodedMessages;
        // The result has 35 - lengthOffset bytes. At 35 the array is empty and the first store
        // throws ArrayIndexOutOfBoundsException. Above 35, construction throws
        // NegativeArraySizeException.
        byte[] chars = new byte[35 - lengthOffset];
        int last = chars.length - 1;
        // Reading starts at index 220 - posOffset and moves forward one entry per extra character.
        // The table must hold chars.length - 1 entries from that point.
        int pos = 220 - posOffset;
        // Each byte is a running sum rather than a stored character. The first is valueOffset * 6
        // + 77, and each later one adds the next table entry minus 3. For example, valueOffset 0
        // gives 77, and an entry of 5 then gives 79.
        int value = valueOffset * 6 + 77;
        int index = 0;
        while (true) {
            chars[index] = (byte) value;
            if (index == last) {
                // The String(byte[], int) constructor sets each char's high byte to 0, so every
                // byte maps to a char from 0 to 255. intern() makes repeated decodes of the same
                // tag share one instance.
                return new String(chars, 0).intern();
            }
            byte char1 = data[pos];
            index++;
            value = value + char1 - 3;
            pos++;
        }
    }


    /**
     * Never throws ClassNotFoundException, even though the base declares it.
     */
    private static final class DirectAdClassResolver extends AdClassResolver {

        @Override
        protected final Class interstitialClass() {
            return MoPubInterstitial.class;
        }

        @Override
        protected final Class rewardedVideoClass() {
            return MoPubRewardedVideos.class;
        }

        @Override
        protected final Class bannerClass() {
            return HtmlBannerWebView.class;
        }

        @Override
        protected final Class nativeAdClass() {
            return NativeAd.class;
        }
    }

    /**
     * Class.forName(String) uses the caller's class loader and initializes the class when it is
     * found. When MoPub is absent it throws ClassNotFoundException.
     */
    private static final class ReflectiveAdClassResolver extends AdClassResolver {

        @Override
        protected final Class interstitialClass() throws ClassNotFoundException {
            return Class.forName(decodeString((byte) -encodedNames[24], (byte) encodedNames[19], (byte) encodedNames[5]).intern());
        }

        @Override
        protected final Class rewardedVideoClass() throws ClassNotFoundException {
            byte key = (byte) encodedNames[5];
            // posOffset 101 makes decodeString start reading at index 105 - 101 = 4. The same
            // table entry supplies both the length and value offsets.
            return Class.forName(decodeString((short) 101, key, (byte) key).intern());
        }

        @Override
        protected final Class bannerClass() throws ClassNotFoundException {
            return Class.forName(decodeString((byte) encodedNames[5], (byte) encodedNames[19], (byte) encodedNames[5]).intern());
        }

        @Override
        protected final Class nativeAdClass() throws ClassNotFoundException {
            // posOffset 63 starts the read at index 42.
            return Class.forName(decodeString((short) 63, (byte) encodedNames[15], (byte) encodedNames[5]).intern());
        }

        /**
         * Class-name table used by decodeString. Its own entries at several indexes are also
         * passed as decode arguments.
         */
        private static final byte[] encodedNames = {35, 122, 109, 26, -14, 0, 61, -65, -4, -3, -7, 17, 50, -65, -4, 11, -9, -5, 5,
                2, -5, -17, 67, -33, -36, 29, -39, 17, 14, -21, -20, 20, -19, 12, -3, -1, 12, -21, 3, -3, -12, -6, -14,
                0, 61, -65, -4, -3, -7, 17, 50, -66, 11, -21, 9, -15, 15, 2, -5, -17, 67, -34, -21, -21, 9, -15, 15, 34,
                -37, -14, 0, 61, -65, -4, -3, -7, 17, 50, -65, -4, 11, -9, -5, 5, 2, -5, -17, 67, -33, -36, 29, -39, 17,
                23, -39, -8, 13, -15, -3, -3, 9, -13, 9, 6, -13, -14, 0, 61, -65, -4, -3, -7, 17, 50, -65, -4, 11, -9,
                -5, 5, 2, -5, -17, 67, -28, -46, 5, -1, 40, -33, -15, -2, 7, -15, 25, -16, 1, 10, -21, 2, -20};

        // Decodes an obfuscated class name stored in encodedNames.
        private static String decodeString(short posOffset, int lengthOffset, short valueOffset) {
            byte[] data = encodedNames;
            // The name has 39 - lengthOffset bytes. Starting at index 105 - posOffset, each
            // following byte is the previous value minus the next entry minus 2.
            byte[] chars = new byte[39 - lengthOffset];
            int last = chars.length - 1;
            int pos = 105 - posOffset;
            int value = 99 - valueOffset * 3;
            int index = 0;
            while (true) {
                chars[index] = (byte) value;
                if (index == last) {
                    // Unlike decodeMessage, this does not intern; the callers intern the result.
                    return new String(chars, 0);
                }
                index++;
                byte char1 = data[pos];
                pos++;
                value = (value - char1) - 2;
            }
        }
    }
}
