/*
 * Integer identifiers for string resources, kept as constants so code can pass them to Android
 * calls such as Context.getString. VideoPlayer reads errors_occurred from here when it turns
 * source and unexpected playback errors into messages. The class holds only static final fields,
 * so it carries no state and needs no call order. Most constants appear in ascending value order,
 * grouped by name prefix, and the last few break that order.
 */
package com.quarivex.hdplayer;

public final class ResourceIds {
  /**
   * From this field through abc_toolbar_collapse_description the values run consecutively, each
   * one above the previous, with no gaps across the 27 abc_ constants.
   */
  public static final int abc_action_bar_home_description = 2131886081;

  public static final int abc_action_bar_up_description = 2131886082;

  public static final int abc_action_menu_overflow_description = 2131886083;

  public static final int abc_action_mode_done = 2131886084;

  public static final int abc_activity_chooser_view_see_all = 2131886085;

  public static final int abc_activitychooserview_choose_application = 2131886086;

  public static final int abc_capital_off = 2131886087;

  public static final int abc_capital_on = 2131886088;

  public static final int abc_menu_alt_shortcut_label = 2131886089;

  public static final int abc_menu_ctrl_shortcut_label = 2131886090;

  public static final int abc_menu_delete_shortcut_label = 2131886091;

  public static final int abc_menu_enter_shortcut_label = 2131886092;

  public static final int abc_menu_function_shortcut_label = 2131886093;

  public static final int abc_menu_meta_shortcut_label = 2131886094;

  public static final int abc_menu_shift_shortcut_label = 2131886095;

  public static final int abc_menu_space_shortcut_label = 2131886096;

  public static final int abc_menu_sym_shortcut_label = 2131886097;

  public static final int abc_prepend_shortcut_label = 2131886098;

  public static final int abc_search_hint = 2131886099;

  public static final int abc_searchview_description_clear = 2131886100;

  public static final int abc_searchview_description_query = 2131886101;

  public static final int abc_searchview_description_search = 2131886102;

  public static final int abc_searchview_description_submit = 2131886103;

  public static final int abc_searchview_description_voice = 2131886104;

  public static final int abc_shareactionprovider_share_with = 2131886105;

  public static final int abc_shareactionprovider_share_with_application = 2131886106;

  public static final int abc_toolbar_collapse_description = 2131886107;

  /**
   * The values jump past the abc_ run here, so the sequence has gaps: app_name sits seven above
   * abc_toolbar_collapse_description.
   */
  public static final int app_name = 2131886114;

  public static final int audio_m4a_key = 2131886119;

  public static final int audio_webm_key = 2131886120;

  public static final int best_resolution_key = 2131886123;

  public static final int common_google_play_services_unknown_issue = 2131886142;

  public static final int copy_toast_msg = 2131886158;

  /**
   * Each default_*_key is followed by its default_*_value on the next value up, for audio format,
   * resolution and video format alike.
   */
  public static final int default_audio_format_key = 2131886160;

  public static final int default_audio_format_value = 2131886161;

  public static final int default_resolution_key = 2131886162;

  public static final int default_resolution_value = 2131886163;

  public static final int default_video_format_key = 2131886164;

  public static final int default_video_format_value = 2131886165;

  public static final int fallback_menu_item_copy_link = 2131886190;

  public static final int fallback_menu_item_open_in_browser = 2131886191;

  public static final int fallback_menu_item_share_link = 2131886192;

  /**
   * The 24 mr_ constants from here through mr_user_route_category_name take consecutive values
   * without gaps.
   */
  public static final int mr_button_content_description = 2131886304;

  public static final int mr_cast_button_connected = 2131886305;

  public static final int mr_cast_button_connecting = 2131886306;

  public static final int mr_cast_button_disconnected = 2131886307;

  public static final int mr_cast_dialog_title_view_placeholder = 2131886308;

  public static final int mr_chooser_searching = 2131886309;

  public static final int mr_chooser_title = 2131886310;

  public static final int mr_controller_album_art = 2131886311;

  public static final int mr_controller_casting_screen = 2131886312;

  public static final int mr_controller_close_description = 2131886313;

  public static final int mr_controller_collapse_group = 2131886314;

  public static final int mr_controller_disconnect = 2131886315;

  public static final int mr_controller_expand_group = 2131886316;

  public static final int mr_controller_no_info_available = 2131886317;

  public static final int mr_controller_no_media_selected = 2131886318;

  public static final int mr_controller_pause = 2131886319;

  public static final int mr_controller_play = 2131886320;

  public static final int mr_controller_stop = 2131886321;

  public static final int mr_controller_stop_casting = 2131886322;

  public static final int mr_controller_volume_slider = 2131886323;

  public static final int mr_dialog_groupable_header = 2131886324;

  public static final int mr_dialog_transferable_header = 2131886325;

  public static final int mr_system_route_name = 2131886326;

  public static final int mr_user_route_category_name = 2131886327;

  public static final int s1 = 2131886373;

  public static final int s2 = 2131886374;

  public static final int s3 = 2131886375;

  public static final int s4 = 2131886376;

  public static final int s5 = 2131886377;

  public static final int s6 = 2131886378;

  public static final int s7 = 2131886379;

  public static final int search_menu_title = 2131886383;

  public static final int show_higher_resolutions_key = 2131886391;

  public static final int status_bar_notification_info_overflow = 2131886395;

  /**
   * The three video format keys take three consecutive values, ending at the largest value in the
   * class.
   */
  public static final int video_3gp_key = 2131886415;

  public static final int video_mp4_key = 2131886416;

  public static final int video_webm_key = 2131886417;

  /**
   * From here on, declaration order no longer follows value order. For example, audio_ln is one
   * below audio_m4a_key, and _00_00_00 further down is the smallest value in the class, one under
   * abc_action_bar_home_description.
   */
  public static final int audio_ln = 2131886118;
  public static final int video = 2131886413;
  public static final int dur_format = 2131886172;

  public static final int byte_format = 2131886125;
  public static final int _00_00_00 = 2131886080;

  public static final int auto = 2131886121;
  /**
   * Read by VideoPlayer.onPlayerError through Context.getString as the message for local-file
   * source errors, for source errors while connected, and for unexpected errors.
   */
  public static final int errors_occurred = 2131886182;
}
