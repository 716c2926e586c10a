package com.dralatec.traceback;

public final class Advertising {
    public enum AdType {
        BANNER(1), INTERSTITIAL(2), NATIVE(3), NATIVE_HTML(4), OFFER_WALL(5), REWARDED_VIDEO(6), VIDEO(7);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(1), AMAZON_ID(2), DOMAIN(3), APP_NAME(4);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
