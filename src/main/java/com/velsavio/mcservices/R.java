package com.velsavio.mcservices;

public final class R {

    public static final class attr {
        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
        public static final int buttonSize = 2130772191;
        public static final int circleCrop = 2130772145;
        public static final int colorScheme = 2130772192;
        public static final int imageAspectRatio = 2130772144;
        public static final int imageAspectRatioAdjust = 2130772143;
        public static final int scopeUris = 2130772193;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131296286;
        public static final int common_google_signin_btn_text_dark = 2131296368;
        public static final int common_google_signin_btn_text_dark_default = 2131296287;
        public static final int common_google_signin_btn_text_dark_disabled = 2131296288;
        public static final int common_google_signin_btn_text_dark_focused = 2131296289;
        public static final int common_google_signin_btn_text_dark_pressed = 2131296290;
        public static final int common_google_signin_btn_text_light = 2131296369;
        public static final int common_google_signin_btn_text_light_default = 2131296291;
        public static final int common_google_signin_btn_text_light_disabled = 2131296292;
        public static final int common_google_signin_btn_text_light_focused = 2131296293;
        public static final int common_google_signin_btn_text_light_pressed = 2131296294;
        public static final int common_plus_signin_btn_text_dark = 2131296370;
        public static final int common_plus_signin_btn_text_dark_default = 2131296295;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131296296;
        public static final int common_plus_signin_btn_text_dark_focused = 2131296297;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131296298;
        public static final int common_plus_signin_btn_text_light = 2131296371;
        public static final int common_plus_signin_btn_text_light_default = 2131296299;
        public static final int common_plus_signin_btn_text_light_disabled = 2131296300;
        public static final int common_plus_signin_btn_text_light_focused = 2131296301;
        public static final int common_plus_signin_btn_text_light_pressed = 2131296302;
    }

    public static final class dimen {
        public static final int nf_action_button_front_text_padding_bottom = 2131099679;
        public static final int nf_action_button_margin_sides = 2131099680;
        public static final int nf_action_button_margin_sides_portrait = 2131099681;
        public static final int nf_action_button_middle_section_width = 2131099682;
        public static final int nf_action_button_shadow_text_padding_bottom = 2131099683;
        public static final int nf_action_button_side_section_width = 2131099684;
        public static final int nf_action_button_text_size = 2131099685;
        public static final int nf_bg_border_bottom_component_height = 2131099686;
        public static final int nf_bg_border_component_size = 2131099687;
        public static final int nf_bg_border_margin_bottom = 2131099688;
        public static final int nf_bg_border_margin_left = 2131099689;
        public static final int nf_bg_border_margin_right = 2131099690;
        public static final int nf_bg_border_margin_top = 2131099691;
        public static final int nf_bg_component_size = 2131099692;
        public static final int nf_bg_margin_bottom = 2131099693;
        public static final int nf_bg_margin_left = 2131099694;
        public static final int nf_bg_margin_right = 2131099695;
        public static final int nf_bg_margin_top = 2131099696;
        public static final int nf_bg_side_component_size = 2131099697;
        public static final int nf_bottom_buttons_height = 2131099698;
        public static final int nf_bottom_buttons_margin_bottom = 2131099654;
        public static final int nf_bottom_side_buttons_width = 2131099699;
        public static final int nf_close_button_margin_right = 2131099700;
        public static final int nf_close_button_margin_top = 2131099701;
        public static final int nf_close_button_size = 2131099702;
        public static final int nf_content_margin = 2131099703;
        public static final int nf_height_adjustment = 2131099704;
        public static final int nf_news_image_height = 2131099705;
        public static final int nf_news_image_width = 2131099706;
    }

    public static final class drawable {
        public static final int close_webpage_big = 2130837597;
        public static final int close_webpage_small = 2130837598;
        public static final int common_full_open_on_phone = 2130837646;
        public static final int common_google_signin_btn_icon_dark = 2130837647;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837648;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837649;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837650;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837651;
        public static final int common_google_signin_btn_icon_light = 2130837652;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837653;
        public static final int common_google_signin_btn_icon_light_focused = 2130837654;
        public static final int common_google_signin_btn_icon_light_normal = 2130837655;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837656;
        public static final int common_google_signin_btn_text_dark = 2130837657;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837658;
        public static final int common_google_signin_btn_text_dark_focused = 2130837659;
        public static final int common_google_signin_btn_text_dark_normal = 2130837660;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837661;
        public static final int common_google_signin_btn_text_light = 2130837662;
        public static final int common_google_signin_btn_text_light_disabled = 2130837663;
        public static final int common_google_signin_btn_text_light_focused = 2130837664;
        public static final int common_google_signin_btn_text_light_normal = 2130837665;
        public static final int common_google_signin_btn_text_light_pressed = 2130837666;
        public static final int common_ic_googleplayservices = 2130837667;
        public static final int common_plus_signin_btn_icon_dark = 2130837668;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837669;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837670;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837671;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837672;
        public static final int common_plus_signin_btn_icon_light = 2130837673;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837674;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837675;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837676;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837677;
        public static final int common_plus_signin_btn_text_dark = 2130837678;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837679;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837680;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837681;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837682;
        public static final int common_plus_signin_btn_text_light = 2130837683;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837684;
        public static final int common_plus_signin_btn_text_light_focused = 2130837685;
        public static final int common_plus_signin_btn_text_light_normal = 2130837686;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837687;
        public static final int nf_action_l = 2130837730;
        public static final int nf_action_m = 2130837731;
        public static final int nf_action_r = 2130837732;
        public static final int nf_b = 2130837733;
        public static final int nf_bg_bl = 2130837734;
        public static final int nf_bg_bm = 2130837735;
        public static final int nf_bg_bm_ = 2130837736;
        public static final int nf_bg_br = 2130837737;
        public static final int nf_bg_ml = 2130837738;
        public static final int nf_bg_mm = 2130837739;
        public static final int nf_bg_mr = 2130837740;
        public static final int nf_bg_tl = 2130837741;
        public static final int nf_bg_tm = 2130837742;
        public static final int nf_bg_tr = 2130837743;
        public static final int nf_close = 2130837744;
        public static final int nf_in_bl = 2130837745;
        public static final int nf_in_bm = 2130837746;
        public static final int nf_in_br = 2130837747;
        public static final int nf_in_ml = 2130837748;
        public static final int nf_in_mr = 2130837749;
        public static final int nf_in_tl = 2130837750;
        public static final int nf_in_tm = 2130837751;
        public static final int nf_in_tr = 2130837752;
        public static final int nf_news = 2130837753;
        public static final int nf_next = 2130837754;
        public static final int nf_prev = 2130837755;
    }

    public static final class id {
        public static final int adjust_height = 2131361828;
        public static final int adjust_width = 2131361829;
        public static final int auto = 2131361838;
        public static final int close_webpage_clickable = 2131361796;
        public static final int dark = 2131361839;
        public static final int icon_only = 2131361835;
        public static final int light = 2131361840;
        public static final int newsfeed_action_button_text = 2131361967;
        public static final int newsfeed_action_button_text_shadow = 2131361966;
        public static final int newsfeed_bg_bl = 2131361944;
        public static final int newsfeed_bg_bm = 2131361945;
        public static final int newsfeed_bg_br = 2131361946;
        public static final int newsfeed_bg_layout = 2131361940;
        public static final int newsfeed_bg_ml = 2131361947;
        public static final int newsfeed_bg_mm = 2131361949;
        public static final int newsfeed_bg_mr = 2131361948;
        public static final int newsfeed_bg_tl = 2131361941;
        public static final int newsfeed_bg_tm = 2131361942;
        public static final int newsfeed_bg_tr = 2131361943;
        public static final int newsfeed_blocker_button = 2131361970;
        public static final int newsfeed_border_bot = 2131361956;
        public static final int newsfeed_border_botm = 2131361957;
        public static final int newsfeed_border_botr = 2131361953;
        public static final int newsfeed_border_ml = 2131361958;
        public static final int newsfeed_border_mr = 2131361959;
        public static final int newsfeed_border_top = 2131361952;
        public static final int newsfeed_border_topm = 2131361954;
        public static final int newsfeed_border_topr = 2131361955;
        public static final int newsfeed_button_close = 2131361969;
        public static final int newsfeed_button_get_it_now = 2131361962;
        public static final int newsfeed_button_get_it_now_img_l = 2131361963;
        public static final int newsfeed_button_get_it_now_img_m = 2131361964;
        public static final int newsfeed_button_get_it_now_img_r = 2131361965;
        public static final int newsfeed_button_next = 2131361968;
        public static final int newsfeed_button_prev = 2131361961;
        public static final int newsfeed_buttons_layout = 2131361960;
        public static final int newsfeed_imageview_content = 2131361951;
        public static final int newsfeed_news_img = 2131361950;
        public static final int none = 2131361813;
        public static final int popup = 2131361939;
        public static final int progressBar1 = 2131361994;
        public static final int standard = 2131361836;
        public static final int webview_with_webpage = 2131361807;
        public static final int wide = 2131361837;
    }

    public static final class layout {
        public static final int newsfeed0 = 2130903086;
        public static final int nf_back = 2130903087;
        public static final int progress_view = 2130903103;
    }

    public static final class string {
        public static final int accept = 2131034202;
        public static final int auth_google_play_services_client_facebook_display_name = 2131034204;
        public static final int auth_google_play_services_client_google_display_name = 2131034205;
        public static final int common_google_play_services_api_unavailable_text = 2131034131;
        public static final int common_google_play_services_enable_button = 2131034132;
        public static final int common_google_play_services_enable_text = 2131034133;
        public static final int common_google_play_services_enable_title = 2131034134;
        public static final int common_google_play_services_install_button = 2131034135;
        public static final int common_google_play_services_install_text_phone = 2131034136;
        public static final int common_google_play_services_install_text_tablet = 2131034137;
        public static final int common_google_play_services_install_title = 2131034138;
        public static final int common_google_play_services_invalid_account_text = 2131034139;
        public static final int common_google_play_services_invalid_account_title = 2131034140;
        public static final int common_google_play_services_network_error_text = 2131034141;
        public static final int common_google_play_services_network_error_title = 2131034142;
        public static final int common_google_play_services_notification_ticker = 2131034143;
        public static final int common_google_play_services_restricted_profile_text = 2131034144;
        public static final int common_google_play_services_restricted_profile_title = 2131034145;
        public static final int common_google_play_services_sign_in_failed_text = 2131034146;
        public static final int common_google_play_services_sign_in_failed_title = 2131034147;
        public static final int common_google_play_services_unknown_issue = 2131034148;
        public static final int common_google_play_services_unsupported_text = 2131034149;
        public static final int common_google_play_services_unsupported_title = 2131034150;
        public static final int common_google_play_services_update_button = 2131034151;
        public static final int common_google_play_services_update_text = 2131034152;
        public static final int common_google_play_services_update_title = 2131034153;
        public static final int common_google_play_services_updating_text = 2131034154;
        public static final int common_google_play_services_updating_title = 2131034155;
        public static final int common_google_play_services_wear_update_text = 2131034156;
        public static final int common_open_on_phone = 2131034157;
        public static final int common_signin_button_text = 2131034158;
        public static final int common_signin_button_text_long = 2131034159;
        public static final int create_calendar_message = 2131034211;
        public static final int create_calendar_title = 2131034212;
        public static final int decline = 2131034213;
        public static final int store_picture_message = 2131034221;
        public static final int store_picture_title = 2131034222;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131165461;
    }
}
