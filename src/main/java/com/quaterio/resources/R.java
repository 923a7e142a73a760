package com.quaterio.resources;

/**
 * R holds only int constants, grouped in nested classes. Being final, it cannot be
 * subclassed.
 */
public final class R {
	/**
	 * Strings maps each name to an int id. Every value shares the upper half 0x7f10 and sits well
	 * below Integer.MAX_VALUE (0x7fffffff), so all ids stay positive. Values rise in declaration
	 * order. A new entry should keep both the order and the uniqueness, because two names with one
	 * value could not be told apart from the int alone.
	 */
	public static final class Strings {

		/**
		 * Fields set directly in their declaration are compile-time constants. javac copies their
		 * values into every class that reads them, so a changed value reaches callers only once
		 * those callers are recompiled.
		 */
		public final static int ResBundleKey1 = 0x7f100017;

		/**
		 * Adjacent entries usually differ by one, as here: 0x7f100017 is followed by 0x7f100018.
		 */
		public final static int ResBundleKey2 = 0x7f100018;

		/**
		 * The numbering has gaps, so code must not assume that id + 1 is the next name. From
		 * ResBundleKey2 (0x7f100018) to here (0x7f10001f) the step is 7, which leaves six values
		 * with no field in this class.
		 */
		public final static int abc_action_bar_home_description = 0x7f10001f;

		public final static int abc_action_bar_up_description = 0x7f100020;

		public final static int abc_action_menu_overflow_description = 0x7f100021;

		public final static int abc_action_mode_done = 0x7f100022;

		public final static int abc_activity_chooser_view_see_all = 0x7f100023;

		public final static int abc_activitychooserview_choose_application = 0x7f100024;

		public final static int abc_capital_off = 0x7f100025;

		public final static int abc_capital_on = 0x7f100026;

		public final static int abc_font_family_body_1_material = 0x7f100027;

		public final static int abc_font_family_body_2_material = 0x7f100028;

		public final static int abc_font_family_button_material = 0x7f100029;

		public final static int abc_font_family_caption_material = 0x7f10002a;

		public final static int abc_font_family_display_1_material = 0x7f10002b;

		public final static int abc_font_family_display_2_material = 0x7f10002c;

		public final static int abc_font_family_display_3_material = 0x7f10002d;

		public final static int abc_font_family_display_4_material = 0x7f10002e;

		public final static int abc_font_family_headline_material = 0x7f10002f;

		public final static int abc_font_family_menu_material = 0x7f100030;

		public final static int abc_font_family_subhead_material = 0x7f100031;

		public final static int abc_font_family_title_material = 0x7f100032;

		/**
		 * This is another gap. abc_font_family_title_material is 0x7f100032 and this entry is
		 * 0x7f10003d, so the ten values 0x33 to 0x3c are not assigned here.
		 */
		public final static int abc_search_hint = 0x7f10003d;

		public final static int abc_searchview_description_clear = 0x7f10003e;

		public final static int abc_searchview_description_query = 0x7f10003f;

		public final static int abc_searchview_description_search = 0x7f100040;

		public final static int abc_searchview_description_submit = 0x7f100041;

		public final static int abc_searchview_description_voice = 0x7f100042;

		public final static int abc_shareactionprovider_share_with = 0x7f100043;

		public final static int abc_shareactionprovider_share_with_application = 0x7f100044;

		public final static int abc_toolbar_collapse_description = 0x7f100045;

		public final static int about = 0x7f100046;

		public final static int accept = 0x7f100047;

		public final static int access_to_location_denied_msg = 0x7f100048;

		/**
		 * This field is assigned in a static block rather than in its declaration, so it is not a
		 * compile-time constant. It cannot be used as a switch case label or as an annotation
		 * value. Callers read it at run time, which initializes Strings, instead of getting an
		 * inlined copy. As a blank final it must be assigned exactly once, so removing or
		 * repeating the assignment fails to compile.
		 */
		public final static int access_to_location_denied_title;
		static {
			// The value follows access_to_location_denied_msg by one: 0x7f100048 + 1 = 0x7f100049.
			access_to_location_denied_title = 0x7f100049;
		}

		public final static int action_add_song = 0x7f10004a;

		public final static int action_artists = 0x7f10004b;

		public final static int action_done = 0x7f10004c;

		public final static int action_playlists = 0x7f10004d;

		public final static int action_settings = 0x7f10004e;

		public final static int action_social_play_list = 0x7f10004f;

		public final static int add_current_location = 0x7f100051;

		public final static int add_favorite = 0x7f100052;

		public final static int add_song = 0x7f100053;

		public final static int add_to_favorites = 0x7f100055;

		/**
		 * This uses the same static-block form as access_to_location_denied_title, so it is not
		 * allowed as a case label or annotation value.
		 */
		public final static int add_track_failed;
		static {
			add_track_failed = 0x7f100056;
		}

		/**
		 * This value is 0x7f100058, two above add_track_failed (0x7f100056), so 0x7f100057 has no
		 * field here.
		 */
		public final static int address_book_empty;
		static {
			address_book_empty = 0x7f100058;
		}

		public final static int address_not_selected_toast = 0x7f100059;

		public final static int app_name = 0x7f10005b;

		public final static int approval_accepted_message = 0x7f10005d;

		/**
		 * This is set in a static block, unlike its neighbour approval_accepted_message. The two
		 * therefore differ in whether the compiler can inline them.
		 */
		public final static int approval_denied_message;
		static {
			approval_denied_message = 0x7f10005e;
		}

		public final static int ask_to_add_song = 0x7f10005f;

		public final static int audio_interupted = 0x7f100061;

		public final static int audio_off = 0x7f100063;

		public final static int audio_source_fm = 0x7f100065;

		public final static int audio_source_social_playlist = 0x7f100066;

		public final static int audio_tab_label;
		static {
			audio_tab_label = 0x7f100067;
		}

		public final static int auth_google_play_services_client_facebook_display_name = 0x7f100068;

		public final static int auth_google_play_services_client_google_display_name = 0x7f100069;

		public final static int auto_mode_on = 0x7f10006b;

		public final static int awaiting_driver_approval = 0x7f10006d;

		public final static int back = 0x7f10006e;

		public final static int blank_disc_for_image = 0x7f10006f;

		public final static int browse = 0x7f100071;

		public final static int bullymode_addsong_block_msg = 0x7f100073;

		public final static int bullymode_message = 0x7f100074;

		public final static int bullymode_title = 0x7f100075;

		public final static int bundleKey1 = 0x7f100076;

		public final static int bundleKey2 = 0x7f100077;

		public final static int by = 0x7f100078;

		public final static int cancel_back = 0x7f10007c;

		public final static int cancel_btn = 0x7f10007d;

		public final static int car_select = 0x7f10007e;

		public final static int cast_notification_connected_message = 0x7f10007f;

		public final static int cast_notification_connecting_message = 0x7f100080;

		public final static int cast_notification_disconnect = 0x7f100081;

		public final static int categories = 0x7f100082;

		public final static int common_android_wear_notification_needs_update_text = 0x7f100089;

		public final static int common_android_wear_update_text = 0x7f10008a;

		public final static int common_android_wear_update_title = 0x7f10008b;

		public final static int common_google_play_services_api_unavailable_text = 0x7f10008c;

		public final static int common_google_play_services_enable_button = 0x7f10008d;

		public final static int common_google_play_services_enable_text = 0x7f10008e;

		public final static int common_google_play_services_enable_title = 0x7f10008f;

		public final static int common_google_play_services_error_notification_requested_by_msg = 0x7f100090;

		public final static int common_google_play_services_install_button = 0x7f100091;

		public final static int common_google_play_services_install_text_phone = 0x7f100092;

		public final static int common_google_play_services_install_text_tablet = 0x7f100093;

		public final static int common_google_play_services_install_title = 0x7f100094;

		public final static int common_google_play_services_invalid_account_text = 0x7f100095;

		public final static int common_google_play_services_invalid_account_title = 0x7f100096;

		public final static int common_google_play_services_needs_enabling_title = 0x7f100097;

		public final static int common_google_play_services_network_error_text = 0x7f100098;

		public final static int common_google_play_services_network_error_title = 0x7f100099;

		public final static int common_google_play_services_notification_needs_update_title = 0x7f10009a;

		public final static int common_google_play_services_notification_ticker = 0x7f10009b;

		public final static int common_google_play_services_sign_in_failed_text = 0x7f10009c;

		public final static int common_google_play_services_sign_in_failed_title = 0x7f10009d;

		public final static int common_google_play_services_unknown_issue = 0x7f10009e;

		public final static int common_google_play_services_unsupported_text = 0x7f10009f;

		public final static int common_google_play_services_unsupported_title = 0x7f1000a0;

		public final static int common_google_play_services_update_button = 0x7f1000a1;

		public final static int common_google_play_services_update_text = 0x7f1000a2;

		public final static int common_google_play_services_update_title = 0x7f1000a3;

		public final static int common_google_play_services_updating_text = 0x7f1000a4;

		public final static int common_google_play_services_updating_title = 0x7f1000a5;

		public final static int common_open_on_phone = 0x7f1000a6;

		public final static int common_signin_button_text = 0x7f1000a7;

		public final static int common_signin_button_text_long = 0x7f1000a8;

		public final static int conn_failed = 0x7f1000a9;

		public final static int connected_for_honda_remote = 0x7f1000aa;

		/**
		 * Field names are what callers refer to. Renaming one, even to fix its case or spelling,
		 * breaks every reference to it.
		 */
		public final static int connection_State = 0x7f1000ab;

		/**
		 * The fields connection_denied, connection_lost and connection_timed_out are all
		 * static-block assigned and run 0x7f1000ac, 0x7f1000ad and 0x7f1000af.
		 * connection_successful (0x7f1000ae), a plain constant, sits between them.
		 */
		public final static int connection_denied;
		static {
			connection_denied = 0x7f1000ac;
		}

		public final static int connection_lost;
		static {
			connection_lost = 0x7f1000ad;
		}

		public final static int connection_successful = 0x7f1000ae;

		public final static int connection_timed_out;
		static {
			connection_timed_out = 0x7f1000af;
		}

		public final static int connectivity_error = 0x7f1000b0;

		public final static int conneting_to_honda_remote = 0x7f1000b1;

		public final static int conneting_to_vehicle_network = 0x7f1000b2;

		public final static int contact_denied_title = 0x7f1000b3;

		public final static int contacts = 0x7f1000b4;

		public final static int continue_any_way = 0x7f1000b5;

		public final static int create_calendar_message = 0x7f1000b7;

		public final static int create_calendar_title = 0x7f1000b8;

		public final static int current = 0x7f1000b9;

		public final static int current_playlist = 0x7f1000bb;

		public final static int current_route = 0x7f1000bc;

		public final static int decline = 0x7f1000bd;

		public final static int def_alert_title = 0x7f1000be;

		public final static int default_duration = 0x7f1000bf;

		public final static int default_temp = 0x7f1000c0;

		public final static int delete_song_msg = 0x7f1000c2;

		public final static int destination = 0x7f1000c3;

		public final static int destination_not_found;
		static {
			destination_not_found = 0x7f1000c5;
		}

		public final static int destination_reached = 0x7f1000c6;

		public final static int device_disconnected = 0x7f1000c7;

		public final static int device_key = 0x7f1000c9;

		public final static int device_not_supported_msg = 0x7f1000ca;

		public final static int device_not_supported_title = 0x7f1000cb;

		public final static int dialog_action_cancel = 0x7f1000cc;

		public final static int dialog_action_yes = 0x7f1000cd;

		/**
		 * Here the numbering jumps from dialog_action_yes (0x7f1000cd) to 0x7f1000d7, a step of 10
		 * with nine values unassigned.
		 */
		public final static int dialog_message_dev_deleted;
		static {
			dialog_message_dev_deleted = 0x7f1000d7;
		}

		public final static int dialog_msg_remove_track = 0x7f1000d8;

		public final static int dialog_playlist_limit_reached;
		static {
			dialog_playlist_limit_reached = 0x7f1000d9;
		}

		public final static int dialog_title_remove = 0x7f1000da;

		public final static int direction_list = 0x7f1000db;

		public final static int discovering_Networks = 0x7f1000dc;

		public final static int done = 0x7f1000e0;

		public final static int drivers_approval = 0x7f1000e2;

		public final static int edit = 0x7f1000e3;

		public final static int empty_queue = 0x7f1000e5;

		public final static int enable_contact_permission;
		static {
			enable_contact_permission = 0x7f1000e6;
		}

		public final static int enable_phone_permission;
		static {
			enable_phone_permission = 0x7f1000e7;
		}

		public final static int err_ivi_disconnect = 0x7f1000e8;

		public final static int err_song_added_by_other = 0x7f1000e9;

		public final static int error_string = 0x7f1000ea;

		public final static int explain_inputType_text = 0x7f1000eb;

		public final static int faild_to_reconnect = 0x7f1000ee;

		public final static int failed_to_add_favorite_msg = 0x7f1000ef;

		public final static int failed_to_add_favorite_title;
		static {
			failed_to_add_favorite_title = 0x7f1000f0;
		}

		public final static int fav_list_full_msg = 0x7f1000f3;

		public final static int fav_list_full_title = 0x7f1000f4;

		public final static int favorites = 0x7f1000f5;

		/**
		 * Only the static-block form is shown for feet, hour, killometers, meters, miles, minutes
		 * and yards. Code that needs one of them in a switch must compare with if/else instead.
		 */
		public final static int feet;
		static {
			feet = 0x7f1000f7;
		}

		public final static int free_text_search = 0x7f1000fa;

		public final static int gesture_meg_1 = 0x7f1000fb;

		public final static int gesture_meg_2 = 0x7f1000fc;

		public final static int get_Addresses = 0x7f1000fd;

		public final static int get_Sub_Categories = 0x7f1000fe;

		public final static int get_current_route = 0x7f1000ff;

		public final static int go_home = 0x7f100100;

		public final static int google_play_version_error_msg = 0x7f100101;

		public final static int google_play_version_error_title;
		static {
			google_play_version_error_title = 0x7f100102;
		}

		public final static int goto_setting = 0x7f100103;

		public final static int grayed_song_click_message = 0x7f100104;

		public final static int hello = 0x7f100105;

		public final static int hello_world = 0x7f100106;

		public final static int help = 0x7f100107;

		public final static int help_step = 0x7f100108;

		public final static int home = 0x7f10010a;

		public final static int home_address_not_found = 0x7f10010b;

		public final static int hotspot_err_header;
		static {
			hotspot_err_header = 0x7f10010c;
		}

		public final static int hotspot_err_message = 0x7f10010d;

		public final static int hour;
		static {
			hour = 0x7f10010e;
		}

		public final static int hvac_app = 0x7f100110;

		public final static int hvac_auto = 0x7f100111;

		public final static int hvac_high_temp = 0x7f100112;

		public final static int hvac_locked = 0x7f100113;

		public final static int hvac_low_temp = 0x7f100114;

		public final static int hvac_tab_label;
		static {
			hvac_tab_label = 0x7f100115;
		}

		public final static int hvac_title_label = 0x7f100116;

		public final static int hvac_togl_mode = 0x7f100117;

		public final static int ignore_battery_optimizaion = 0x7f100118;

		public final static int info = 0x7f100119;

		public final static int intialising_message = 0x7f10011a;

		public final static int ivi_compatibility_error_msg = 0x7f10011b;

		public final static int ivi_disconnected = 0x7f10011c;

		public final static int kill_switch_message = 0x7f10011d;

		public final static int killometers;
		static {
			killometers = 0x7f10011e;
		}

		public final static int labelKconnect = 0x7f10011f;

		/**
		 * label_off and label_on are consecutive (0x7f100120, 0x7f100121). Neither is a
		 * compile-time constant.
		 */
		public final static int label_off;
		static {
			label_off = 0x7f100120;
		}

		public final static int label_on;
		static {
			label_on = 0x7f100121;
		}

		public final static int loading_results = 0x7f100123;

		public final static int max_device_msg = 0x7f100125;

		public final static int menu = 0x7f100127;

		public final static int message = 0x7f100128;

		public final static int meters;
		static {
			meters = 0x7f100129;
		}

		public final static int miles;
		static {
			miles = 0x7f10012a;
		}

		public final static int minutes;
		static {
			minutes = 0x7f10012b;
		}

		public final static int mirror_app = 0x7f10012c;

		public final static int mr_media_route_button_content_description = 0x7f10012d;

		public final static int mr_media_route_chooser_searching = 0x7f10012e;

		public final static int mr_media_route_chooser_title = 0x7f10012f;

		public final static int mr_media_route_controller_disconnect = 0x7f100130;

		public final static int mr_media_route_controller_pause = 0x7f100131;

		public final static int mr_media_route_controller_play = 0x7f100132;

		public final static int mr_media_route_controller_settings_description = 0x7f100133;

		public final static int mr_media_route_controller_stop = 0x7f100134;

		public final static int mr_system_route_name = 0x7f100135;

		public final static int mr_user_route_category_name = 0x7f100136;

		public final static int msg_delete_song = 0x7f100137;

		public final static int name = 0x7f100139;

		public final static int navi_back_title = 0x7f10013a;

		public final static int navi_tab_label;
		static {
			navi_tab_label = 0x7f10013b;
		}

		public final static int navigation_app = 0x7f10013d;

		public final static int navigation_stopped = 0x7f10013e;

		public final static int need_help;
		static {
			need_help = 0x7f100140;
		}

		public final static int next = 0x7f100141;

		public final static int next_destination = 0x7f100142;

		public final static int nickname_req_placement = 0x7f100143;

		public final static int nickname_required = 0x7f100144;

		public final static int no_address_found = 0x7f100145;

		public final static int no_artist_found = 0x7f100146;

		public final static int no_btn = 0x7f100147;

		/**
		 * Since this is read at run time, a change here is seen by existing callers without
		 * recompiling them. That is not so for the plain constants around it.
		 */
		public final static int no_data_found;
		static {
			no_data_found = 0x7f100148;
		}

		public final static int no_fav_saved = 0x7f100149;

		public final static int no_playlists_found = 0x7f10014a;

		public final static int no_preview_available = 0x7f10014b;

		public final static int no_provider_available;
		static {
			no_provider_available = 0x7f10014d;
		}

		public final static int no_songs_found = 0x7f10014e;

		public final static int no_source_seleted = 0x7f10014f;

		public final static int no_source_title = 0x7f100150;

		public final static int of = 0x7f100153;

		public final static int off_msg = 0x7f100155;

		public final static int ok_btn = 0x7f100156;

		public final static int one_user_message = 0x7f100158;

		public final static int phone_compatibility_error_msg = 0x7f100161;

		public final static int phone_contacts = 0x7f100162;

		public final static int phone_storage_permission_title;
		static {
			phone_storage_permission_title = 0x7f100163;
		}

		public final static int place_categories = 0x7f100164;

		public final static int playback_error_msg_to_show;
		static {
			playback_error_msg_to_show = 0x7f100165;
		}

		public final static int playback_skipped_error_msg = 0x7f100166;

		public final static int playing_from = 0x7f100167;

		public final static int playlist_reset_msg = 0x7f100168;

		public final static int please_wait = 0x7f100169;

		public final static int poi_along_route_msg = 0x7f10016a;

		public final static int popup_app_rating_dlg_accept_msg = 0x7f10016b;

		public final static int popup_app_rating_dlg_msg = 0x7f10016c;

		public final static int popup_app_rating_dlg_reject_msg = 0x7f10016d;

		public final static int popup_app_rating_dlg_title = 0x7f10016e;

		public final static int power_off = 0x7f10016f;

		public final static int power_on = 0x7f100170;

		public final static int queue = 0x7f100171;

		public final static int rear_climate = 0x7f100173;

		public final static int recent = 0x7f100177;

		public final static int recent_list_empty;
		static {
			recent_list_empty = 0x7f100178;
		}

		public final static int reconnecting = 0x7f10017c;

		public final static int reload = 0x7f10017d;

		public final static int request_accepted = 0x7f10017e;

		public final static int request_access_message = 0x7f10017f;

		public final static int res_go_to = 0x7f100180;

		public final static int res_locked = 0x7f100181;

		public final static int res_menu_blue_ray = 0x7f100182;

		public final static int res_menu_netflix = 0x7f100183;

		public final static int res_menu_pbs_kids = 0x7f100184;

		public final static int res_menu_you_tube = 0x7f100185;

		public final static int res_tab_label;
		static {
			res_tab_label = 0x7f100186;
		}

		public final static int res_title = 0x7f100187;

		public final static int retry_reconnection = 0x7f100188;

		public final static int rights_reserved = 0x7f100189;

		public final static int root = 0x7f10018a;

		public final static int route_number = 0x7f10018b;

		public final static int routes = 0x7f10018c;

		public final static int saved_addresses = 0x7f10018d;

		public final static int search = 0x7f10018e;

		public final static int search_contact = 0x7f10018f;

		public final static int search_content = 0x7f100190;

		public final static int search_menu_title = 0x7f100191;

		/**
		 * searching_nw_timeout (0x7f100195) comes four above search_menu_title (0x7f100191), and
		 * searching_nws follows it at 0x7f100196.
		 */
		public final static int searching_nw_timeout;
		static {
			searching_nw_timeout = 0x7f100195;
		}

		public final static int searching_nws = 0x7f100196;

		public final static int select = 0x7f100197;

		public final static int select_audio_source = 0x7f100198;

		public final static int send_to_driver = 0x7f10019a;

		public final static int set_preferences = 0x7f10019b;

		public final static int settings = 0x7f10019c;

		public final static int shared_by = 0x7f1001a1;

		public final static int similar_addresses = 0x7f1001a2;

		public final static int socialplaylist_tab_label;
		static {
			socialplaylist_tab_label = 0x7f1001a5;
		}

		public final static int song = 0x7f1001a6;

		public final static int song_added_to_sp = 0x7f1001a7;

		public final static int song_added_toast_message = 0x7f1001a8;

		public final static int song_select_fail;
		static {
			song_select_fail = 0x7f1001a9;
		}

		public final static int song_source_artist = 0x7f1001aa;

		public final static int song_source_playlist = 0x7f1001ab;

		public final static int song_source_song = 0x7f1001ac;

		public final static int source_select_fail = 0x7f1001ad;

		public final static int status_bar_notification_info_overflow = 0x7f1001ae;

		public final static int store_picture_message = 0x7f1001af;

		public final static int store_picture_title = 0x7f1001b0;

		public final static int str_no_cached_data = 0x7f1001b1;

		public final static int terms_and_conditions_msg = 0x7f1001b8;

		public final static int terms_and_conditions_title = 0x7f1001b9;

		public final static int title_activity_bt = 0x7f1001bb;

		public final static int title_activity_splash = 0x7f1001bc;

		public final static int title_activity_tes = 0x7f1001bd;

		public final static int title_artists = 0x7f1001be;

		public final static int title_ask_to_add_song = 0x7f1001bf;

		public final static int title_current_playlist = 0x7f1001c0;

		public final static int title_playlists = 0x7f1001c1;

		public final static int title_song = 0x7f1001c2;

		public final static int total_songs = 0x7f1001c4;

		public final static int track_exist_message = 0x7f1001c5;

		public final static int track_exist_title = 0x7f1001c6;

		public final static int tuner_app = 0x7f1001c7;

		public final static int unknown = 0x7f1001c9;

		/**
		 * update_ivi_message and update_phone_message are static-block fields. update_message
		 * between them (0x7f1001cc) is a plain constant.
		 */
		public final static int update_ivi_message;
		static {
			update_ivi_message = 0x7f1001cb;
		}

		public final static int update_message = 0x7f1001cc;

		public final static int update_phone_message;
		static {
			update_phone_message = 0x7f1001cd;
		}

		public final static int vehicle_connected_over_hfp;
		static {
			vehicle_connected_over_hfp = 0x7f1001ce;
		}

		public final static int vehicle_nw_disconnected = 0x7f1001d0;

		public final static int vendor = 0x7f1001d1;

		public final static int version = 0x7f1001d2;

		public final static int view = 0x7f1001d3;

		public final static int wallet_buy_button_place_holder = 0x7f1001d4;

		public final static int web_view = 0x7f1001d5;

		public final static int website = 0x7f1001d6;

		public final static int wifi = 0x7f1001d8;

		public final static int wifi_off_msg;
		static {
			wifi_off_msg = 0x7f1001d9;
		}

		public final static int wifi_pop_up = 0x7f1001da;

		public final static int wrong_nw_header = 0x7f1001db;

		public final static int wrong_nw_message;
		static {
			wrong_nw_message = 0x7f1001dc;
		}

		public final static int yards;
		static {
			yards = 0x7f1001dd;
		}

		/**
		 * This is the highest value in Strings, 0x7f1001de. The ids span 0x7f100017 to 0x7f1001de,
		 * a difference of 0x1c7 (455), with gaps along the way.
		 */
		public final static int yes_btn = 0x7f1001de;
	}
}
