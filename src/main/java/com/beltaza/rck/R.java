package com.beltaza.rck;

/**
 * Holds resource reference identifiers.
 */

public final class R {
    private R() {}

    public static final class array {
        public static int angleTitles = 0x7f030000;
        public static int angleValues = 0x7f030001;
        public static int bitrateTitles = 0x7f030002;
        public static int bitrateValues = 0x7f030003;
        public static int framerateTitles = 0x7f030004;
        public static int framerateValues = 0x7f030005;
        public static int resolutionTitles = 0x7f030006;
        public static int resolutionValues = 0x7f030007;
        public static int rulesetTitles = 0x7f030008;
        public static int rulesetValues = 0x7f030009;

        private array() {}
    }

    public static final class attr {
        public static int exampleColor = 0x7f040192;
        public static int exampleDimension = 0x7f040193;
        public static int exampleDrawable = 0x7f040194;
        public static int exampleString = 0x7f040195;
        public static int metaButtonBarButtonStyle = 0x7f0402e8;
        public static int metaButtonBarStyle = 0x7f0402e9;

        private attr() {}
    }

    public static final class color {
        public static int accent_gray = 0x7f060019;
        public static int black = 0x7f060022;
        public static int checkbox_text = 0x7f06002f;
        public static int disabled_control = 0x7f06005a;
        public static int edittext_highlight = 0x7f06005b;
        public static int edittext_text = 0x7f06005c;
        public static int gray_400 = 0x7f060061;
        public static int gray_600 = 0x7f060062;
        public static int highlight_blue = 0x7f060063;
        public static int light_blue_400 = 0x7f060066;
        public static int light_blue_600 = 0x7f060067;
        public static int light_gray = 0x7f060068;
        public static int primary_gray = 0x7f060277;
        public static int primary_dark_gray = 0x7f060274;
        public static int radio_text = 0x7f06027e;
        public static int record_controls_label = 0x7f06027f;
        public static int white = 0x7f06028e;

        private color() {}
    }

    public static final class drawable {
        public static int advanced_capture_card_background = 0x7f080077;
        public static int checkbox_background = 0x7f080082;
        public static int delete = 0x7f080083;
        public static int edittext_background = 0x7f080089;
        public static int ic_cancel_red = 0x7f08008b;
        public static int ic_check_circle_green = 0x7f08008c;
        public static int ic_launcher = 0x7f080090;
        public static int ic_refresh_black_24dp = 0x7f080098;
        public static int image_creation_failed = 0x7f08009a;
        public static int img_logo_large = 0x7f08009b;
        public static int login_button_background = 0x7f08009c;
        public static int login_edittext_background = 0x7f08009d;
        public static int radio_background = 0x7f0800e5;
        public static int recordoff = 0x7f0800e6;
        public static int recordon = 0x7f0800e7;
        public static int spinner = 0x7f0800e8;
        public static int spinner_img = 0x7f0800e9;
        public static int video_signal_lost = 0x7f0800ee;

        private drawable() {}
    }

    public static final class font {
        public static int fontawesome = 0x7f090000;

        private font() {}
    }

    public static final class id {
        public static int advCapBody = 0x7f0a0048;
        public static int advCapContainer = 0x7f0a0049;
        public static int advCapScrollView = 0x7f0a004a;
        public static int btnCloseApp = 0x7f0a0066;
        public static int btnDeleteEvent = 0x7f0a0067;
        public static int btnDone = 0x7f0a0068;
        public static int btnForceReinstall = 0x7f0a0069;
        public static int btnLogin = 0x7f0a006a;
        public static int btnOpenEventList = 0x7f0a006b;
        public static int btnOpenPreview = 0x7f0a006c;
        public static int btnPreferences = 0x7f0a006d;
        public static int btnQRLogin = 0x7f0a006e;
        public static int btnRecord = 0x7f0a006f;
        public static int btnResetDevice = 0x7f0a0070;
        public static int btnScanQR = 0x7f0a0071;
        public static int btnSubmit = 0x7f0a0072;
        public static int btnTryAgain = 0x7f0a0073;
        public static int btn_decrement = 0x7f0a0074;
        public static int btn_increment = 0x7f0a0075;
        public static int checkboxBlitz = 0x7f0a0085;
        public static int checkboxBlitzLastPlay = 0x7f0a0086;
        public static int checkboxFavorite1 = 0x7f0a0087;
        public static int checkboxFavorite2 = 0x7f0a0088;
        public static int checkboxFavorite3 = 0x7f0a0089;
        public static int checkboxFavorite4 = 0x7f0a008a;
        public static int checkboxPenalty = 0x7f0a008b;
        public static int checkboxSnapshot = 0x7f0a008c;
        public static int chronometerRecordDuration = 0x7f0a008f;
        public static int downView = 0x7f0a00bb;
        public static int downViewLastPlay = 0x7f0a00bc;
        public static int downViewNextPlay = 0x7f0a00bd;
        public static int editTxtEmail = 0x7f0a00cb;
        public static int editTxtPassword = 0x7f0a00cc;
        public static int editTxtQRCode = 0x7f0a00cd;
        public static int endYardLineViewLastPlay = 0x7f0a00d3;
        public static int favoritesColumnLastPlay = 0x7f0a00db;
        public static int favoritesView = 0x7f0a00dc;
        public static int favoritesViewLastPlay = 0x7f0a00dd;
        public static int guidelineCenterVertical = 0x7f0a00f6;
        public static int guidelineColumn2 = 0x7f0a00f7;
        public static int guidelineLeft = 0x7f0a00f8;
        public static int guidelineTableBottom = 0x7f0a00f9;
        public static int guidelineTableLeft = 0x7f0a00fa;
        public static int guidelineTableRight = 0x7f0a00fb;
        public static int guidelineTableTop = 0x7f0a00fc;
        public static int guidelineTop = 0x7f0a00fd;
        public static int guideline_content_bottom = 0x7f0a00fe;
        public static int guideline_content_top = 0x7f0a00ff;
        public static int imgCameraStatus = 0x7f0a010c;
        public static int imgHostStatus = 0x7f0a010d;
        public static int imgLogo = 0x7f0a010e;
        public static int imgNetworkStatus = 0x7f0a010f;
        public static int imgRCKSupported = 0x7f0a0110;
        public static int incGainLossLastPlay = 0x7f0a0112;
        public static int incrementerDistance = 0x7f0a0114;
        public static int incrementerDistanceLastPlay = 0x7f0a0115;
        public static int incrementerDistanceNextPlay = 0x7f0a0116;
        public static int incrementerPlayNumber = 0x7f0a0117;
        public static int incrementerQuarter = 0x7f0a0118;
        public static int incrementerSeries = 0x7f0a0119;
        public static int labelNextPlay = 0x7f0a0122;
        public static int labelPrevPlay = 0x7f0a0123;
        public static int labelPrevPlayResults = 0x7f0a0124;
        public static int lblEmail = 0x7f0a0127;
        public static int lblPassword = 0x7f0a0128;
        public static int lblQRCode = 0x7f0a0129;
        public static int lblRuleSet = 0x7f0a012a;
        public static int listWarnings = 0x7f0a0132;
        public static int number_edit_text = 0x7f0a0183;
        public static int penaltyBlitzView = 0x7f0a0194;
        public static int penaltyToggleLastPlay = 0x7f0a0195;
        public static int playTypeView = 0x7f0a0198;
        public static int playTypeViewLastPlay = 0x7f0a0199;
        public static int progressBar = 0x7f0a019d;
        public static int progressBarLoading = 0x7f0a019e;
        public static int progressBarRecordButton = 0x7f0a019f;
        public static int radioDown1 = 0x7f0a01a3;
        public static int radioDown2 = 0x7f0a01a4;
        public static int radioDown3 = 0x7f0a01a5;
        public static int radioDown4 = 0x7f0a01a6;
        public static int radioGroupDown = 0x7f0a01a7;
        public static int radioGroupFavorites = 0x7f0a01a8;
        public static int radioGroupPenaltyBlitz = 0x7f0a01a9;
        public static int radioGroupPlayType = 0x7f0a01aa;
        public static int radioGroupSquad = 0x7f0a01ab;
        public static int radioGroupYesNo = 0x7f0a01ac;
        public static int radioNo = 0x7f0a01ad;
        public static int radioPlayTypeKick = 0x7f0a01ae;
        public static int radioPlayTypePass = 0x7f0a01af;
        public static int radioPlayTypeRun = 0x7f0a01b0;
        public static int radioSquadDefense = 0x7f0a01b1;
        public static int radioSquadOffense = 0x7f0a01b2;
        public static int radioSquadSpecial = 0x7f0a01b3;
        public static int radioYes = 0x7f0a01b4;
        public static int recEventList = 0x7f0a01b6;
        public static int recordStatusbarView = 0x7f0a01b7;
        public static int record_controls_view = 0x7f0a01b8;
        public static int spinnerNetworks = 0x7f0a01f7;
        public static int spinnerRuleSet = 0x7f0a01f8;
        public static int squadView = 0x7f0a01fe;
        public static int squadViewLastPlay = 0x7f0a01ff;
        public static int statusbar_container = 0x7f0a020c;
        public static int surfaceViewContainer = 0x7f0a0212;
        public static int swipeContainer = 0x7f0a0213;
        public static int switchWifi = 0x7f0a0214;
        public static int textTitle = 0x7f0a0229;
        public static int textView2 = 0x7f0a022b;
        public static int textViewTitle = 0x7f0a022c;
        public static int txtAngle = 0x7f0a0246;
        public static int txtCameraId = 0x7f0a0247;
        public static int txtConnectionStatus = 0x7f0a0248;
        public static int txtCurrentVersion = 0x7f0a0249;
        public static int txtCurrentVersionLabel = 0x7f0a024a;
        public static int txtDiskSpace = 0x7f0a024b;
        public static int txtEmailError = 0x7f0a024c;
        public static int txtEventDate = 0x7f0a024d;
        public static int txtEventName = 0x7f0a024e;
        public static int txtHostVersion = 0x7f0a024f;
        public static int txtInfo = 0x7f0a0250;
        public static int txtInstructions = 0x7f0a0251;
        public static int txtIpAddress = 0x7f0a0252;
        public static int txtPTU = 0x7f0a0253;
        public static int txtPasswordError = 0x7f0a0254;
        public static int txtPlayNumber = 0x7f0a0255;
        public static int txtProgress = 0x7f0a0256;
        public static int txtRecordStatus = 0x7f0a0257;
        public static int txtTeamId = 0x7f0a0258;
        public static int txtTitle = 0x7f0a0259;
        public static int txtVersion = 0x7f0a025a;
        public static int txtWarning = 0x7f0a025b;
        public static int view = 0x7f0a0266;
        public static int yardlineStepper = 0x7f0a0278;
        public static int yardlineViewLastPlay = 0x7f0a0279;
        public static int yardlineViewNextPlay = 0x7f0a027a;
        public static int yardline_view = 0x7f0a027b;

        private id() {}
    }

    public static final class layout {
        public static int activity_app_loading = 0x7f0d001c;
        public static int activity_app_update = 0x7f0d001d;
        public static int activity_app_update_lan = 0x7f0d001e;
        public static int activity_event_list = 0x7f0d001f;
        public static int activity_login = 0x7f0d0020;
        public static int activity_preview = 0x7f0d0021;
        public static int activity_setup = 0x7f0d0022;
        public static int activity_transfer_logs = 0x7f0d0023;
        public static int activity_wifi = 0x7f0d0024;
        public static int advanced_capture = 0x7f0d0025;
        public static int down_view = 0x7f0d0036;
        public static int editable_incrementer = 0x7f0d0037;
        public static int favorites_view = 0x7f0d0038;
        public static int item_event = 0x7f0d0039;
        public static int penalty_blitz_view = 0x7f0d007c;
        public static int play_type_view = 0x7f0d007d;
        public static int record_controls = 0x7f0d007e;
        public static int record_controls_small = 0x7f0d007f;
        public static int record_statusbar = 0x7f0d0080;
        public static int spinner_dropdown_item = 0x7f0d0084;
        public static int spinner_item = 0x7f0d0085;
        public static int squad_view = 0x7f0d0086;
        public static int yardline_view = 0x7f0d0089;
        public static int yes_no_toggle_view = 0x7f0d008a;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f11001c;
        public static int btn_confirm_delete = 0x7f110025;
        public static int button_cancel = 0x7f110026;
        public static int button_ok = 0x7f110027;
        public static int cloud_base_url = 0x7f1100fc;
        public static int event_list_delete_failed = 0x7f1100fe;
        public static int event_list_fetch_failed = 0x7f1100fd;
        public static int fa_camera = 0x7f110030;
        public static int fa_flag = 0x7f110031;
        public static int fa_lightning = 0x7f110032;
        public static int fa_regular_asterisk = 0x7f110033;
        public static int fa_regular_heart = 0x7f110034;
        public static int fa_regular_star = 0x7f110035;
        public static int fa_regular_thumbs_up = 0x7f110036;
        public static int lan_update_version_installing_older_version_message = 0x7f11003c;
        public static int lan_update_version_installing_older_version_title = 0x7f11003d;
        public static int lan_update_version_installing_same_version_message = 0x7f11003e;
        public static int lan_update_version_installing_same_version_title = 0x7f11003f;
        public static int lan_update_version_not_newer_message = 0x7f110040;
        public static int lan_update_version_not_newer_title = 0x7f110041;
        public static int loading_issue_camera_not_connected = 0x7f11004b;
        public static int loading_issue_host_not_accepting_connections = 0x7f11004c;
        public static int loading_issue_multiple_hosts_found = 0x7f11004d;
        public static int loading_issue_no_ip = 0x7f11004e;
        public static int loading_issue_wifi_connected = 0x7f11004f;
        public static int loading_status_camera_connected = 0x7f110050;
        public static int loading_status_host_connected = 0x7f110051;
        public static int loading_status_network_connected = 0x7f110052;
        public static int loading_status_rck_supported = 0x7f110053;
        public static int prefs_find_host_automatically = 0x7f1100b8;
        public static int prefs_host_ip = 0x7f1100b9;
        public static int prefs_host_port = 0x7f1100ba;
        public static int prefs_key_advanced_button = 0x7f1100bb;
        public static int prefs_key_advanced_capture = 0x7f1100bc;
        public static int prefs_key_angle_id = 0x7f1100bd;
        public static int prefs_key_logout_button = 0x7f1100be;
        public static int prefs_key_officials_mode_only = 0x7f1100bf;
        public static int prefs_key_restore_app_button = 0x7f1100c0;
        public static int prefs_key_show_favorite_controls = 0x7f1100c1;
        public static int prefs_key_show_odk_controls = 0x7f1100c2;
        public static int prefs_key_show_record_controls = 0x7f1100c3;
        public static int prefs_key_transfer_button = 0x7f1100c4;
        public static int prefs_key_update_lan_button = 0x7f1100c5;
        public static int prefs_key_update_usb_button = 0x7f1100c6;
        public static int prefs_key_video_bitrate = 0x7f1100c7;
        public static int prefs_key_video_framerate = 0x7f1100c8;
        public static int prefs_key_video_resolution = 0x7f1100c9;
        public static int prefs_password_message = 0x7f1100ca;
        public static int prefs_password_title = 0x7f1100cb;
        public static int prefs_password_wrong_message = 0x7f1100cc;
        public static int prefs_password_wrong_title = 0x7f1100cd;
        public static int prefs_update_6_22_2024_reset_encoding_settings = 0x7f1100ce;
        public static int record_exceeded_max_duration_message = 0x7f1100cf;
        public static int record_status_recording = 0x7f1100d0;
        public static int record_status_stopped = 0x7f1100d1;
        public static int record_warning_camera_disconnected_message = 0x7f1100d2;
        public static int record_warning_camera_disconnected_title = 0x7f1100d3;
        public static int restore_app_button_open_normally = 0x7f1100d4;
        public static int restore_app_button_restore = 0x7f1100d5;
        public static int restore_app_confirmation_message = 0x7f1100d6;
        public static int restore_app_confirmation_title = 0x7f1100d7;
        public static int restore_app_crashed_message = 0x7f1100d8;
        public static int restore_app_crashed_title = 0x7f1100d9;
        public static int restore_app_restoring_message = 0x7f1100da;
        public static int restore_app_restoring_title = 0x7f1100db;
        public static int title_activity_preview = 0x7f1100e3;
        public static int update_available_alert_message = 0x7f1100e4;
        public static int update_available_alert_negative_button = 0x7f1100e5;
        public static int update_available_alert_positive_button = 0x7f1100e6;
        public static int update_available_alert_title = 0x7f1100e7;
        public static int usb_log_transfer_directions = 0x7f1100e8;
        public static int usb_log_transfer_finished_message = 0x7f1100e9;
        public static int usb_log_transfer_finished_title = 0x7f1100ea;
        public static int usb_log_transfer_no_devices_found_message = 0x7f1100eb;
        public static int usb_log_transfer_no_devices_found_title = 0x7f1100ec;
        public static int usb_log_transfer_too_many_devices_found_message = 0x7f1100ed;
        public static int usb_log_transfer_too_many_devices_found_title = 0x7f1100ee;
        public static int usb_update_copying_file_message = 0x7f1100ef;
        public static int usb_update_copying_file_title = 0x7f1100f0;
        public static int usb_update_directions = 0x7f1100f1;
        public static int usb_update_no_devices_found_message = 0x7f1100f2;
        public static int usb_update_no_devices_found_title = 0x7f1100f3;
        public static int usb_update_no_update_found_message = 0x7f1100f4;
        public static int usb_update_no_update_found_title = 0x7f1100f5;
        public static int usb_update_too_many_devices_found_message = 0x7f1100f6;
        public static int usb_update_too_many_devices_found_title = 0x7f1100f7;
        public static int usb_update_unknown_error_message = 0x7f1100f8;
        public static int usb_update_unknown_error_title = 0x7f1100f9;
        public static int usb_update_version_not_newer_message = 0x7f1100fa;
        public static int usb_update_version_not_newer_title = 0x7f1100fb;

        private string() {}
    }

    public static final class style {
        public static int LoginButtonStyle = 0x7f12011d;
        public static int LoginEditTextStyle = 0x7f12011e;
        public static int RecordControlsLabelStyle = 0x7f120142;
        public static int MaterialTheme = 0x7f120133;
        public static int Widget_MaterialTheme_MyView = 0x7f12044e;

        private style() {}
    }

    public static final class styleable {
        public static int[] ButtonBarContainerTheme = {
                R.attr.metaButtonBarButtonStyle, R.attr.metaButtonBarStyle
        };
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] MyView = {
                R.attr.exampleColor,
                R.attr.exampleDimension,
                R.attr.exampleDrawable,
                R.attr.exampleString
        };
        public static int MyView_exampleColor = 0;
        public static int MyView_exampleDimension = 1;
        public static int MyView_exampleDrawable = 2;
        public static int MyView_exampleString = 3;

        private styleable() {}
    }

    public static final class xml {
        public static int filepaths = 0x7f140000;
        public static int preferences = 0x7f140001;

        private xml() {}
    }
}
