package com.alivc.live.pusher.demo;

public final class R
{

  public static final class anim
  {
    public static final int anim_layout_bottom_out = 2130771983;
    public static final int anim_trans_from_bottom = 2130771984;

    public anim()
    {
    }
  }


  public static final class array
  {
    public static final int log_labels = 2130903040;

    public array()
    {
    }
  }


  public static final class color
  {
    public static final int background_blue = 2131099676;
    public static final int black = 2131099681;
    public static final int darker_gray = 2131099730;
    public static final int light_black = 2131099768;
    public static final int light_gray = 2131099769;
    public static final int light_green = 2131099770;
    public static final int light_red = 2131099773;
    public static final int possible_result_points = 2131099819;
    public static final int red = 2131099828;
    public static final int result_view = 2131099829;
    public static final int text_black = 2131099875;
    public static final int text_blue = 2131099876;
    public static final int text_green = 2131099877;
    public static final int thumbGradient = 2131099881;
    public static final int thumbOnColor = 2131099882;
    public static final int trackGradient = 2131099885;
    public static final int trackOnColor = 2131099886;
    public static final int transparent = 2131099888;
    public static final int viewfinder_laser = 2131099914;
    public static final int viewfinder_mask = 2131099915;
    public static final int yellow = 2131099933;

    public color()
    {
    }
  }


  public static final class dimen
  {
    public static final int alivc_dialog_loading_width = 2131165264;
    public static final int font_size_24px = 2131165351;
    public static final int font_size_28px = 2131165352;
    public static final int font_size_30px = 2131165353;
    public static final int font_size_32px = 2131165354;
    public static final int font_size_36px = 2131165355;
    public static final int font_size_40px = 2131165356;

    public dimen()
    {
    }
  }


  public static final class drawable
  {
    public static final int background_oval = 2131230814;
    public static final int background_rect = 2131230815;
    public static final int bar_black_color = 2131230816;
    public static final int bar_blue_color = 2131230817;
    public static final int bar_green_color = 2131230818;
    public static final int bar_red_color = 2131230819;
    public static final int bar_yellow_color = 2131230820;
    public static final int button_selector = 2131230831;
    public static final int left_shape_selector = 2131230872;
    public static final int loading_rotate = 2131230875;
    public static final int middle_shape_selector = 2131230877;
    public static final int right_shape_selector = 2131230906;
    public static final int shap_oval_gray = 2131230916;
    public static final int shape_button_rect = 2131230918;
    public static final int shape_oval_black = 2131230921;
    public static final int shape_rect_black = 2131230922;
    public static final int shape_rect_blue = 2131230923;
    public static final int shape_rect_gray = 2131230924;
    public static final int thumb = 2131230936;
    public static final int thumb_off = 2131230937;
    public static final int thumb_on = 2131230938;
    public static final int track = 2131230943;
    public static final int track_off = 2131230944;
    public static final int track_on = 2131230945;

    public drawable()
    {
    }
  }


  public static final class id
  {
    public static final int audio_bitrate = 2131296328;
    public static final int audio_fps = 2131296329;
    public static final int back = 2131296335;
    public static final int beauty_bigeye_seekbar = 2131296343;
    public static final int beauty_cheekpink_seekbar = 2131296345;
    public static final int beauty_ruddy_seekbar = 2131296346;
    public static final int beauty_shortenface_seekbar = 2131296347;
    public static final int beauty_skin_seekbar = 2131296348;
    public static final int beauty_switch = 2131296349;
    public static final int beauty_thinface_seekbar = 2131296350;
    public static final int beauty_white_seekbar = 2131296351;
    public static final int big_window_layout = 2131296356;
    public static final int bigeye = 2131296357;
    public static final int cheekpink = 2131296395;
    public static final int clear = 2131296398;
    public static final int close = 2131296402;
    public static final int close_relative = 2131296404;
    public static final int cpu_change = 2131296421;
    public static final int current_cpu = 2131296422;
    public static final int current_mem = 2131296423;
    public static final int data_list = 2131296426;
    public static final int decode = 2131296427;
    public static final int decode_failed = 2131296428;
    public static final int decode_succeeded = 2131296429;
    public static final int diagram_list = 2131296440;
    public static final int log_check = 2131296728;
    public static final int mem_change = 2131296736;
    public static final int opera_button = 2131296775;
    public static final int preview_button = 2131296792;
    public static final int preview_view = 2131296793;
    public static final int pts = 2131296800;
    public static final int push_button = 2131296803;
    public static final int push_chart_log = 2131296804;
    public static final int push_status_log = 2131296805;
    public static final int quit = 2131296812;
    public static final int ruddy = 2131296856;
    public static final int shortenface = 2131296894;
    public static final int skin = 2131296902;
    public static final int small_window_layout = 2131296907;
    public static final int stop = 2131296944;
    public static final int text = 2131296965;
    public static final int thinface = 2131296978;
    public static final int video_bitrate = 2131297132;
    public static final int video_fps = 2131297134;
    public static final int viewfinder_view = 2131297147;
    public static final int white = 2131297196;

    public id()
    {
    }
  }


  public static final class layout
  {
    public static final int alivc_dialog_loading = 2131492931;
    public static final int beauty_setting = 2131492932;
    public static final int capture = 2131492934;
    public static final int debug_view_big = 2131492940;
    public static final int debug_view_small = 2131492941;
    public static final int push_beauty = 2131493125;
    public static final int push_chart_log = 2131493126;
    public static final int push_status_log = 2131493128;

    public layout()
    {
    }
  }


  public static final class mipmap
  {
    public static final int alivc_loading_10 = 2131623938;

    public mipmap()
    {
    }
  }


  public static final class raw
  {
    public static final int beep = 2131689472;

    public raw()
    {
    }
  }


  public static final class string
  {
    public static final int GOP = 2131755008;
    public static final int accompaniment = 2131755050;
    public static final int adjust_bitrate = 2131755052;
    public static final int adjust_fps = 2131755053;
    public static final int aliv_err_download_invalid_save_path = 2131755054;
    public static final int alivc_cannot_change_quality = 2131755055;
    public static final int alivc_download_mode_changed = 2131755056;
    public static final int alivc_err_auth_expried = 2131755057;
    public static final int alivc_err_data_error = 2131755058;
    public static final int alivc_err_decode_failed = 2131755059;
    public static final int alivc_err_download_already_added = 2131755060;
    public static final int alivc_err_download_get_key = 2131755061;
    public static final int alivc_err_download_invalid_inputfile = 2131755062;
    public static final int alivc_err_download_invalid_url = 2131755063;
    public static final int alivc_err_download_network_timeout = 2131755064;
    public static final int alivc_err_download_no_encrypt_file = 2131755065;
    public static final int alivc_err_download_no_match = 2131755066;
    public static final int alivc_err_download_no_network = 2131755067;
    public static final int alivc_err_download_no_permission = 2131755068;
    public static final int alivc_err_download_no_space = 2131755069;
    public static final int alivc_err_download_request_mts_serveer_error = 2131755070;
    public static final int alivc_err_download_request_saas_server_error = 2131755071;
    public static final int alivc_err_download_server_invalid_param = 2131755072;
    public static final int alivc_err_function_denied = 2131755073;
    public static final int alivc_err_illegalstatus = 2131755074;
    public static final int alivc_err_invalid_inutfile = 2131755075;
    public static final int alivc_err_invalid_param = 2131755076;
    public static final int alivc_err_loading_failed = 2131755077;
    public static final int alivc_err_loading_timeout = 2131755078;
    public static final int alivc_err_media_abort = 2131755079;
    public static final int alivc_err_media_unsopproted = 2131755080;
    public static final int alivc_err_no_inputfile = 2131755081;
    public static final int alivc_err_no_memory = 2131755082;
    public static final int alivc_err_no_network = 2131755083;
    public static final int alivc_err_no_storage_permission = 2131755084;
    public static final int alivc_err_no_support_codec = 2131755085;
    public static final int alivc_err_no_view = 2131755086;
    public static final int alivc_err_play_failed = 2131755087;
    public static final int alivc_err_playauth_parse_failed = 2131755088;
    public static final int alivc_err_read_data_failed = 2131755089;
    public static final int alivc_err_read_metadata_failed = 2131755090;
    public static final int alivc_err_request_data_error = 2131755091;
    public static final int alivc_err_request_error = 2131755092;
    public static final int alivc_err_request_mts_server_error = 2131755093;
    public static final int alivc_err_request_saas_server_error = 2131755094;
    public static final int alivc_err_server_invalid_param = 2131755095;
    public static final int alivc_err_unkown = 2131755096;
    public static final int alivc_err_vencrypted_video_unsuported = 2131755097;
    public static final int alivc_err_video_format_unsupported = 2131755098;
    public static final int alivc_fd_definition = 2131755099;
    public static final int alivc_hd_definition = 2131755100;
    public static final int alivc_k2_definition = 2131755101;
    public static final int alivc_k4_definition = 2131755102;
    public static final int alivc_ld_definition = 2131755103;
    public static final int alivc_mts_fhd_definition = 2131755104;
    public static final int alivc_mts_hd_definition = 2131755105;
    public static final int alivc_mts_ld_definition = 2131755106;
    public static final int alivc_mts_sd_definition = 2131755107;
    public static final int alivc_mts_xld_definition = 2131755108;
    public static final int alivc_no_mediaplayer = 2131755109;
    public static final int alivc_od_definition = 2131755110;
    public static final int alivc_quality_same = 2131755111;
    public static final int alivc_sd_definition = 2131755112;
    public static final int alivc_success = 2131755113;
    public static final int app_name = 2131755115;
    public static final int asynchronous_interface = 2131755118;
    public static final int audio_bitrate = 2131755120;
    public static final int audio_encode = 2131755121;
    public static final int audio_encodebuffer = 2131755122;
    public static final int audio_fps = 2131755123;
    public static final int audio_hardware_encode = 2131755124;
    public static final int audio_only_push_streaming = 2131755125;
    public static final int audio_profile = 2131755126;
    public static final int audio_sampling_rate = 2131755127;
    public static final int audio_uploadbuffer = 2131755128;
    public static final int auth_text = 2131755131;
    public static final int auto_focus = 2131755132;
    public static final int back = 2131755133;
    public static final int beauty_bigeye = 2131755134;
    public static final int beauty_cheekpink = 2131755135;
    public static final int beauty_enable = 2131755136;
    public static final int beauty_mode_face = 2131755137;
    public static final int beauty_mode_nornal = 2131755138;
    public static final int beauty_mode_professional = 2131755139;
    public static final int beauty_off = 2131755140;
    public static final int beauty_on = 2131755141;
    public static final int beauty_ruddy = 2131755142;
    public static final int beauty_shortenface = 2131755143;
    public static final int beauty_skin_smooth = 2131755144;
    public static final int beauty_thinface = 2131755145;
    public static final int beauty_white = 2131755146;
    public static final int bgm_open_failed = 2131755147;
    public static final int bite_error = 2131755148;
    public static final int bitrate = 2131755149;
    public static final int bitrate_control = 2131755150;
    public static final int buffer = 2131755152;
    public static final int camera_off = 2131755153;
    public static final int camera_on = 2131755154;
    public static final int captrue_fps = 2131755158;
    public static final int capture = 2131755159;
    public static final int close_audio_denoise = 2131755169;
    public static final int close_ears_back = 2131755170;
    public static final int close_loop = 2131755171;
    public static final int close_mute = 2131755172;
    public static final int connect_fail = 2131755174;
    public static final int debug_aspd = 2131755179;
    public static final int debug_audiouploadlatest = 2131755180;
    public static final int debug_basic_data = 2131755181;
    public static final int debug_bitrate_control = 2131755182;
    public static final int debug_buffersizelatest = 2131755183;
    public static final int debug_cpu = 2131755184;
    public static final int debug_drop_audioupload = 2131755185;
    public static final int debug_drop_packet = 2131755186;
    public static final int debug_drop_videoupload = 2131755187;
    public static final int debug_fps = 2131755188;
    public static final int debug_fps_videocapture = 2131755189;
    public static final int debug_fps_videoencode = 2131755190;
    public static final int debug_fps_videorender = 2131755191;
    public static final int debug_fps_videoupload = 2131755192;
    public static final int debug_function_text = 2131755193;
    public static final int debug_mem = 2131755194;
    public static final int debug_queue_audioencode = 2131755195;
    public static final int debug_queue_audioupload = 2131755196;
    public static final int debug_queue_buffer = 2131755197;
    public static final int debug_queue_videoencode = 2131755198;
    public static final int debug_queue_videorender = 2131755199;
    public static final int debug_queue_videoupload = 2131755200;
    public static final int debug_res = 2131755201;
    public static final int debug_sendtimelatest = 2131755202;
    public static final int debug_spd = 2131755203;
    public static final int debug_system_data = 2131755204;
    public static final int debug_url = 2131755205;
    public static final int debug_videouploadlatest = 2131755206;
    public static final int debug_vspd = 2131755207;
    public static final int dialog_title = 2131755208;
    public static final int display_mode = 2131755209;
    public static final int display_mode_cut = 2131755210;
    public static final int display_mode_fit = 2131755211;
    public static final int display_mode_full = 2131755212;
    public static final int download_error_curl_download = 2131755214;
    public static final int download_error_curl_init = 2131755215;
    public static final int download_error_curl_opt = 2131755216;
    public static final int download_error_dest_open_fail = 2131755217;
    public static final int download_error_disk_full = 2131755218;
    public static final int download_error_invalid_secret_image = 2131755219;
    public static final int download_error_source_open_fail = 2131755220;
    public static final int download_error_stopped = 2131755221;
    public static final int download_error_unkown = 2131755222;
    public static final int download_error_url_size = 2131755223;
    public static final int drop_frame = 2131755224;
    public static final int dual_track = 2131755225;
    public static final int dy_add_button = 2131755226;
    public static final int dy_remove_button = 2131755227;
    public static final int enable_debug_view = 2131755231;
    public static final int encode = 2131755232;
    public static final int extern_stream_main = 2131755236;
    public static final int first_frame = 2131755241;
    public static final int front_camera = 2131755245;
    public static final int hardware_encode = 2131755252;
    public static final int hint_scan = 2131755260;
    public static final int homeLeft = 2131755286;
    public static final int homeRight = 2131755287;
    public static final int init_fps = 2131755289;
    public static final int initial_bit_value = 2131755290;
    public static final int initial_bitrate = 2131755291;
    public static final int input_tips = 2131755293;
    public static final int internet_music = 2131755294;
    public static final int landscape_model = 2131755296;
    public static final int license_declaration = 2131755297;
    public static final int license_declaration_text = 2131755298;
    public static final int live_basic_function = 2131755299;
    public static final int live_normal_function = 2131755300;
    public static final int live_scene_list = 2131755301;
    public static final int local_log = 2131755302;
    public static final int mic_off = 2131755311;
    public static final int mic_on = 2131755312;
    public static final int mic_volume = 2131755313;
    public static final int min_bitrate = 2131755314;
    public static final int min_fps = 2131755315;
    public static final int min_rate_value = 2131755316;
    public static final int mix_off = 2131755317;
    public static final int mix_on = 2131755318;
    public static final int msg_camera_framework_bug = 2131755320;
    public static final int network_image = 2131755325;
    public static final int network_poor = 2131755326;
    public static final int network_recovery = 2131755327;
    public static final int no_camera_permission = 2131755334;
    public static final int no_music = 2131755335;
    public static final int no_read_external_storage_permission = 2131755336;
    public static final int no_read_phone_state_permission = 2131755337;
    public static final int no_record_audio_permission = 2131755338;
    public static final int no_record_bluetooth_permission = 2131755339;
    public static final int no_write_external_storage_permission = 2131755340;
    public static final int ok = 2131755341;
    public static final int open_audio_denoise = 2131755342;
    public static final int open_ears_back = 2131755343;
    public static final int open_loop = 2131755344;
    public static final int open_mute = 2131755345;
    public static final int pause = 2131755353;
    public static final int pause_image = 2131755354;
    public static final int pause_push = 2131755355;
    public static final int portrait = 2131755372;
    public static final int privacy_off = 2131755373;
    public static final int privacy_on = 2131755374;
    public static final int privacy_text = 2131755375;
    public static final int promt_copy_customized_url = 2131755376;
    public static final int promt_copy_url = 2131755377;
    public static final int publisher_log = 2131755382;
    public static final int push = 2131755383;
    public static final int push_url_messge = 2131755384;
    public static final int pusher_setting = 2131755385;
    public static final int quality_custom = 2131755386;
    public static final int quality_fluency_first = 2131755387;
    public static final int quality_resolution_first = 2131755388;
    public static final int reconnect = 2131755393;
    public static final int reconnect_duration = 2131755394;
    public static final int reconnect_fail = 2131755395;
    public static final int reconnect_start = 2131755396;
    public static final int reconnect_success = 2131755397;
    public static final int reconnect_times = 2131755398;
    public static final int reconnect_value = 2131755399;
    public static final int render = 2131755406;
    public static final int resolution_label = 2131755407;
    public static final int restart_success = 2131755408;
    public static final int resume = 2131755409;
    public static final int resume_push = 2131755410;
    public static final int retry_count = 2131755412;
    public static final int screen_note = 2131755413;
    public static final int screen_note1 = 2131755414;
    public static final int screen_tool = 2131755415;
    public static final int sdk_error = 2131755416;
    public static final int send_answer = 2131755420;
    public static final int send_message = 2131755422;
    public static final int send_question = 2131755423;
    public static final int senddata_timeout = 2131755424;
    public static final int setting_audio_320 = 2131755426;
    public static final int setting_audio_441 = 2131755427;
    public static final int setting_audio_480 = 2131755428;
    public static final int setting_audio_aac_he = 2131755429;
    public static final int setting_audio_aac_hev2 = 2131755430;
    public static final int setting_audio_aac_lc = 2131755431;
    public static final int setting_audio_aac_ld = 2131755432;
    public static final int setting_flash = 2131755433;
    public static final int setting_pre_mirror = 2131755434;
    public static final int setting_push_mirror = 2131755435;
    public static final int setting_resolution_180P = 2131755436;
    public static final int setting_resolution_240P = 2131755437;
    public static final int setting_resolution_360P = 2131755438;
    public static final int setting_resolution_480P = 2131755439;
    public static final int setting_resolution_540P = 2131755440;
    public static final int setting_resolution_720P = 2131755441;
    public static final int share_button = 2131755445;
    public static final int single_track = 2131755452;
    public static final int software_encode = 2131755453;
    public static final int sound_track = 2131755454;
    public static final int start = 2131755455;
    public static final int start_preview = 2131755456;
    public static final int start_push = 2131755457;
    public static final int stop = 2131755460;
    public static final int stop_button = 2131755461;
    public static final int stop_preview = 2131755462;
    public static final int stop_push = 2131755463;
    public static final int system_error = 2131755465;
    public static final int target_bitrate = 2131755466;
    public static final int target_rate_value = 2131755467;
    public static final int times = 2131755471;
    public static final int url_empty = 2131755504;
    public static final int variable_resolution = 2131755517;
    public static final int video_encode = 2131755520;
    public static final int video_encodebuffer = 2131755521;
    public static final int video_fps = 2131755522;
    public static final int video_only_push_streaming = 2131755523;
    public static final int video_recording = 2131755524;
    public static final int video_renderbuffer = 2131755525;
    public static final int video_uploadbuffer = 2131755526;
    public static final int voice = 2131755527;
    public static final int watermark = 2131755528;
    public static final int watermark_setting = 2131755529;

    public string()
    {
    }
  }


  public static final class style
  {
    public static final int DialogStyle = 2131820747;
    public static final int dialog_animation = 2131821087;

    public style()
    {
    }
  }

}
