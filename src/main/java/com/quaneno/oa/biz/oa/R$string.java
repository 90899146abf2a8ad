/*
 * Holds the integer ids that the app's Android code passes to calls such as Context.getString or
 * TextView.setText to fetch a piece of localized text. It has no logic, only 616 public static
 * final int constants and a private constructor. A caller names a field, and the platform resolves
 * that number against the string table packaged with the app, then returns the text for the
 * current locale. Values climb by one from 2131623936 to 2131624551 as the names advance in ASCII
 * order. No state is shared and no call order applies, because every field is a constant and the
 * class is never instantiated.
 */
package com.quaneno.oa.biz.oa;

/**
 * Final, with only static members, so nothing can extend it and no instance is ever needed. The
 * dollar sign is an ordinary part of this identifier and must be written as it stands. Each field
 * is a constant variable of primitive type, so code that reads one copies the literal into itself
 * when it is built. A number edited here therefore reaches code that was built earlier only after
 * that code is rebuilt.
 */
public final class R$string {
   /**
    * Smallest value in the table, and the point the counting starts from. The next field is
    * 2131623937 and each later field adds one. The 27 names starting abc_ therefore fill
    * 2131623936 through 2131623962, since 2131623962 − 2131623936 + 1 = 27.
    */
   public static final int abc_action_bar_home_description = 2131623936;
   /**
    * Ordering example: this name and the one above share abc_action_bar_ and first differ at u
    * versus h. Since h sorts first, home takes 2131623936 and up takes the next number.
    */
   public static final int abc_action_bar_up_description = 2131623937;
   public static final int abc_action_menu_overflow_description = 2131623938;
   public static final int abc_action_mode_done = 2131623939;
   public static final int abc_activity_chooser_view_see_all = 2131623940;
   public static final int abc_activitychooserview_choose_application = 2131623941;
   public static final int abc_capital_off = 2131623942;
   public static final int abc_capital_on = 2131623943;
   /**
    * The nine names from here through abc_menu_sym_shortcut_label sit together because they share
    * the start abc_menu_. abc_prepend_shortcut_label ends the same way but lands after them at
    * 2131623953, because the leading characters decide the order, not the suffix.
    */
   public static final int abc_menu_alt_shortcut_label = 2131623944;
   public static final int abc_menu_ctrl_shortcut_label = 2131623945;
   public static final int abc_menu_delete_shortcut_label = 2131623946;
   public static final int abc_menu_enter_shortcut_label = 2131623947;
   public static final int abc_menu_function_shortcut_label = 2131623948;
   public static final int abc_menu_meta_shortcut_label = 2131623949;
   public static final int abc_menu_shift_shortcut_label = 2131623950;
   public static final int abc_menu_space_shortcut_label = 2131623951;
   public static final int abc_menu_sym_shortcut_label = 2131623952;
   public static final int abc_prepend_shortcut_label = 2131623953;
   public static final int abc_search_hint = 2131623954;
   public static final int abc_searchview_description_clear = 2131623955;
   public static final int abc_searchview_description_query = 2131623956;
   public static final int abc_searchview_description_search = 2131623957;
   public static final int abc_searchview_description_submit = 2131623958;
   public static final int abc_searchview_description_voice = 2131623959;
   public static final int abc_shareactionprovider_share_with = 2131623960;
   public static final int abc_shareactionprovider_share_with_application = 2131623961;
   public static final int abc_toolbar_collapse_description = 2131623962;
   /**
    * The 19 agentweb_ names run from this value to agentweb_trickter at 2131623981, since
    * 2131623981 − 2131623963 + 1 = 19. They follow abc_toolbar_collapse_description directly
    * because abc sorts before age at the second letter.
    */
   public static final int agentweb_camera = 2131623963;
   public static final int agentweb_cancel = 2131623964;
   public static final int agentweb_click_open = 2131623965;
   public static final int agentweb_coming_soon_download = 2131623966;
   public static final int agentweb_current_downloaded_length = 2131623967;
   public static final int agentweb_current_downloading_progress = 2131623968;
   public static final int agentweb_default_page_error = 2131623969;
   public static final int agentweb_download = 2131623970;
   public static final int agentweb_download_fail = 2131623971;
   public static final int agentweb_download_task_has_been_exist = 2131623972;
   public static final int agentweb_file_chooser = 2131623973;
   public static final int agentweb_file_download = 2131623974;
   public static final int agentweb_honeycomblow = 2131623975;
   public static final int agentweb_leave = 2131623976;
   public static final int agentweb_leave_app_and_go_other_page = 2131623977;
   public static final int agentweb_loading = 2131623978;
   public static final int agentweb_max_file_length_limit = 2131623979;
   public static final int agentweb_tips = 2131623980;
   public static final int agentweb_trickter = 2131623981;
   /**
    * No two fields share a value, because each is one above the one before it. Any of them can
    * therefore key a map or label a case in a switch over a resource id without clashing with
    * another, and being a constant expression is what makes the case label legal. Passing an int
    * here that matches no string resource makes Resources.getString throw
    * Resources.NotFoundException rather than return null.
    */
   public static final int app_name = 2131623982;
   public static final int appbar_scrolling_view_behavior = 2131623983;
   public static final int bottom_sheet_behavior = 2131623984;
   /**
    * Names ending in _easy_photos are scattered rather than grouped: this one is 2131623985,
    * cancel_easy_photos is the next number, and selector_easy_photos is 2131624479. Code that
    * needs all of them must list them by name, not by a numeric range.
    */
   public static final int camera_temp_file_error_easy_photos = 2131623985;
   public static final int cancel_easy_photos = 2131623986;
   public static final int character_counter_content_description = 2131623987;
   public static final int character_counter_overflowed_content_description = 2131623988;
   public static final int character_counter_pattern = 2131623989;
   public static final int chip_text = 2131623990;
   public static final int clear_text_end_icon_content_description = 2131623991;
   /**
    * The 18 common_ names run from 2131623992 to common_sign_success at 2131624009, since
    * 2131624009 − 2131623992 + 1 = 18. This block crosses 2131624000 at common_load_failure, which
    * shows the values are a plain count with no break at round numbers.
    */
   public static final int common_browser_not_find = 2131623992;
   public static final int common_cancel = 2131623993;
   public static final int common_confirm = 2131623994;
   public static final int common_confirm_signed = 2131623995;
   public static final int common_filemanager_not_find = 2131623996;
   public static final int common_language_cn = 2131623997;
   public static final int common_language_en = 2131623998;
   public static final int common_load_empty = 2131623999;
   public static final int common_load_failure = 2131624000;
   public static final int common_loading = 2131624001;
   public static final int common_location_error_tips = 2131624002;
   public static final int common_location_permission_denied = 2131624003;
   public static final int common_meike_title = 2131624004;
   public static final int common_net_error = 2131624005;
   public static final int common_reload = 2131624006;
   public static final int common_search_hint = 2131624007;
   public static final int common_shanglv_title = 2131624008;
   public static final int common_sign_success = 2131624009;
   public static final int done_easy_photos = 2131624010;
   public static final int edit_easy_photos = 2131624011;
   public static final int empty_easy_photos = 2131624012;
   public static final int fab_transformation_scrim_behavior = 2131624013;
   public static final int fab_transformation_sheet_behavior = 2131624014;
   /**
    * The seven short day names fri, mon, sat, sun, thu, tue and wed are placed by spelling, not by
    * weekday order. Here fri is 2131624015, mon is 2131624051 and sun is 2131624508. Mapping a
    * weekday to its label needs an explicit lookup from day to field, not arithmetic on these
    * numbers.
    */
   public static final int fri = 2131624015;
   public static final int geely_car_group = 2131624016;
   public static final int gif_easy_photos = 2131624017;
   public static final int hide_bottom_view_on_scroll_behavior = 2131624018;
   /**
    * The 29 hms_ names run from 2131624019 to hms_update_title at 2131624047, since 2131624047 −
    * 2131624019 + 1 = 29. Inside the block, hms_download_failure precedes hms_download_no_space
    * and hms_download_retry by spelling alone.
    */
   public static final int hms_abort = 2131624019;
   public static final int hms_abort_message = 2131624020;
   public static final int hms_base_vmall = 2131624021;
   public static final int hms_bindfaildlg_message = 2131624022;
   public static final int hms_bindfaildlg_title = 2131624023;
   public static final int hms_cancel = 2131624024;
   public static final int hms_check_failure = 2131624025;
   public static final int hms_check_no_update = 2131624026;
   public static final int hms_checking = 2131624027;
   public static final int hms_confirm = 2131624028;
   public static final int hms_download_failure = 2131624029;
   public static final int hms_download_no_space = 2131624030;
   public static final int hms_download_retry = 2131624031;
   public static final int hms_downloading = 2131624032;
   public static final int hms_downloading_loading = 2131624033;
   public static final int hms_downloading_new = 2131624034;
   public static final int hms_gamebox_name = 2131624035;
   public static final int hms_install = 2131624036;
   public static final int hms_install_message = 2131624037;
   public static final int hms_push_channel = 2131624038;
   public static final int hms_push_google = 2131624039;
   public static final int hms_push_vmall = 2131624040;
   public static final int hms_retry = 2131624041;
   public static final int hms_update = 2131624042;
   public static final int hms_update_continue = 2131624043;
   public static final int hms_update_message = 2131624044;
   public static final int hms_update_message_new = 2131624045;
   public static final int hms_update_nettype = 2131624046;
   public static final int hms_update_title = 2131624047;
   public static final int icon_content_description = 2131624048;
   public static final int ijkplayer_dummy = 2131624049;
   public static final int jump_ad = 2131624050;
   public static final int mon = 2131624051;
   public static final int msg_no_camera_easy_photos = 2131624052;
   public static final int mtrl_chip_close_icon_content_description = 2131624053;
   public static final int no_net = 2131624054;
   public static final int no_photos_easy_photos = 2131624055;
   public static final int no_url = 2131624056;
   /**
    * Start of the largest block: 397 names beginning oa_, running from 2131624057 to
    * oa_zhizhen_new_version at 2131624453, since 2131624453 − 2131624057 + 1 = 397. That is more
    * than half of the 616 constants. It comes right after no_url because o sorts after n.
    */
   public static final int oa_about = 2131624057;
   public static final int oa_account = 2131624058;
   public static final int oa_add_attachment_title = 2131624059;
   public static final int oa_add_oa_contact_select_outer = 2131624060;
   public static final int oa_add_schedule_meeting_desc = 2131624061;
   public static final int oa_add_workflow = 2131624062;
   public static final int oa_address_empty = 2131624063;
   public static final int oa_afternoon = 2131624064;
   public static final int oa_alarm_format = 2131624065;
   public static final int oa_alarm_set = 2131624066;
   /**
    * A name that is a prefix of another sorts first. oa_all is 2131624067 and is followed by
    * oa_all_columns, oa_all_day, oa_all_read and oa_all_selected, which end at 2131624071.
    */
   public static final int oa_all = 2131624067;
   public static final int oa_all_columns = 2131624068;
   public static final int oa_all_day = 2131624069;
   public static final int oa_all_read = 2131624070;
   public static final int oa_all_selected = 2131624071;
   public static final int oa_app_edit_tips = 2131624072;
   public static final int oa_attachment_detail = 2131624073;
   public static final int oa_attachment_list = 2131624074;
   public static final int oa_attendees = 2131624075;
   public static final int oa_attendees_count = 2131624076;
   public static final int oa_auth_code_input = 2131624077;
   public static final int oa_auth_code_login = 2131624078;
   public static final int oa_auth_code_retry = 2131624079;
   public static final int oa_auth_code_send_tips = 2131624080;
   public static final int oa_auto_setting_time_compare_tips = 2131624081;
   public static final int oa_auto_setting_time_select_tips = 2131624082;
   public static final int oa_bpm_todo_tips = 2131624083;
   public static final int oa_bug = 2131624084;
   public static final int oa_business_card = 2131624085;
   public static final int oa_can_daka = 2131624086;
   public static final int oa_cancel = 2131624087;
   public static final int oa_cancel_all_selected = 2131624088;
   public static final int oa_cancel_star_email = 2131624089;
   public static final int oa_cant_daka = 2131624090;
   public static final int oa_cant_open_resource = 2131624091;
   public static final int oa_check = 2131624092;
   public static final int oa_clear_cache = 2131624093;
   public static final int oa_clear_over = 2131624094;
   public static final int oa_click_to_add_my_items = 2131624095;
   public static final int oa_click_to_sign_in = 2131624096;
   public static final int oa_company = 2131624097;
   public static final int oa_company_position = 2131624098;
   public static final int oa_complete = 2131624099;
   public static final int oa_complete_count = 2131624100;
   public static final int oa_confirm = 2131624101;
   public static final int oa_contact = 2131624102;
   public static final int oa_contact_empty = 2131624103;
   public static final int oa_contact_no_permission = 2131624104;
   public static final int oa_contact_people_empty = 2131624105;
   public static final int oa_contact_search = 2131624106;
   public static final int oa_contact_select = 2131624107;
   public static final int oa_contact_select_outer = 2131624108;
   public static final int oa_contact_select_outer_input_email = 2131624109;
   /**
    * The _1 variant follows its base name at 2131624111 by the same prefix rule. They are two
    * separate entries with separate numbers, so changing the text behind one leaves the other
    * unchanged.
    */
   public static final int oa_contact_selected_count = 2131624110;
   public static final int oa_contact_selected_count_1 = 2131624111;
   public static final int oa_content_empty = 2131624112;
   public static final int oa_copied = 2131624113;
   public static final int oa_copy_send = 2131624114;
   public static final int oa_copy_success = 2131624115;
   public static final int oa_create_workflow = 2131624116;
   public static final int oa_creative_commons = 2131624117;
   public static final int oa_daka = 2131624118;
   public static final int oa_date = 2131624119;
   public static final int oa_delete = 2131624120;
   public static final int oa_delete_success = 2131624121;
   public static final int oa_department = 2131624122;
   public static final int oa_detail = 2131624123;
   public static final int oa_dont_need_room = 2131624124;
   public static final int oa_dont_save = 2131624125;
   public static final int oa_download_error = 2131624126;
   public static final int oa_download_error_click_retry = 2131624127;
   public static final int oa_download_error_please_retry = 2131624128;
   public static final int oa_download_net_type_tips = 2131624129;
   public static final int oa_download_progress = 2131624130;
   public static final int oa_downloading = 2131624131;
   public static final int oa_draft_save_check = 2131624132;
   public static final int oa_drag_change_order = 2131624133;
   public static final int oa_edit = 2131624134;
   public static final int oa_edit_my_app = 2131624135;
   /**
    * The 30 names starting oa_email run from this value to oa_email_unread_set at 2131624165,
    * since 2131624165 − 2131624136 + 1 = 30. oa_empty comes next because p sorts after a in the
    * second word.
    */
   public static final int oa_email = 2131624136;
   public static final int oa_email_address_error = 2131624137;
   public static final int oa_email_all = 2131624138;
   /**
    * These three names differ only in trailing characters: the bare name is 2131624139, the one
    * ending in an underscore is 2131624140, and the one ending in _secret_ is 2131624141. Each
    * trailing underscore is part of its identifier, so dropping one selects a different field or
    * fails to compile.
    */
   public static final int oa_email_copy = 2131624139;
   public static final int oa_email_copy_ = 2131624140;
   public static final int oa_email_copy_secret_ = 2131624141;
   public static final int oa_email_delete_tips = 2131624142;
   public static final int oa_email_detail = 2131624143;
   public static final int oa_email_edit_title = 2131624144;
   public static final int oa_email_email_meeting_accept = 2131624145;
   public static final int oa_email_email_meeting_refuse = 2131624146;
   public static final int oa_email_email_meeting_wait = 2131624147;
   public static final int oa_email_folder = 2131624148;
   public static final int oa_email_inbox = 2131624149;
   public static final int oa_email_list = 2131624150;
   public static final int oa_email_manage = 2131624151;
   public static final int oa_email_meeting_address = 2131624152;
   public static final int oa_email_meeting_time = 2131624153;
   public static final int oa_email_read_set = 2131624154;
   public static final int oa_email_receiver = 2131624155;
   public static final int oa_email_sdcard_permission_dined_tips = 2131624156;
   public static final int oa_email_sdcard_permission_never_ask_tips = 2131624157;
   public static final int oa_email_sdcard_permission_request_tips = 2131624158;
   public static final int oa_email_search = 2131624159;
   public static final int oa_email_send = 2131624160;
   public static final int oa_email_star_cancel = 2131624161;
   public static final int oa_email_star_set = 2131624162;
   public static final int oa_email_title_ = 2131624163;
   public static final int oa_email_unread_count = 2131624164;
   public static final int oa_email_unread_set = 2131624165;
   public static final int oa_empty = 2131624166;
   public static final int oa_encode_error = 2131624167;
   public static final int oa_end_time_cannot_be_less_than_start_time = 2131624168;
   public static final int oa_fast_sign_success = 2131624169;
   public static final int oa_feedback = 2131624170;
   public static final int oa_feedback_desc_min_tips = 2131624171;
   public static final int oa_feedback_image_tips = 2131624172;
   public static final int oa_file_path_error = 2131624173;
   public static final int oa_file_preview = 2131624174;
   public static final int oa_file_preview_service_init_error = 2131624175;
   public static final int oa_file_preview_unsupport = 2131624176;
   public static final int oa_file_size = 2131624177;
   public static final int oa_find_new_version = 2131624178;
   public static final int oa_forenoon = 2131624179;
   public static final int oa_forget_pwd = 2131624180;
   public static final int oa_forward = 2131624181;
   public static final int oa_free = 2131624182;
   public static final int oa_get_auth_code = 2131624183;
   public static final int oa_go_setting = 2131624184;
   public static final int oa_go_to_setting = 2131624185;
   public static final int oa_group_notice = 2131624186;
   public static final int oa_has_attachment = 2131624187;
   public static final int oa_help = 2131624188;
   public static final int oa_hide = 2131624189;
   public static final int oa_holding_group_schedule = 2131624190;
   public static final int oa_home = 2131624191;
   public static final int oa_home_email = 2131624192;
   public static final int oa_human_affairs = 2131624193;
   public static final int oa_i_know = 2131624194;
   public static final int oa_icon_add = 2131624195;
   public static final int oa_icon_daka = 2131624196;
   public static final int oa_icon_search = 2131624197;
   public static final int oa_input_account = 2131624198;
   public static final int oa_input_mobile = 2131624199;
   public static final int oa_input_pwd = 2131624200;
   public static final int oa_invitee = 2131624201;
   public static final int oa_is_last_version = 2131624202;
   public static final int oa_join_count = 2131624203;
   public static final int oa_join_count_custom = 2131624204;
   public static final int oa_known = 2131624205;
   public static final int oa_latest_system = 2131624206;
   public static final int oa_location_ing = 2131624207;
   public static final int oa_location_permission_request_tips = 2131624208;
   public static final int oa_location_retry = 2131624209;
   public static final int oa_login = 2131624210;
   public static final int oa_login_authcode = 2131624211;
   public static final int oa_login_time_out = 2131624212;
   public static final int oa_logout = 2131624213;
   public static final int oa_logout_check = 2131624214;
   public static final int oa_master = 2131624215;
   public static final int oa_meeting_add_attendees_repeat_tips = 2131624216;
   public static final int oa_meeting_add_attendees_success = 2131624217;
   public static final int oa_meeting_attachment_max_num_tips = 2131624218;
   public static final int oa_meeting_day_limit = 2131624219;
   public static final int oa_meeting_note = 2131624220;
   public static final int oa_meeting_qr_code_tips = 2131624221;
   public static final int oa_meeting_room_book_tips = 2131624222;
   public static final int oa_meeting_room_book_workflow = 2131624223;
   public static final int oa_meeting_room_need_approval = 2131624224;
   public static final int oa_meeting_sign = 2131624225;
   public static final int oa_meeting_sign_in_detail = 2131624226;
   public static final int oa_meeting_sign_in_success = 2131624227;
   public static final int oa_meeting_sign_in_tips = 2131624228;
   public static final int oa_meeting_sign_in_tips_2 = 2131624229;
   public static final int oa_meeting_sign_in_tips_3 = 2131624230;
   public static final int oa_meeting_sign_over_tips = 2131624231;
   public static final int oa_meeting_signed_in_count = 2131624232;
   public static final int oa_meeting_time_limit = 2131624233;
   public static final int oa_meeting_unsign_in_count = 2131624234;
   public static final int oa_message_count = 2131624235;
   public static final int oa_message_list = 2131624236;
   public static final int oa_more = 2131624237;
   public static final int oa_more_schedule = 2131624238;
   public static final int oa_move = 2131624239;
   public static final int oa_move_email_title = 2131624240;
   public static final int oa_multi_language = 2131624241;
   public static final int oa_my_app = 2131624242;
   public static final int oa_my_card = 2131624243;
   public static final int oa_my_columns = 2131624244;
   public static final int oa_my_department = 2131624245;
   public static final int oa_my_message = 2131624246;
   /**
    * Underscore sorts before letters. oa_my_message (2131624246) precedes this name (2131624247)
    * because _ is code 95 and a is code 97 in ASCII, even though my_ and myapp look alike to a
    * reader.
    */
   public static final int oa_myapp_add = 2131624247;
   public static final int oa_myapp_divider = 2131624248;
   public static final int oa_myself = 2131624249;
   public static final int oa_name_pre = 2131624250;
   public static final int oa_new_schedule = 2131624251;
   public static final int oa_new_version = 2131624252;
   public static final int oa_news = 2131624253;
   public static final int oa_news_ascription_company = 2131624254;
   public static final int oa_news_detail = 2131624255;
   public static final int oa_news_dynamic = 2131624256;
   public static final int oa_news_news_search = 2131624257;
   public static final int oa_news_search_empty = 2131624258;
   public static final int oa_news_search_hint = 2131624259;
   public static final int oa_news_search_result_count = 2131624260;
   public static final int oa_news_type = 2131624261;
   public static final int oa_next = 2131624262;
   public static final int oa_no_email_cant_select = 2131624263;
   public static final int oa_nothing = 2131624264;
   public static final int oa_notification_permission_tips = 2131624265;
   public static final int oa_number_auth_code_input = 2131624266;
   public static final int oa_official_document = 2131624267;
   public static final int oa_open_workflow = 2131624268;
   public static final int oa_other = 2131624269;
   public static final int oa_other_app = 2131624270;
   public static final int oa_other_device_login = 2131624271;
   public static final int oa_param_error = 2131624272;
   public static final int oa_password = 2131624273;
   public static final int oa_password_login = 2131624274;
   public static final int oa_permission_never_ask_tips = 2131624275;
   public static final int oa_person_info = 2131624276;
   public static final int oa_personal_center = 2131624277;
   public static final int oa_phone = 2131624278;
   public static final int oa_phone_state_permission_request_tips = 2131624279;
   public static final int oa_press_again_to_back = 2131624280;
   public static final int oa_problem_desc = 2131624281;
   public static final int oa_problem_desc_hint = 2131624282;
   public static final int oa_problem_type = 2131624283;
   public static final int oa_profile_photo = 2131624284;
   public static final int oa_push_manager = 2131624285;
   public static final int oa_push_message = 2131624286;
   public static final int oa_qj_tips = 2131624287;
   public static final int oa_qr_scan = 2131624288;
   public static final int oa_read = 2131624289;
   public static final int oa_receiver_cant_empty = 2131624290;
   public static final int oa_recommend_app = 2131624291;
   public static final int oa_regulatory_framework = 2131624292;
   public static final int oa_remark = 2131624293;
   public static final int oa_reply = 2131624294;
   public static final int oa_reply_all = 2131624295;
   public static final int oa_role_select_title = 2131624296;
   public static final int oa_room_count = 2131624297;
   public static final int oa_room_forbid_tips = 2131624298;
   public static final int oa_room_next_time = 2131624299;
   public static final int oa_room_pre_time = 2131624300;
   public static final int oa_save = 2131624301;
   public static final int oa_save_failed = 2131624302;
   public static final int oa_save_success = 2131624303;
   /**
    * The 34 names starting oa_schedule run from 2131624304 to oa_schedule_title_length_limit at
    * 2131624337, since 2131624337 − 2131624304 + 1 = 34. oa_search_all follows because c sorts
    * before e in sche versus sear.
    */
   public static final int oa_schedule = 2131624304;
   public static final int oa_schedule_add = 2131624305;
   public static final int oa_schedule_add_attachment_desc = 2131624306;
   public static final int oa_schedule_alarm = 2131624307;
   public static final int oa_schedule_alarm_calendar_permission_dined_tips = 2131624308;
   public static final int oa_schedule_alarm_calendar_permission_request_tips = 2131624309;
   /**
    * These ten alarm-format names, 2131624310 through 2131624319, follow spelling: day, empty,
    * hour, min, start, week, each unit followed by its _after form. Their numbers neither rise
    * with the size of the unit nor pair units in a fixed stride, so choosing one must go by name.
    */
   public static final int oa_schedule_alarm_time_format_day = 2131624310;
   public static final int oa_schedule_alarm_time_format_day_after = 2131624311;
   public static final int oa_schedule_alarm_time_format_empty = 2131624312;
   public static final int oa_schedule_alarm_time_format_hour = 2131624313;
   public static final int oa_schedule_alarm_time_format_hour_after = 2131624314;
   public static final int oa_schedule_alarm_time_format_min = 2131624315;
   public static final int oa_schedule_alarm_time_format_min_after = 2131624316;
   public static final int oa_schedule_alarm_time_format_start = 2131624317;
   public static final int oa_schedule_alarm_time_format_week = 2131624318;
   public static final int oa_schedule_alarm_time_format_week_after = 2131624319;
   public static final int oa_schedule_attendees_time_conflict = 2131624320;
   public static final int oa_schedule_calendar_permission_dined_tips = 2131624321;
   public static final int oa_schedule_calendar_permission_request_tips = 2131624322;
   public static final int oa_schedule_delete_confirm = 2131624323;
   public static final int oa_schedule_deleted = 2131624324;
   public static final int oa_schedule_detail = 2131624325;
   public static final int oa_schedule_edit = 2131624326;
   public static final int oa_schedule_empty = 2131624327;
   public static final int oa_schedule_end = 2131624328;
   public static final int oa_schedule_header_over = 2131624329;
   public static final int oa_schedule_header_todo = 2131624330;
   public static final int oa_schedule_people_empty_tips = 2131624331;
   public static final int oa_schedule_room = 2131624332;
   public static final int oa_schedule_start = 2131624333;
   public static final int oa_schedule_status_now = 2131624334;
   public static final int oa_schedule_status_over = 2131624335;
   public static final int oa_schedule_title_hint = 2131624336;
   public static final int oa_schedule_title_length_limit = 2131624337;
   /**
    * The 19 names starting oa_search run from 2131624338 to oa_search_workflow_hint at 2131624356,
    * since 2131624356 − 2131624338 + 1 = 19.
    */
   public static final int oa_search_all = 2131624338;
   public static final int oa_search_all_result = 2131624339;
   public static final int oa_search_column_tips = 2131624340;
   public static final int oa_search_contact = 2131624341;
   public static final int oa_search_contact_hint = 2131624342;
   public static final int oa_search_done = 2131624343;
   public static final int oa_search_email_hint = 2131624344;
   public static final int oa_search_empty = 2131624345;
   public static final int oa_search_entrance = 2131624346;
   public static final int oa_search_hint = 2131624347;
   public static final int oa_search_history = 2131624348;
   public static final int oa_search_launch = 2131624349;
   public static final int oa_search_news_hint = 2131624350;
   public static final int oa_search_news_title = 2131624351;
   public static final int oa_search_result_count = 2131624352;
   public static final int oa_search_todo = 2131624353;
   public static final int oa_search_total = 2131624354;
   public static final int oa_search_workflow_entrance_hint = 2131624355;
   public static final int oa_search_workflow_hint = 2131624356;
   public static final int oa_see_map = 2131624357;
   public static final int oa_select_identity = 2131624358;
   public static final int oa_select_role_check_tips = 2131624359;
   public static final int oa_selected_identity_permission = 2131624360;
   public static final int oa_send_success = 2131624361;
   public static final int oa_set_all_read = 2131624362;
   public static final int oa_set_read = 2131624363;
   public static final int oa_set_star_email = 2131624364;
   public static final int oa_set_success = 2131624365;
   public static final int oa_set_unread = 2131624366;
   public static final int oa_setting = 2131624367;
   public static final int oa_share = 2131624368;
   public static final int oa_share_copy = 2131624369;
   public static final int oa_share_weixin = 2131624370;
   /**
    * oa_sign and the twelve oa_sign_ names after it, through oa_sign_type at 2131624383, all come
    * before oa_signin_setting at 2131624384. The underscore (95) sorts below i (105) at the
    * position where sign_ and signin part.
    */
   public static final int oa_sign = 2131624371;
   public static final int oa_sign_date = 2131624372;
   public static final int oa_sign_forbid = 2131624373;
   public static final int oa_sign_in = 2131624374;
   public static final int oa_sign_in_ing = 2131624375;
   public static final int oa_sign_in_location_permission_dined_tips = 2131624376;
   public static final int oa_sign_in_location_permission_request_tips = 2131624377;
   public static final int oa_sign_in_phone_state_permission_dined_tips = 2131624378;
   public static final int oa_sign_out = 2131624379;
   public static final int oa_sign_success = 2131624380;
   public static final int oa_sign_time = 2131624381;
   public static final int oa_sign_time_out = 2131624382;
   public static final int oa_sign_type = 2131624383;
   /**
    * The 16 oa_signin_setting names run from 2131624384 to oa_signin_setting_push_tips at
    * 2131624399, since 2131624399 − 2131624384 + 1 = 16. Each _in and _out entry is followed by
    * its _tips entry, and both are adjacent to their group's own _tips name by spelling.
    */
   public static final int oa_signin_setting = 2131624384;
   public static final int oa_signin_setting_alarm_time = 2131624385;
   public static final int oa_signin_setting_auto = 2131624386;
   public static final int oa_signin_setting_auto_in = 2131624387;
   public static final int oa_signin_setting_auto_in_tips = 2131624388;
   public static final int oa_signin_setting_auto_out = 2131624389;
   public static final int oa_signin_setting_auto_out_tips = 2131624390;
   public static final int oa_signin_setting_auto_tips = 2131624391;
   public static final int oa_signin_setting_close = 2131624392;
   public static final int oa_signin_setting_close_tips = 2131624393;
   public static final int oa_signin_setting_push = 2131624394;
   public static final int oa_signin_setting_push_in = 2131624395;
   public static final int oa_signin_setting_push_in_tips = 2131624396;
   public static final int oa_signin_setting_push_out = 2131624397;
   public static final int oa_signin_setting_push_out_tips = 2131624398;
   public static final int oa_signin_setting_push_tips = 2131624399;
   public static final int oa_skip_advertisement = 2131624400;
   public static final int oa_sms_alarm = 2131624401;
   public static final int oa_submit = 2131624402;
   public static final int oa_submit_success = 2131624403;
   public static final int oa_suggest = 2131624404;
   public static final int oa_switch_identity = 2131624405;
   public static final int oa_system_setting = 2131624406;
   public static final int oa_tech_group_schedule = 2131624407;
   public static final int oa_theme_empty = 2131624408;
   public static final int oa_theme_empty_confirm = 2131624409;
   public static final int oa_todo_center = 2131624410;
   public static final int oa_todo_setting = 2131624411;
   public static final int oa_unread_email = 2131624412;
   public static final int oa_update_finish = 2131624413;
   public static final int oa_update_finish_click_install = 2131624414;
   public static final int oa_update_now = 2131624415;
   public static final int oa_urgent = 2131624416;
   public static final int oa_verification_code = 2131624417;
   public static final int oa_version_code = 2131624418;
   public static final int oa_version_update = 2131624419;
   public static final int oa_view_details = 2131624420;
   public static final int oa_view_progress = 2131624421;
   public static final int oa_work_app_result = 2131624422;
   /**
    * The 26 names starting oa_workflow run from 2131624423 to oa_workflow_wait_to_approval at
    * 2131624448, since 2131624448 − 2131624423 + 1 = 26. oa_write_email follows because o sorts
    * before r in wo versus wr.
    */
   public static final int oa_workflow = 2131624423;
   public static final int oa_workflow_approving = 2131624424;
   public static final int oa_workflow_center = 2131624425;
   public static final int oa_workflow_copy = 2131624426;
   public static final int oa_workflow_copy_empty = 2131624427;
   public static final int oa_workflow_copy_filter = 2131624428;
   public static final int oa_workflow_copy_remark_empty = 2131624429;
   public static final int oa_workflow_copy_type_received = 2131624430;
   public static final int oa_workflow_copy_type_received_tips = 2131624431;
   public static final int oa_workflow_copy_type_send = 2131624432;
   public static final int oa_workflow_copy_type_send_tips = 2131624433;
   public static final int oa_workflow_detail = 2131624434;
   public static final int oa_workflow_done = 2131624435;
   public static final int oa_workflow_done_empty = 2131624436;
   public static final int oa_workflow_done_unfinish = 2131624437;
   public static final int oa_workflow_executing = 2131624438;
   public static final int oa_workflow_finished = 2131624439;
   public static final int oa_workflow_group_title = 2131624440;
   public static final int oa_workflow_launch = 2131624441;
   public static final int oa_workflow_launch_empty = 2131624442;
   public static final int oa_workflow_rejected = 2131624443;
   public static final int oa_workflow_search = 2131624444;
   public static final int oa_workflow_todo = 2131624445;
   public static final int oa_workflow_todo_empty = 2131624446;
   public static final int oa_workflow_todo_filter = 2131624447;
   public static final int oa_workflow_wait_to_approval = 2131624448;
   public static final int oa_write_email = 2131624449;
   public static final int oa_write_new_email = 2131624450;
   public static final int oa_write_note = 2131624451;
   public static final int oa_youxing_news = 2131624452;
   public static final int oa_zhizhen_new_version = 2131624453;
   /**
    * First name past the oa_ block, one above oa_zhizhen_new_version. oa_ sorts before ori at the
    * second letter, since a comes before r.
    */
   public static final int original_easy_photos = 2131624454;
   public static final int password_toggle_content_description = 2131624455;
   public static final int path_password_eye = 2131624456;
   public static final int path_password_eye_mask_strike_through = 2131624457;
   public static final int path_password_eye_mask_visible = 2131624458;
   public static final int path_password_strike_through = 2131624459;
   public static final int permissions_again_easy_photos = 2131624460;
   public static final int permissions_die_easy_photos = 2131624461;
   /**
    * The 8 pickerview_ names take 2131624462 through 2131624469. The six unit names between cancel
    * and submit run day, hours, minutes, month, seconds, year, which is spelling order rather than
    * size order.
    */
   public static final int pickerview_cancel = 2131624462;
   public static final int pickerview_day = 2131624463;
   public static final int pickerview_hours = 2131624464;
   public static final int pickerview_minutes = 2131624465;
   public static final int pickerview_month = 2131624466;
   public static final int pickerview_seconds = 2131624467;
   public static final int pickerview_submit = 2131624468;
   public static final int pickerview_year = 2131624469;
   public static final int picture_selection_easy_photos = 2131624470;
   public static final int preview_current_number_easy_photos = 2131624471;
   public static final int push_cat_body = 2131624472;
   public static final int push_cat_head = 2131624473;
   public static final int puzzle_easy_photos = 2131624474;
   public static final int sat = 2131624475;
   public static final int search_menu_title = 2131624476;
   public static final int select_puzzle_photos = 2131624477;
   public static final int selector_action_done_easy_photos = 2131624478;
   public static final int selector_easy_photos = 2131624479;
   public static final int selector_folder_all_easy_photos = 2131624480;
   public static final int selector_folder_all_video_photo_easy_photos = 2131624481;
   public static final int selector_folder_video_easy_photos = 2131624482;
   public static final int selector_image_size_error_easy_photos = 2131624483;
   public static final int selector_image_type_error_easy_photos = 2131624484;
   public static final int selector_permission_error_easy_photos = 2131624485;
   public static final int selector_preview_easy_photos = 2131624486;
   public static final int selector_reach_max_hint_easy_photos = 2131624487;
   public static final int selector_reach_max_image_hint_easy_photos = 2131624488;
   public static final int selector_reach_max_video_hint_easy_photos = 2131624489;
   /**
    * The 17 srl_ names run from 2131624490 to srl_header_update at 2131624506, since 2131624506 −
    * 2131624490 + 1 = 17. All srl_footer_ names come before all srl_header_ names because f sorts
    * before h.
    */
   public static final int srl_component_falsify = 2131624490;
   public static final int srl_content_empty = 2131624491;
   public static final int srl_footer_failed = 2131624492;
   public static final int srl_footer_finish = 2131624493;
   public static final int srl_footer_loading = 2131624494;
   public static final int srl_footer_nothing = 2131624495;
   public static final int srl_footer_pulling = 2131624496;
   public static final int srl_footer_refreshing = 2131624497;
   public static final int srl_footer_release = 2131624498;
   public static final int srl_header_failed = 2131624499;
   public static final int srl_header_finish = 2131624500;
   public static final int srl_header_loading = 2131624501;
   public static final int srl_header_pulling = 2131624502;
   public static final int srl_header_refreshing = 2131624503;
   public static final int srl_header_release = 2131624504;
   public static final int srl_header_secondary = 2131624505;
   public static final int srl_header_update = 2131624506;
   public static final int status_bar_notification_info_overflow = 2131624507;
   /**
    * This name comes after status_bar_notification_info_overflow because the two share st and then
    * t sorts before u. The day labels end up apart here and elsewhere, as noted at fri.
    */
   public static final int sun = 2131624508;
   public static final int template_easy_photos = 2131624509;
   public static final int text_sticker_date_easy_photos = 2131624510;
   public static final int text_sticker_easy_photos = 2131624511;
   public static final int text_sticker_hint_easy_photos = 2131624512;
   public static final int text_sticker_hint_name_easy_photos = 2131624513;
   public static final int thu = 2131624514;
   public static final int tips_not_wifi = 2131624515;
   public static final int tips_not_wifi_cancel = 2131624516;
   public static final int tips_not_wifi_confirm = 2131624517;
   public static final int tue = 2131624518;
   /**
    * The 25 upsdk_ names run from 2131624519 to upsdk_update_check_no_new_version at 2131624543,
    * since 2131624543 − 2131624519 + 1 = 25.
    */
   public static final int upsdk_app_dl_installing = 2131624519;
   public static final int upsdk_app_download_info_new = 2131624520;
   public static final int upsdk_app_download_installing = 2131624521;
   public static final int upsdk_app_size = 2131624522;
   public static final int upsdk_app_version = 2131624523;
   public static final int upsdk_appstore_install = 2131624524;
   public static final int upsdk_apptouch_store_url = 2131624525;
   public static final int upsdk_cancel = 2131624526;
   public static final int upsdk_checking_update_prompt = 2131624527;
   public static final int upsdk_choice_update = 2131624528;
   public static final int upsdk_connect_server_fail_prompt_toast = 2131624529;
   public static final int upsdk_detail = 2131624530;
   public static final int upsdk_getting_message_fail_prompt_toast = 2131624531;
   public static final int upsdk_no_available_network_prompt_toast = 2131624532;
   public static final int upsdk_ota_app_name = 2131624533;
   public static final int upsdk_ota_cancel = 2131624534;
   public static final int upsdk_ota_force_cancel_new = 2131624535;
   public static final int upsdk_ota_notify_updatebtn = 2131624536;
   public static final int upsdk_ota_title = 2131624537;
   public static final int upsdk_storage_utils = 2131624538;
   public static final int upsdk_store_url = 2131624539;
   public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131624540;
   public static final int upsdk_third_app_dl_install_failed = 2131624541;
   public static final int upsdk_third_app_dl_sure_cancel_download = 2131624542;
   public static final int upsdk_update_check_no_new_version = 2131624543;
   public static final int video_easy_photos = 2131624544;
   public static final int video_selection_easy_photos = 2131624545;
   public static final int wed = 2131624546;
   /**
    * The last five names, x_recycler_, take 2131624547 through 2131624551, the largest value here.
    * That value is still 15859096 below Integer.MAX_VALUE (2147483647), and two ids here differ by
    * at most 615. Comparing or subtracting any two of them therefore cannot overflow an int.
    */
   public static final int x_recycler_click_load_more = 2131624547;
   public static final int x_recycler_data_empty = 2131624548;
   public static final int x_recycler_load_error = 2131624549;
   public static final int x_recycler_load_more_message = 2131624550;
   public static final int x_recycler_more_not = 2131624551;

   /**
    * Private and empty, so no code outside this class can create an instance. Every field is
    * reached through the class name, and none of them needs a constructor to receive its value.
    */
   private R$string() {
   }
}
