package com.raltevik.monetization;

/**
 * R is a helper class that exposes all of the resources included in this
 * library.
 */
public final class R {
    public static final class drawable {
        public static final int notify_panel_notification_icon_bg = 0x7f02004b;
    }
    public static final class id {
        public static final int appIcon = 0x7f0b0043;
        
        public static final int approveCellular = 0x7f0b003c;
        
        public static final int buttonRow = 0x7f0b003f;
        
        public static final int cancelButton = 0x7f0b003b;
        
        public static final int description = 0x7f0b0049;
        
        public static final int downloaderDashboard = 0x7f0b0034;
        
        public static final int notificationLayout = 0x7f0b0042;
        
        public static final int pauseButton = 0x7f0b003a;
        
        public static final int progressAsFraction = 0x7f0b0035;
        
        public static final int progressAsPercentage = 0x7f0b0036;
        
        public static final int progressAverageSpeed = 0x7f0b0038;
        
        public static final int progressBar = 0x7f0b0037;
        
        public static final int progressTimeRemaining = 0x7f0b0039;
        
        public static final int progress_bar = 0x7f0b0048;
        
        public static final int progress_bar_frame = 0x7f0b0047;
        
        public static final int progress_text = 0x7f0b0044;
        
        public static final int resumeOverCellular = 0x7f0b0040;
        
        public static final int statusText = 0x7f0b0033;
        
        public static final int textPausedParagraph1 = 0x7f0b003d;
        
        public static final int textPausedParagraph2 = 0x7f0b003e;
        
        public static final int time_remaining = 0x7f0b0046;
        
        public static final int title = 0x7f0b0045;
        
        public static final int wifiSettingsButton = 0x7f0b0041;
    }
    public static final class layout {
        public static final int obb_downloader = 0x7f030010;
        
        public static final int status_bar_ongoing_event_progress_bar = 0x7f030011;
    }
    public static final class string {
        public static final int dialog_cancel_text = 0x7f060050;
        
        public static final int downloader_fail_head = 0x7f060045;
        
        public static final int downloader_fail_msg = 0x7f060046;
        
        public static final int downloader_progress = 0x7f060047;
        
        public static final int downloader_progress_small = 0x7f060048;
        
        public static final int downloader_request_head = 0x7f060042;
        
        public static final int downloader_request_msg = 0x7f060043;
        
        public static final int downloader_request_remove = 0x7f060044;
        
        public static final int kilobytes_per_second = 0x7f060038;
        
        public static final int notification_download_complete = 0x7f060024;
       
        public static final int notification_download_failed = 0x7f060025;
        
        public static final int payment_authorization_failed = 0x7f060081;
        
        public static final int payment_authorization_retry = 0x7f060082;
        
        public static final int payment_authorizing = 0x7f06008c;
        
        public static final int payment_confirm = 0x7f06007d;
        
        public static final int payment_confirm_message = 0x7f06007c;
        
        public static final int payment_confirmation = 0x7f06007b;
        
        public static final int payment_instructions = 0x7f06007e;
        
        public static final int payment_instructions_message = 0x7f06007f;
        
        public static final int purchase_enter_reference_number = 0x7f060079;
        
        public static final int purchase_error = 0x7f060080;
        
        public static final int purchase_error_data_unavailable = 0x7f06008d;
        
        public static final int purchase_error_failed_to_send_sms = 0x7f06008e;
        
        public static final int purchase_error_internal_error = 0x7f060094;
        
        public static final int purchase_error_locale_unavailable = 0x7f060093;
        
        public static final int purchase_error_network_error = 0x7f06008f;
        
        public static final int purchase_error_network_unavailable = 0x7f060090;
        
        public static final int purchase_error_purchase_data_not_found = 0x7f060091;
        
        public static final int purchase_error_server_error = 0x7f060092;
        
        public static final int purchase_failed_message = 0x7f060087;
        
        public static final int purchase_failed_restore_instructions = 0x7f060088;
        
        public static final int purchase_initializing = 0x7f060084;
        
        public static final int purchase_progress = 0x7f06007a;
        
        public static final int purchase_reference_number_invalid = 0x7f060083;
        
        public static final int purchase_restoration = 0x7f060078;
        
        public static final int purchase_succsessful = 0x7f060085;
        
        public static final int purchase_succsessful_message = 0x7f060086;
        
        public static final int purchase_waiting_for_country_selection = 0x7f060089;
        
        public static final int purchase_waiting_for_payment_confirmation = 0x7f06008b;
        
        public static final int purchase_waiting_for_payment_information = 0x7f06008a;
        
        public static final int runner_ask_inet_head = 0x7f06003b;
        
        public static final int runner_ask_inet_msg = 0x7f06003c;
        
        public static final int runner_cancel_head = 0x7f060040;
        
        public static final int runner_cancel_msg = 0x7f060041;
        
        public static final int runner_connecting = 0x7f06003d;
        
        public static final int runner_fail_head = 0x7f06003e;
        
        public static final int runner_fail_msg = 0x7f06003f;
        
        public static final int state_completed = 0x7f06002b;
        
        public static final int state_connecting = 0x7f060029;
        
        public static final int state_downloading = 0x7f06002a;
        
        public static final int state_failed = 0x7f060037;
        
        public static final int state_failed_cancelled = 0x7f060036;
        
        public static final int state_failed_fetching_url = 0x7f060034;
        
        public static final int state_failed_sdcard_full = 0x7f060035;
        
        public static final int state_failed_unlicensed = 0x7f060033;
        
        public static final int state_fetching_url = 0x7f060028;
        
        public static final int state_idle = 0x7f060027;
        
        public static final int state_paused_by_request = 0x7f06002e;
        
        public static final int state_paused_network_setup_failure = 0x7f06002d;
        
        public static final int state_paused_network_unavailable = 0x7f06002c;
        
        public static final int state_paused_roaming = 0x7f060031;
        
        public static final int state_paused_sdcard_unavailable = 0x7f060032;
        
        public static final int state_paused_wifi_disabled = 0x7f060030;
        
        public static final int state_paused_wifi_unavailable = 0x7f06002f;
        
        public static final int state_unknown = 0x7f060026;
        
        public static final int text_button_cancel = 0x7f06004f;
        
        public static final int text_button_pause = 0x7f06004d;
        
        public static final int text_button_resume = 0x7f06004e;
        
        public static final int text_button_resume_cellular = 0x7f06004b;
        
        public static final int text_button_wifi_settings = 0x7f06004c;
        
        public static final int text_paused_cellular = 0x7f060049;
        
        public static final int text_paused_cellular_2 = 0x7f06004a;
        
        public static final int time_remaining = 0x7f060039;
        
        public static final int time_remaining_notification = 0x7f06003a;
    }
    public static final class style {
        public static final int ButtonBackground = 0x7f090006;
        
        public static final int NotificationText = 0x7f090003;
        
        public static final int NotificationTextSecondary = 0x7f090007;
        
        public static final int NotificationTextShadow = 0x7f090004;
               
        public static final int NotificationTitle = 0x7f090005;
    }
}
