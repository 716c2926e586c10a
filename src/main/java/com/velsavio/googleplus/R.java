package com.velsavio.googleplus;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f0100df;
        public static final int circleCrop = 0x7f0100b1;
        public static final int colorScheme = 0x7f0100e0;
        public static final int imageAspectRatio = 0x7f0100b0;
        public static final int imageAspectRatioAdjust = 0x7f0100af;
        public static final int scopeUris = 0x7f0100e1;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f09001e;
        public static final int common_google_signin_btn_text_dark=0x7f090070;
        public static final int common_google_signin_btn_text_dark_default=0x7f09001f;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f090020;
        public static final int common_google_signin_btn_text_dark_focused=0x7f090021;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f090022;
        public static final int common_google_signin_btn_text_light=0x7f090071;
        public static final int common_google_signin_btn_text_light_default=0x7f090023;
        public static final int common_google_signin_btn_text_light_disabled=0x7f090024;
        public static final int common_google_signin_btn_text_light_focused=0x7f090025;
        public static final int common_google_signin_btn_text_light_pressed=0x7f090026;
        public static final int common_plus_signin_btn_text_dark=0x7f090072;
        public static final int common_plus_signin_btn_text_dark_default=0x7f090027;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f090028;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f090029;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f09002a;
        public static final int common_plus_signin_btn_text_light=0x7f090073;
        public static final int common_plus_signin_btn_text_light_default=0x7f09002b;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f09002c;
        public static final int common_plus_signin_btn_text_light_focused=0x7f09002d;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f09002e;
    }
    public static final class drawable {
        public static final int close_webpage_big=0x7f02005d;
        public static final int close_webpage_small=0x7f02005e;
        public static final int common_full_open_on_phone=0x7f02008e;
        public static final int common_google_signin_btn_icon_dark=0x7f02008f;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f020090;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020091;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020092;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f020093;
        public static final int common_google_signin_btn_icon_light=0x7f020094;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f020095;
        public static final int common_google_signin_btn_icon_light_focused=0x7f020096;
        public static final int common_google_signin_btn_icon_light_normal=0x7f020097;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f020098;
        public static final int common_google_signin_btn_text_dark=0x7f020099;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f02009a;
        public static final int common_google_signin_btn_text_dark_focused=0x7f02009b;
        public static final int common_google_signin_btn_text_dark_normal=0x7f02009c;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f02009d;
        public static final int common_google_signin_btn_text_light=0x7f02009e;
        public static final int common_google_signin_btn_text_light_disabled=0x7f02009f;
        public static final int common_google_signin_btn_text_light_focused=0x7f0200a0;
        public static final int common_google_signin_btn_text_light_normal=0x7f0200a1;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0200a2;
        public static final int common_ic_googleplayservices=0x7f0200a3;
        public static final int common_plus_signin_btn_icon_dark=0x7f0200a4;
        public static final int common_plus_signin_btn_icon_dark_disabled=0x7f0200a5;
        public static final int common_plus_signin_btn_icon_dark_focused=0x7f0200a6;
        public static final int common_plus_signin_btn_icon_dark_normal=0x7f0200a7;
        public static final int common_plus_signin_btn_icon_dark_pressed=0x7f0200a8;
        public static final int common_plus_signin_btn_icon_light=0x7f0200a9;
        public static final int common_plus_signin_btn_icon_light_disabled=0x7f0200aa;
        public static final int common_plus_signin_btn_icon_light_focused=0x7f0200ab;
        public static final int common_plus_signin_btn_icon_light_normal=0x7f0200ac;
        public static final int common_plus_signin_btn_icon_light_pressed=0x7f0200ad;
        public static final int common_plus_signin_btn_text_dark=0x7f0200ae;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f0200af;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f0200b0;
        public static final int common_plus_signin_btn_text_dark_normal=0x7f0200b1;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f0200b2;
        public static final int common_plus_signin_btn_text_light=0x7f0200b3;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f0200b4;
        public static final int common_plus_signin_btn_text_light_focused=0x7f0200b5;
        public static final int common_plus_signin_btn_text_light_normal=0x7f0200b6;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f0200b7;
        public static final int ic_plusone_medium_off_client=0x7f0200bf;
        public static final int ic_plusone_small_off_client=0x7f0200c0;
        public static final int ic_plusone_standard_off_client=0x7f0200c1;
        public static final int ic_plusone_tall_off_client=0x7f0200c2;
    }
    public static final class id {
        public static final int adjust_height=0x7f0a0024;
        public static final int adjust_width=0x7f0a0025;
        public static final int auto=0x7f0a002e;
        public static final int dark=0x7f0a002f;
        public static final int icon_only=0x7f0a002b;
        public static final int light=0x7f0a0030;
        public static final int none=0x7f0a0015;
        public static final int progressBar1=0x7f0a00ca;
        public static final int standard=0x7f0a002c;
        public static final int wide=0x7f0a002d;
        public static final int close_webpage_clickable = 0x7f0a0004;
        public static final int webview_with_webpage = 0x7f0a000f;
    }
    public static final class integer {
        /**  Define the google play services version currently supported by the client library.
         */
        public static final int google_play_services_version=0x7f0b0003;
    }
    public static final class layout {
        public static final int progress_view=0x7f03003f;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name=0x7f05005c;
        public static final int auth_google_play_services_client_google_display_name=0x7f05005d;
        public static final int common_google_play_services_api_unavailable_text=0x7f050013;
        public static final int common_google_play_services_enable_button=0x7f050014;
        public static final int common_google_play_services_enable_text=0x7f050015;
        public static final int common_google_play_services_enable_title=0x7f050016;
        public static final int common_google_play_services_install_button=0x7f050017;
        public static final int common_google_play_services_install_text_phone=0x7f050018;
        public static final int common_google_play_services_install_text_tablet=0x7f050019;
        public static final int common_google_play_services_install_title=0x7f05001a;
        public static final int common_google_play_services_invalid_account_text=0x7f05001b;
        public static final int common_google_play_services_invalid_account_title=0x7f05001c;
        public static final int common_google_play_services_network_error_text=0x7f05001d;
        public static final int common_google_play_services_network_error_title=0x7f05001e;
        public static final int common_google_play_services_notification_ticker=0x7f05001f;
        public static final int common_google_play_services_restricted_profile_text=0x7f050020;
        public static final int common_google_play_services_restricted_profile_title=0x7f050021;
        public static final int common_google_play_services_sign_in_failed_text=0x7f050022;
        public static final int common_google_play_services_sign_in_failed_title=0x7f050023;
        public static final int common_google_play_services_unknown_issue=0x7f050024;
        public static final int common_google_play_services_unsupported_text=0x7f050025;
        public static final int common_google_play_services_unsupported_title=0x7f050026;
        public static final int common_google_play_services_update_button=0x7f050027;
        public static final int common_google_play_services_update_text=0x7f050028;
        public static final int common_google_play_services_update_title=0x7f050029;
        public static final int common_google_play_services_updating_text=0x7f05002a;
        public static final int common_google_play_services_updating_title=0x7f05002b;
        public static final int common_google_play_services_wear_update_text=0x7f05002c;
        public static final int common_open_on_phone=0x7f05002d;
        public static final int common_signin_button_text=0x7f05002e;
        public static final int common_signin_button_text_long=0x7f05002f;
        public static final int close = 0x7f05005f;
        public static final int play_services_error = 0x7f05006c;
    }
    public static final class styleable {
        public static final int[] LoadingImageView={
            0x7f0100af, 0x7f0100b0,
            0x7f0100b1
        };
        public static final int LoadingImageView_circleCrop=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int[] SignInButton={
            0x7f0100df, 0x7f0100e0,
            0x7f0100e1
        };
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
    }
}
