/*
 * Accepts an object field only if its declared type is JSONObject or a subtype and its current
 * value is a non-null JSONObject containing the key produced by decode; every other field yields
 * false.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.IntegrationUtils;

import org.json.JSONObject;

    final class InfoFieldChecker implements IntegrationUtils.ObjectFieldChecker {

        private static final byte[] ENCODED = {8, -12, -23, 86, 5, -8, 9};

        private TracebackIntegrationBase base;

        InfoFieldChecker(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final boolean check(IntegrationUtils.ObjectField objectField) {
            if (JSONObject.class.isAssignableFrom(objectField.getField().getType())) {
                if (objectField.getValue() != null) {
                    // decode(-1) sets index to 3 and increments it before each read, so it adds
                    // ENCODED[4], [5] and [6] in turn to the running value; entries 0 to 3 are not
                    // read for this offset.
                    if (((JSONObject)objectField.getValue()).has(decode((byte) -1).intern())) {
                        return true;
                    }
                }
            }
            return false;
        }

        // Rebuilds a four-byte string from ENCODED, starting after the given offset.
        private static String decode(byte offset) {
            byte[] source = ENCODED;
            int value = 105;
            byte[] result = new byte[4];
            int index = offset + 4;
            int position = 0;
            while (true) {
                result[position] = (byte) value;
                if (++position == 4) {
                    break;
                }
                index++;
                value += source[index];
            }
            // The hibyte constructor turns each byte into a char whose high byte is 0, so no
            // charset is involved.
            return new String(result, 0);
        }


    }
