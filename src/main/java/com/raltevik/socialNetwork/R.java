package com.raltevik.socialNetwork;

public final class R
{
	public static final class attr
	{
		public static final int confirm_logout = 2130771980;
		public static final int done_button_background = 2130771974;
		public static final int done_button_text = 2130771972;
		public static final int extra_fields = 2130771969;
		public static final int fetch_user_info = 2130771981;
		public static final int is_cropped = 2130771985;
		public static final int login_text = 2130771982;
		public static final int logout_text = 2130771983;
		public static final int multi_select = 2130771975;
		public static final int preset_size = 2130771984;
		public static final int radius_in_meters = 2130771976;
		public static final int results_limit = 2130771977;
		public static final int search_text = 2130771978;
		public static final int show_pictures = 2130771968;
		public static final int show_search_box = 2130771979;
		public static final int show_title_bar = 2130771970;
		public static final int title_bar_background = 2130771973;
		public static final int title_text = 2130771971;
	}
	
	public static final class color
	{
		public static final int com_facebook_blue = 2131230722;
		public static final int com_facebook_loginview_text_color = 2131230726;
		public static final int com_facebook_picker_search_bar_background = 2131230720;
		public static final int com_facebook_picker_search_bar_text = 2131230721;
		public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131230724;
		public static final int com_facebook_usersettingsfragment_connected_text_color = 2131230723;
		public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131230725;
	}
	
	public static final class dimen
	{
		public static final int com_facebook_loginview_compound_drawable_padding = 2131165192;
		public static final int com_facebook_loginview_padding_bottom = 2131165191;
		public static final int com_facebook_loginview_padding_left = 2131165188;
		public static final int com_facebook_loginview_padding_right = 2131165189;
		public static final int com_facebook_loginview_padding_top = 2131165190;
		public static final int com_facebook_loginview_text_size = 2131165193;
		public static final int com_facebook_picker_divider_width = 2131165185;
		public static final int com_facebook_picker_place_image_size = 2131165184;
		public static final int com_facebook_profilepictureview_preset_size_large = 2131165196;
		public static final int com_facebook_profilepictureview_preset_size_normal = 2131165195;
		public static final int com_facebook_profilepictureview_preset_size_small = 2131165194;
		public static final int com_facebook_tooltip_horizontal_padding = 2131165197;
		public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131165187;
		public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131165186;
	}
	
	public static final class drawable
	{
		public static final int com_facebook_button_blue = 2130837507;
		public static final int com_facebook_button_blue_focused = 2130837508;
		public static final int com_facebook_button_blue_normal = 2130837509;
		public static final int com_facebook_button_blue_pressed = 2130837510;
		public static final int com_facebook_button_check = 2130837511;
		public static final int com_facebook_button_check_off = 2130837512;
		public static final int com_facebook_button_check_on = 2130837513;
		public static final int com_facebook_button_grey_focused = 2130837514;
		public static final int com_facebook_button_grey_normal = 2130837515;
		public static final int com_facebook_button_grey_pressed = 2130837516;
		public static final int com_facebook_close = 2130837517;
		public static final int com_facebook_inverse_icon = 2130837518;
		public static final int com_facebook_list_divider = 2130837519;
		public static final int com_facebook_list_section_header_background = 2130837520;
		public static final int com_facebook_loginbutton_silver = 2130837521;
		public static final int com_facebook_logo = 2130837522;
		public static final int com_facebook_picker_default_separator_color = 2130837590;
		public static final int com_facebook_picker_item_background = 2130837523;
		public static final int com_facebook_picker_list_focused = 2130837524;
		public static final int com_facebook_picker_list_longpressed = 2130837525;
		public static final int com_facebook_picker_list_pressed = 2130837526;
		public static final int com_facebook_picker_list_selector = 2130837527;
		public static final int com_facebook_picker_list_selector_background_transition = 2130837528;
		public static final int com_facebook_picker_list_selector_disabled = 2130837529;
		public static final int com_facebook_picker_magnifier = 2130837530;
		public static final int com_facebook_picker_top_button = 2130837531;
		public static final int com_facebook_place_default_icon = 2130837532;
		public static final int com_facebook_profile_default_icon = 2130837533;
		public static final int com_facebook_profile_picture_blank_portrait = 2130837534;
		public static final int com_facebook_profile_picture_blank_square = 2130837535;
		public static final int com_facebook_tooltip_black_background = 2130837536;
		public static final int com_facebook_tooltip_black_bottomnub = 2130837537;
		public static final int com_facebook_tooltip_black_topnub = 2130837538;
		public static final int com_facebook_tooltip_black_xout = 2130837539;
		public static final int com_facebook_tooltip_blue_background = 2130837540;
		public static final int com_facebook_tooltip_blue_bottomnub = 2130837541;
		public static final int com_facebook_tooltip_blue_topnub = 2130837542;
		public static final int com_facebook_tooltip_blue_xout = 2130837543;
		public static final int com_facebook_top_background = 2130837544;
		public static final int com_facebook_top_button = 2130837545;
		public static final int com_facebook_usersettingsfragment_background_gradient = 2130837546;
		public static final int notify_panel_notification_icon_bg = 2130837579;
	}
	
	public static final class id {
		public static final int appIcon = 2131427395;
		public static final int approveCellular = 2131427388;
		public static final int buttonRow = 2131427391;
		public static final int cancelButton = 2131427387;
		public static final int com_facebook_body_frame = 2131427368;
		public static final int com_facebook_button_xout = 2131427370;
		public static final int com_facebook_login_activity_progress_bar = 2131427352;
		public static final int com_facebook_picker_activity_circle = 2131427351;
		public static final int com_facebook_picker_checkbox = 2131427354;
		public static final int com_facebook_picker_checkbox_stub = 2131427358;
		public static final int com_facebook_picker_divider = 2131427362;
		public static final int com_facebook_picker_done_button = 2131427361;
		public static final int com_facebook_picker_image = 2131427355;
		public static final int com_facebook_picker_list_section_header = 2131427359;
		public static final int com_facebook_picker_list_view = 2131427350;
		public static final int com_facebook_picker_profile_pic_stub = 2131427356;
		public static final int com_facebook_picker_row_activity_circle = 2131427353;
		public static final int com_facebook_picker_search_text = 2131427367;
		public static final int com_facebook_picker_title = 2131427357;
		public static final int com_facebook_picker_title_bar = 2131427364;
		public static final int com_facebook_picker_title_bar_stub = 2131427363;
		public static final int com_facebook_picker_top_bar = 2131427360;
		public static final int com_facebook_search_bar_view = 2131427366;
		public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131427372;
		public static final int com_facebook_tooltip_bubble_view_text_body = 2131427371;
		public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131427369;
		public static final int com_facebook_usersettingsfragment_login_button = 2131427375;
		public static final int com_facebook_usersettingsfragment_logo_image = 2131427373;
		public static final int com_facebook_usersettingsfragment_profile_name = 2131427374;
		public static final int description = 2131427401;
		public static final int downloaderDashboard = 2131427380;
		
		public static final int large = 2131427328;
		public static final int normal = 2131427329;
		public static final int small = 2131427330;
		public static final int notificationLayout = 2131427394;
		public static final int pauseButton = 2131427386;
		public static final int picker_subtitle = 2131427365;
		public static final int progressAsFraction = 2131427381;
		public static final int progressAsPercentage = 2131427382;
		public static final int progressAverageSpeed = 2131427384;
		public static final int progressBar = 2131427383;
		public static final int progressTimeRemaining = 2131427385;
		public static final int progress_bar = 2131427400;
		public static final int progress_bar_frame = 2131427399;
		public static final int progress_text = 2131427396;
		public static final int resumeOverCellular = 2131427392;
		public static final int statusText = 2131427379;
		public static final int textPausedParagraph1 = 2131427389;
		public static final int textPausedParagraph2 = 2131427390;
		public static final int time_remaining = 2131427398;
		public static final int title = 2131427397;
		public static final int wifiSettingsButton = 2131427393;
	}
	
	public static final class layout {
		public static final int com_facebook_friendpickerfragment = 2130903040;
		public static final int com_facebook_login_activity_layout = 2130903041;
		public static final int com_facebook_picker_activity_circle_row = 2130903042;
		public static final int com_facebook_picker_checkbox = 2130903043;
		public static final int com_facebook_picker_image = 2130903044;
		public static final int com_facebook_picker_list_row = 2130903045;
		public static final int com_facebook_picker_list_section_header = 2130903046;
		public static final int com_facebook_picker_search_box = 2130903047;
		public static final int com_facebook_picker_title_bar = 2130903048;
		public static final int com_facebook_picker_title_bar_stub = 2130903049;
		public static final int com_facebook_placepickerfragment = 2130903050;
		public static final int com_facebook_placepickerfragment_list_row = 2130903051;
		public static final int com_facebook_search_bar_layout = 2130903052;
		public static final int com_facebook_tooltip_bubble = 2130903053;
		public static final int com_facebook_usersettingsfragment = 2130903054;
		public static final int obb_downloader = 2130903056;
		public static final int status_bar_ongoing_event_progress_bar = 2130903057;
	}
	
	public static final class string {
		public static final int notification_download_complete = 2131099684;
		public static final int notification_download_failed = 2131099685;
		public static final int state_unknown = 2131099686;
		public static final int state_idle = 2131099687;
		public static final int state_fetching_url = 2131099688;
		public static final int state_connecting = 2131099689;
		public static final int state_downloading = 2131099690;
		public static final int state_completed = 2131099691;
		public static final int state_paused_network_unavailable = 2131099692;
		public static final int state_paused_network_setup_failure = 2131099693;
		public static final int state_paused_by_request = 2131099694;
		public static final int state_paused_wifi_unavailable = 2131099695;
		public static final int state_paused_wifi_disabled = 2131099696;
		public static final int state_paused_roaming = 2131099697;
		public static final int state_paused_sdcard_unavailable = 2131099698;
		public static final int state_failed_unlicensed = 2131099699;
		public static final int state_failed_fetching_url = 2131099700;
		public static final int state_failed_sdcard_full = 2131099701;
		public static final int state_failed_cancelled = 2131099702;
		public static final int state_failed = 2131099703;
		public static final int kilobytes_per_second = 2131099704;
		public static final int time_remaining = 2131099705;
		public static final int time_remaining_notification = 2131099706;
		public static final int runner_ask_inet_head = 2131099707;
		public static final int runner_ask_inet_msg = 2131099708;
		public static final int runner_connecting = 2131099709;
		public static final int runner_fail_head = 2131099710;
		public static final int runner_fail_msg = 2131099711;
		public static final int runner_cancel_head = 2131099712;
		public static final int runner_cancel_msg = 2131099713;
		public static final int downloader_request_head = 2131099714;
		public static final int downloader_request_msg = 2131099715;
		public static final int downloader_request_remove = 2131099716;
		public static final int downloader_fail_head = 2131099717;
		public static final int downloader_fail_msg = 2131099718;
		public static final int downloader_progress = 2131099719;
		public static final int downloader_progress_small = 2131099720;
		
		public static final int text_paused_cellular = 2131099721;
		public static final int text_paused_cellular_2 = 2131099722;
		public static final int text_button_resume_cellular = 2131099723;
		public static final int text_button_wifi_settings = 2131099724;
		public static final int text_button_pause = 2131099725;
		public static final int text_button_resume = 2131099726;
		public static final int text_button_cancel = 2131099727;
		public static final int dialog_cancel_text = 2131099728;
		
		public static final int com_facebook_dialogloginactivity_ok_button = 2131099658;
		public static final int com_facebook_loginview_log_in_button = 2131099660;
		public static final int com_facebook_loginview_log_out_button = 2131099659;
		public static final int com_facebook_loginview_logged_in_as = 2131099661;
		public static final int com_facebook_loginview_logged_in_using_facebook = 2131099662;
		public static final int com_facebook_loginview_cancel_action = 2131099664;
		public static final int com_facebook_loginview_log_out_action = 2131099663;
		public static final int com_facebook_logo_content_description = 2131099665;
		public static final int com_facebook_usersettingsfragment_log_in_button = 2131099666;
		public static final int com_facebook_usersettingsfragment_logged_in = 2131099667;
		public static final int com_facebook_usersettingsfragment_not_logged_in = 2131099668;
		public static final int com_facebook_placepicker_subtitle_format = 2131099669;
		public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131099670;
		public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131099671;
		public static final int com_facebook_picker_done_button_text = 2131099672;
		public static final int com_facebook_choose_friends = 2131099673;
		public static final int com_facebook_nearby = 2131099674;
		public static final int com_facebook_loading = 2131099675;
		public static final int com_facebook_internet_permission_error_title = 2131099676;
		public static final int com_facebook_internet_permission_error_message = 2131099677;
		public static final int com_facebook_requesterror_web_login = 2131099678;
		public static final int com_facebook_requesterror_relogin = 2131099679;
		public static final int com_facebook_requesterror_password_changed = 2131099680;
		public static final int com_facebook_requesterror_reconnect = 2131099681;
		public static final int com_facebook_requesterror_permissions = 2131099682;
		public static final int com_facebook_tooltip_default = 2131099683;
	}
	
	public static final class style {
		public static final int com_facebook_loginview_default_style = 2131296256;
		public static final int com_facebook_loginview_silver_style = 2131296257;
		public static final int tooltip_bubble_text = 2131296258;
		public static final int ButtonBackground = 2131296262;
		public static final int NotificationText = 2131296259;
		public static final int NotificationTextSecondary = 2131296263;
		public static final int NotificationTextShadow = 2131296260;
		public static final int NotificationTitle = 2131296261;
	}
	
	public static final class styleable {
		public static final int[] com_facebook_friend_picker_fragment = { 2130771975 };
		public static final int com_facebook_friend_picker_fragment_multi_select = 0;
		public static final int[] com_facebook_login_view = { 2130771980, 2130771981, 2130771982, 2130771983 };
		public static final int com_facebook_login_view_confirm_logout = 0;
		public static final int com_facebook_login_view_fetch_user_info = 1;
		public static final int com_facebook_login_view_login_text = 2;
		public static final int com_facebook_login_view_logout_text = 3;
		public static final int[] com_facebook_picker_fragment = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974 };
		public static final int com_facebook_picker_fragment_done_button_background = 6;
		public static final int com_facebook_picker_fragment_done_button_text = 4;
		public static final int com_facebook_picker_fragment_extra_fields = 1;
		public static final int com_facebook_picker_fragment_show_pictures = 0;
		public static final int com_facebook_picker_fragment_show_title_bar = 2;
		public static final int com_facebook_picker_fragment_title_bar_background = 5;
		public static final int com_facebook_picker_fragment_title_text = 3;
		public static final int[] com_facebook_place_picker_fragment = { 2130771976, 2130771977, 2130771978, 2130771979 };
		public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
		public static final int com_facebook_place_picker_fragment_results_limit = 1;
		public static final int com_facebook_place_picker_fragment_search_text = 2;
		public static final int com_facebook_place_picker_fragment_show_search_box = 3;
		public static final int[] com_facebook_profile_picture_view = { 2130771984, 2130771985 };
		public static final int com_facebook_profile_picture_view_is_cropped = 1;
		public static final int com_facebook_profile_picture_view_preset_size = 0;
	}
}
