/*
 * Matches non-null String fields whose value starts with a decoded seven-character prefix. The
 * prefix is decoded again on every check call.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

final class StringFieldChecker implements IntegrationUtils.ObjectFieldChecker {
    /**
     * Only the bytes from index 4 onward are read by decodeString.
     */
    private static final byte[] prefixBytes = { 62, 16, -20, 96, 15, 18, 22, -23, 8, 19 };
    private FacebookInterstitialTracker owner;

    StringFieldChecker(FacebookInterstitialTracker owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(IntegrationUtils.ObjectField field) {
        if (field.getField().getType().equals(String.class) &&
                field.getValue() != null) {
            final String value = (String)field.getValue();
            // A field declared with any type other than exactly String is rejected before its
            // value is cast.
            return value.startsWith(decodeString());
        }

        return false;
    }

    // Decodes the obfuscated prefix stored in prefixBytes.
    private static String decodeString() {
        // Builds seven characters. The first is 102, and each next one adds prefixBytes[index]
        // minus 19, with index running from 4 to 9.
        byte[] data = StringFieldChecker.prefixBytes;
        byte[] result = new byte[7];
        int value = 102;
        int index = 3;
        int pos = 0;
        while (true) {
            result[pos] = (byte) value;
            index++;
            if (pos == 6) {
                return new String(result, 0).intern();
            }

            pos++;
            value = value + data[index] - 19;
        }
    }
}
