package com.raltevik.sound2;

public final class R {

    public static final class drawable {
        public static final int notify_panel_notification_icon_bg = 2130837579;
    }

    public static final class id {
        public static final int appIcon = 2131427395;
        public static final int approveCellular = 2131427388;
        public static final int buttonRow = 2131427391;
        public static final int cancelButton = 2131427387;
        public static final int description = 2131427401;
        public static final int downloaderDashboard = 2131427380;
        public static final int notificationLayout = 2131427394;
        public static final int pauseButton = 2131427386;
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

    public static final class string {
        public static final int dialog_cancel_text = 2131099728;
        public static final int downloader_fail_head = 2131099717;
        public static final int downloader_fail_msg = 2131099718;
        public static final int downloader_progress = 2131099719;
        public static final int downloader_progress_small = 2131099720;
        public static final int downloader_request_head = 2131099714;
        public static final int downloader_request_msg = 2131099715;
        public static final int downloader_request_remove = 2131099716;
        public static final int kilobytes_per_second = 2131099704;
        public static final int notification_download_complete = 2131099684;
        public static final int notification_download_failed = 2131099685;
        public static final int runner_ask_inet_head = 2131099707;
        public static final int runner_ask_inet_msg = 2131099708;
        public static final int runner_cancel_head = 2131099712;
        public static final int runner_cancel_msg = 2131099713;
        public static final int runner_connecting = 2131099709;
        public static final int runner_fail_head = 2131099710;
        public static final int runner_fail_msg = 2131099711;
        public static final int state_completed = 2131099691;
        public static final int state_connecting = 2131099689;
        public static final int state_downloading = 2131099690;
        public static final int state_failed = 2131099703;
        public static final int state_failed_cancelled = 2131099702;
        public static final int state_failed_fetching_url = 2131099700;
        public static final int state_failed_sdcard_full = 2131099701;
        public static final int state_failed_unlicensed = 2131099699;
        public static final int state_fetching_url = 2131099688;
        public static final int state_idle = 2131099687;
        public static final int state_paused_by_request = 2131099694;
        public static final int state_paused_network_setup_failure = 2131099693;
        public static final int state_paused_network_unavailable = 2131099692;
        public static final int state_paused_roaming = 2131099697;
        public static final int state_paused_sdcard_unavailable = 2131099698;
        public static final int state_paused_wifi_disabled = 2131099696;
        public static final int state_paused_wifi_unavailable = 2131099695;
        public static final int state_unknown = 2131099686;
        public static final int text_button_cancel = 2131099727;
        public static final int text_button_pause = 2131099725;
        public static final int text_button_resume = 2131099726;
        public static final int text_button_resume_cellular = 2131099723;
        public static final int text_button_wifi_settings = 2131099724;
        public static final int text_paused_cellular = 2131099721;
        public static final int text_paused_cellular_2 = 2131099722;
        public static final int time_remaining = 2131099705;
        public static final int time_remaining_notification = 2131099706;
    }

    public static final class layout {
        public static final int obb_downloader = 2130903056;
        public static final int status_bar_ongoing_event_progress_bar = 2130903057;
    }

    public static final class style {
        public static final int ButtonBackground = 2131296262;
        public static final int NotificationText = 2131296259;
        public static final int NotificationTextSecondary = 2131296263;
        public static final int NotificationTextShadow = 2131296260;
        public static final int NotificationTitle = 2131296261;
    }
}
