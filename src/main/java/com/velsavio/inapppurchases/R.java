package com.velsavio.inapppurchases;

public final class R {
    public static final class string {
        public static final int app_name=0x7f05005b;
        public static final int hello_world=0x7f050068;
        public static final int title_activity_test_in_app_purchase=0x7f05006f;
    }
    public static final class layout {
        public static final int activity_test_in_app_purchase=0x7f03001b;
        public static final int progress_view=0x7f03003f;
    }
    public static final class drawable {
        public static final int close_webpage_big = 0x7f02005d;
        public static final int close_webpage_small = 0x7f02005e;
    }
    public static final class id {
        public static final int close_webpage_clickable = 0x7f0a0004;
        public static final int mainTextView=0x7f0a006d;
        public static final int progressBar1=0x7f0a00ca;
        public static final int webview_with_webpage = 0x7f0a000f;
    }
}
