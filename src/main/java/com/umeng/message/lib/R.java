package com.umeng.message.lib;

public final class R {
	public static final class string {
		public static final int hms_abort=2131755262;
		public static final int hms_abort_message=2131755263;
		public static final int hms_bindfaildlg_message=2131755264;
		public static final int hms_bindfaildlg_title=2131755265;
		public static final int hms_cancel=2131755266;
		public static final int hms_check_failure=2131755267;
		public static final int hms_check_no_update=2131755268;
		public static final int hms_checking=2131755269;
		public static final int hms_confirm=2131755270;
		public static final int hms_download_failure=2131755271;
		public static final int hms_download_no_space=2131755272;
		public static final int hms_download_retry=2131755273;
		public static final int hms_downloading=2131755274;
		public static final int hms_downloading_loading=2131755275;
		public static final int hms_downloading_new=2131755276;
		public static final int hms_gamebox_name=2131755277;
		public static final int hms_install=2131755278;
		public static final int hms_install_message=2131755279;
		public static final int hms_push_channel=2131755280;
		public static final int hms_retry=2131755281;
		public static final int hms_update=2131755282;
		public static final int hms_update_message=2131755283;
		public static final int hms_update_message_new=2131755284;
		public static final int hms_update_title=2131755285;
		public static final int connect_server_fail_prompt_toast=2131755175;
		public static final int getting_message_fail_prompt_toast=2131755249;
		public static final int no_available_network_prompt_toast=2131755333;


		public static final int third_app_dl_cancel_download_prompt_ex=2131755468;
		public static final int third_app_dl_install_failed=2131755469;
		public static final int third_app_dl_sure_cancel_download=2131755470;
		public static final int upsdk_app_dl_installing=2131755488;
        public static final int upsdk_app_download_info_new=2131755489;
        public static final int upsdk_app_size=2131755490;
        public static final int upsdk_app_version=2131755491;
        public static final int upsdk_cancel=2131755492;
        public static final int upsdk_checking_update_prompt=2131755493;
        public static final int upsdk_choice_update=2131755494;
        public static final int upsdk_detail=2131755495;
        public static final int upsdk_install=2131755496;
        public static final int upsdk_ota_app_name=2131755497;
        public static final int upsdk_ota_cancel=2131755498;
        public static final int upsdk_ota_force_cancel_new=2131755499;
        public static final int upsdk_ota_notify_updatebtn=2131755500;
        public static final int upsdk_ota_title=2131755501;
        public static final int upsdk_update_check_no_new_version=2131755502;
        public static final int upsdk_updating=2131755503;
	}

	public static final class layout {
		public static final int hms_download_progress = 2131493021;

		public static final int hwpush_buttons_layout=2131493024;
		public static final int hwpush_icons_layout=2131493025;
		public static final int hwpush_layout2=2131493026;
		public static final int hwpush_layout4=2131493027;
		public static final int hwpush_layout7=2131493028;
		public static final int hwpush_layout8=2131493029;
		public static final int upsdk_app_dl_progress_dialog=2131493154;
		public static final int upsdk_ota_update_view=2131493155;
	}

	public static final class id {
		public static final int icon=2131296537;
		public static final int action = 2131296296;
		public static final int appsize_textview = 2131296324;
		public static final int big_pic = 2131296355;
		public static final int cancel_imageview = 2131296377;
		public static final int content_layout = 2131296418;
		public static final int content_textview = 2131296419;
		public static final int divider = 2131296446;
		public static final int download_info_progress = 2131296459;
		public static final int hms_message_text = 2131296527;
		public static final int hms_progress_bar = 2131296528;
		public static final int hms_progress_text = 2131296529;
		public static final int line1 = 2131296676;
		public static final int line3 = 2131296677;
		public static final int linear_buttons=2131296686;
		public static final int linear_icons = 2131296687;
		public static final int name = 2131296749;
		public static final int name_layout = 2131296750;
		public static final int name_textview = 2131296751;
		public static final int right_btn = 2131296828;
		public static final int size = 2131296899;
		public static final int size_layout = 2131296900;
		public static final int small_btn=2131296905;
		public static final int smallicon=2131296909;
		public static final int status_bar_latest_event_content = 2131296935;
		public static final int text=2131296965;

		public static final int third_app_dl_progress_text=2131296979;
		public static final int third_app_dl_progressbar=2131296980;
		public static final int third_app_warn_text=2131296981;
		public static final int title=2131296987;
		public static final int version = 2131297129;
		public static final int version_layout = 2131297130;
		public static final int version_textview = 2131297131;
	}

	public static final class style {
		public static final int upsdkDlDialog = 2131821097;
	}

	public static final class drawable {
		public static final int upsdk_btn_emphasis_normal_layer=2131230958;
        public static final int upsdk_cancel_normal=2131230959;
        public static final int upsdk_cancel_pressed=2131230960;
        public static final int upsdk_third_download_bg=2131230961;
        public static final int upsdk_update_all_button=2131230962;
	}

	public static final class dimen {
		public static final int upsdk_dialog_content_size=2131165656;
		public static final int upsdk_dialog_subtitle_size=2131165657;
	}

	public static final class color {
		public static final int upsdk_black=2131099908;
        public static final int upsdk_blue_text_007dff=2131099909;
		public static final int upsdk_category_button_select_pressed=2131099910;
        public static final int upsdk_category_button_select_stroke=2131099911;
        public static final int upsdk_white=2131099912;
	}

}
