package com.velsavio.facebook;

public final class R {
    public static final class attr {
        public static final int auxiliary_view_position = 2130772231;
        public static final int circleCrop = 2130772145;
        public static final int confirm_logout = 2130772233;
        public static final int done_button_background = 2130772243;
        public static final int done_button_text = 2130772241;
        public static final int extra_fields = 2130772238;
        public static final int fetch_user_info = 2130772234;
        public static final int foreground_color = 2130772228;
        public static final int horizontal_alignment = 2130772232;
        public static final int imageAspectRatio = 2130772144;
        public static final int imageAspectRatioAdjust = 2130772143;
        public static final int is_cropped = 2130772249;
        public static final int login_text = 2130772235;
        public static final int logout_text = 2130772236;
        public static final int multi_select = 2130772227;
        public static final int object_id = 2130772229;
        public static final int preset_size = 2130772248;
        public static final int radius_in_meters = 2130772244;
        public static final int results_limit = 2130772245;
        public static final int search_text = 2130772246;
        public static final int show_pictures = 2130772237;
        public static final int show_search_box = 2130772247;
        public static final int show_title_bar = 2130772239;
        public static final int style = 2130772230;
        public static final int title_bar_background = 2130772242;
        public static final int title_text = 2130772240;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131296275;
        public static final int com_facebook_likeboxcountview_border_color = 2131296276;
        public static final int com_facebook_likeboxcountview_text_color = 2131296277;
        public static final int com_facebook_likebutton_text_color = 2131296278;
        public static final int com_facebook_likeview_text_color = 2131296279;
        public static final int com_facebook_loginview_text_color = 2131296280;
        public static final int com_facebook_picker_search_bar_background = 2131296281;
        public static final int com_facebook_picker_search_bar_text = 2131296282;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131296283;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 2131296284;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131296285;
    }

    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 2131099773;
        public static final int com_facebook_likeboxcountview_border_width = 2131099774;
        public static final int com_facebook_likeboxcountview_caret_height = 2131099775;
        public static final int com_facebook_likeboxcountview_caret_width = 2131099776;
        public static final int com_facebook_likeboxcountview_text_padding = 2131099777;
        public static final int com_facebook_likeboxcountview_text_size = 2131099778;
        public static final int com_facebook_likebutton_compound_drawable_padding = 2131099779;
        public static final int com_facebook_likebutton_padding_bottom = 2131099780;
        public static final int com_facebook_likebutton_padding_left = 2131099781;
        public static final int com_facebook_likebutton_padding_right = 2131099782;
        public static final int com_facebook_likebutton_padding_top = 2131099783;
        public static final int com_facebook_likebutton_text_size = 2131099784;
        public static final int com_facebook_likeview_edge_padding = 2131099785;
        public static final int com_facebook_likeview_internal_padding = 2131099786;
        public static final int com_facebook_likeview_text_size = 2131099787;
        public static final int com_facebook_loginview_compound_drawable_padding = 2131099788;
        public static final int com_facebook_loginview_padding_bottom = 2131099789;
        public static final int com_facebook_loginview_padding_left = 2131099790;
        public static final int com_facebook_loginview_padding_right = 2131099791;
        public static final int com_facebook_loginview_padding_top = 2131099792;
        public static final int com_facebook_loginview_text_size = 2131099793;
        public static final int com_facebook_picker_divider_width = 2131099649;
        public static final int com_facebook_picker_place_image_size = 2131099794;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131099795;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131099796;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131099797;
        public static final int com_facebook_tooltip_horizontal_padding = 2131099798;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131099799;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131099800;
    }

    public static final class drawable {
        public static final int close_webpage_big = 2130837597;
        public static final int close_webpage_small = 2130837598;
        public static final int com_facebook_button_blue = 2130837599;
        public static final int com_facebook_button_blue_focused = 2130837600;
        public static final int com_facebook_button_blue_normal = 2130837601;
        public static final int com_facebook_button_blue_pressed = 2130837602;
        public static final int com_facebook_button_check = 2130837603;
        public static final int com_facebook_button_check_off = 2130837604;
        public static final int com_facebook_button_check_on = 2130837605;
        public static final int com_facebook_button_grey_focused = 2130837606;
        public static final int com_facebook_button_grey_normal = 2130837607;
        public static final int com_facebook_button_grey_pressed = 2130837608;
        public static final int com_facebook_button_like = 2130837609;
        public static final int com_facebook_button_like_background = 2130837610;
        public static final int com_facebook_button_like_background_selected = 2130837611;
        public static final int com_facebook_button_like_icon = 2130837612;
        public static final int com_facebook_button_like_icon_selected = 2130837613;
        public static final int com_facebook_button_like_pressed = 2130837614;
        public static final int com_facebook_button_like_selected = 2130837615;
        public static final int com_facebook_close = 2130837616;
        public static final int com_facebook_inverse_icon = 2130837617;
        public static final int com_facebook_list_divider = 2130837618;
        public static final int com_facebook_list_section_header_background = 2130837619;
        public static final int com_facebook_loginbutton_silver = 2130837620;
        public static final int com_facebook_logo = 2130837621;
        public static final int com_facebook_picker_default_separator_color = 2130837778;
        public static final int com_facebook_picker_item_background = 2130837622;
        public static final int com_facebook_picker_list_focused = 2130837623;
        public static final int com_facebook_picker_list_longpressed = 2130837624;
        public static final int com_facebook_picker_list_pressed = 2130837625;
        public static final int com_facebook_picker_list_selector = 2130837626;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837627;
        public static final int com_facebook_picker_list_selector_disabled = 2130837628;
        public static final int com_facebook_picker_magnifier = 2130837629;
        public static final int com_facebook_picker_top_button = 2130837630;
        public static final int com_facebook_place_default_icon = 2130837631;
        public static final int com_facebook_profile_default_icon = 2130837632;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837633;
        public static final int com_facebook_profile_picture_blank_square = 2130837634;
        public static final int com_facebook_tooltip_black_background = 2130837635;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837636;
        public static final int com_facebook_tooltip_black_topnub = 2130837637;
        public static final int com_facebook_tooltip_black_xout = 2130837638;
        public static final int com_facebook_tooltip_blue_background = 2130837639;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837640;
        public static final int com_facebook_tooltip_blue_topnub = 2130837641;
        public static final int com_facebook_tooltip_blue_xout = 2130837642;
        public static final int com_facebook_top_background = 2130837643;
        public static final int com_facebook_top_button = 2130837644;
        public static final int com_facebook_usersettingsfragment_background_gradient = 2130837645;
        public static final int rounded_corner = 2130837769;
    }

    public static final class id {
        public static final int adjust_height = 2131361828;
        public static final int adjust_width = 2131361829;
        public static final int bottom = 2131361841;
        public static final int box_count = 2131361843;
        public static final int button = 2131361844;
        public static final int center = 2131361846;
        public static final int close_webpage_clickable = 2131361796;
        public static final int com_facebook_body_frame = 2131361920;
        public static final int com_facebook_button_xout = 2131361922;
        public static final int com_facebook_login_activity_progress_bar = 2131361904;
        public static final int com_facebook_picker_activity_circle = 2131361903;
        public static final int com_facebook_picker_checkbox = 2131361906;
        public static final int com_facebook_picker_checkbox_stub = 2131361910;
        public static final int com_facebook_picker_divider = 2131361914;
        public static final int com_facebook_picker_done_button = 2131361913;
        public static final int com_facebook_picker_image = 2131361907;
        public static final int com_facebook_picker_list_section_header = 2131361911;
        public static final int com_facebook_picker_list_view = 2131361902;
        public static final int com_facebook_picker_profile_pic_stub = 2131361908;
        public static final int com_facebook_picker_row_activity_circle = 2131361905;
        public static final int com_facebook_picker_search_text = 2131361919;
        public static final int com_facebook_picker_title = 2131361909;
        public static final int com_facebook_picker_title_bar = 2131361916;
        public static final int com_facebook_picker_title_bar_stub = 2131361915;
        public static final int com_facebook_picker_top_bar = 2131361912;
        public static final int com_facebook_search_bar_view = 2131361918;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131361924;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131361923;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131361921;
        public static final int com_facebook_usersettingsfragment_login_button = 2131361927;
        public static final int com_facebook_usersettingsfragment_logo_image = 2131361925;
        public static final int com_facebook_usersettingsfragment_profile_name = 2131361926;
        public static final int edit_text = 2131361995;
        public static final int inline = 2131361845;
        public static final int large = 2131361849;
        public static final int left = 2131361847;
        public static final int none = 2131361813;
        public static final int normal = 2131361809;
        public static final int picker_subtitle = 2131361917;
        public static final int progressBar1 = 2131361994;
        public static final int right = 2131361848;
        public static final int small = 2131361850;
        public static final int standard = 2131361836;
        public static final int text_ok_button = 2131361996;
        public static final int top = 2131361842;
        public static final int webview_with_webpage = 2131361807;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427331;
    }

    public static final class layout {
        public static final int com_facebook_friendpickerfragment = 2130903068;
        public static final int com_facebook_login_activity_layout = 2130903069;
        public static final int com_facebook_picker_activity_circle_row = 2130903070;
        public static final int com_facebook_picker_checkbox = 2130903071;
        public static final int com_facebook_picker_image = 2130903072;
        public static final int com_facebook_picker_list_row = 2130903073;
        public static final int com_facebook_picker_list_section_header = 2130903074;
        public static final int com_facebook_picker_search_box = 2130903075;
        public static final int com_facebook_picker_title_bar = 2130903076;
        public static final int com_facebook_picker_title_bar_stub = 2130903077;
        public static final int com_facebook_placepickerfragment = 2130903078;
        public static final int com_facebook_placepickerfragment_list_row = 2130903079;
        public static final int com_facebook_search_bar_layout = 2130903080;
        public static final int com_facebook_tooltip_bubble = 2130903081;
        public static final int com_facebook_usersettingsfragment = 2130903082;
        public static final int progress_view = 2130903103;
        public static final int text_bar = 2130903108;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131034204;
        public static final int auth_google_play_services_client_google_display_name = 2131034205;
        public static final int com_facebook_choose_friends = 2131034164;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131034165;
        public static final int com_facebook_image_download_unknown_error = 2131034166;
        public static final int com_facebook_internet_permission_error_message = 2131034167;
        public static final int com_facebook_internet_permission_error_title = 2131034168;
        public static final int com_facebook_like_button_liked = 2131034208;
        public static final int com_facebook_like_button_not_liked = 2131034209;
        public static final int com_facebook_loading = 2131034169;
        public static final int com_facebook_loginview_cancel_action = 2131034170;
        public static final int com_facebook_loginview_log_in_button = 2131034171;
        public static final int com_facebook_loginview_log_out_action = 2131034172;
        public static final int com_facebook_loginview_log_out_button = 2131034173;
        public static final int com_facebook_loginview_logged_in_as = 2131034174;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131034175;
        public static final int com_facebook_logo_content_description = 2131034176;
        public static final int com_facebook_nearby = 2131034177;
        public static final int com_facebook_picker_done_button_text = 2131034178;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131034179;
        public static final int com_facebook_placepicker_subtitle_format = 2131034180;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131034181;
        public static final int com_facebook_requesterror_password_changed = 2131034182;
        public static final int com_facebook_requesterror_permissions = 2131034183;
        public static final int com_facebook_requesterror_reconnect = 2131034184;
        public static final int com_facebook_requesterror_relogin = 2131034185;
        public static final int com_facebook_requesterror_web_login = 2131034186;
        public static final int com_facebook_tooltip_default = 2131034210;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131034187;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131034188;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131034189;
        public static final int common_google_play_services_unknown_issue = 2131034148;
    }

    public static final class style {
        public static final int com_facebook_loginview_default_style = 2131165542;
        public static final int com_facebook_loginview_silver_style = 2131165543;
        public static final int tooltip_bubble_text = 2131165544;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130772143, 2130772144, 2130772145};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] com_facebook_friend_picker_fragment = {2130772227};
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;

        public static final int[] com_facebook_like_view = {2130772228, 2130772229, 2130772230, 2130772231, 2130772232};
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;

        public static final int[] com_facebook_login_view = {2130772233, 2130772234, 2130772235, 2130772236};
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;

        public static final int[] com_facebook_picker_fragment = {2130772237, 2130772238, 2130772239, 2130772240,
                2130772241, 2130772242, 2130772243};
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;

        public static final int[] com_facebook_place_picker_fragment = {2130772244, 2130772245, 2130772246, 2130772247};
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;

        public static final int[] com_facebook_profile_picture_view = {2130772248, 2130772249};
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }
}
