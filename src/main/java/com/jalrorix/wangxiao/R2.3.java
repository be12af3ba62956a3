package com.jalrorix.wangxiao;
import android.support.annotation.DrawableRes;

/**
 * Each field is a static final int, so it is a compile-time constant that can appear in annotation
 * values and switch case labels. The fields hold no state and the class declares no instances, so
 * reading one never triggers other work.
 */
public final class R2 {

  /**
   * Holds only drawable resource ids. Each value uses the standard Android id layout 0xPPTTEEEE:
   * package byte, type byte, then a 16-bit entry index. Every value here shares the prefix 0x7f09,
   * so all of them sit in one package and one resource type. In the values shown, entries rise by
   * exactly one in name order with no gaps. Adding or removing a name therefore shifts every later
   * value, so code must refer to these fields by name and never copy the numbers.
   */
  public static final class drawable {
    @DrawableRes
    public static final int abc_seekbar_tick_mark_material=0x7f09003f;

    @DrawableRes
    public static final int abc_seekbar_track_material=0x7f090040;

    @DrawableRes
    public static final int abc_spinner_mtrl_am_alpha=0x7f090041;

    @DrawableRes
    public static final int abc_spinner_textfield_background_material=0x7f090042;

    @DrawableRes
    public static final int abc_switch_thumb_material=0x7f090043;

    @DrawableRes
    public static final int abc_switch_track_mtrl_alpha=0x7f090044;

    @DrawableRes
    public static final int abc_tab_indicator_material=0x7f090045;

    @DrawableRes
    public static final int abc_tab_indicator_mtrl_alpha=0x7f090046;

    @DrawableRes
    public static final int abc_text_cursor_material=0x7f090047;

    @DrawableRes
    public static final int abc_text_select_handle_left_mtrl_dark=0x7f090048;

    @DrawableRes
    public static final int abc_text_select_handle_left_mtrl_light=0x7f090049;

    @DrawableRes
    public static final int abc_text_select_handle_middle_mtrl_dark=0x7f09004a;

    @DrawableRes
    public static final int abc_text_select_handle_middle_mtrl_light=0x7f09004b;

    @DrawableRes
    public static final int abc_text_select_handle_right_mtrl_dark=0x7f09004c;

    @DrawableRes
    public static final int abc_text_select_handle_right_mtrl_light=0x7f09004d;

    @DrawableRes
    public static final int abc_textfield_activated_mtrl_alpha=0x7f09004e;

    @DrawableRes
    public static final int abc_textfield_default_mtrl_alpha=0x7f09004f;

    @DrawableRes
    public static final int abc_textfield_search_activated_mtrl_alpha=0x7f090050;

    @DrawableRes
    public static final int abc_textfield_search_default_mtrl_alpha=0x7f090051;

    @DrawableRes
    public static final int abc_textfield_search_material=0x7f090052;

    @DrawableRes
    public static final int abc_vector_test=0x7f090053;

    @DrawableRes
    public static final int auto_fix_bg=0x7f090054;

    @DrawableRes
    public static final int auto_fix_circle1=0x7f090055;

    @DrawableRes
    public static final int auto_fix_circle2=0x7f090056;

    @DrawableRes
    public static final int auto_fix_sheld=0x7f090057;

    @DrawableRes
    public static final int auto_fix_sheld2=0x7f090058;

    @DrawableRes
    public static final int auto_fix_text_bg=0x7f090059;

    /**
     * The base name sorts before its numbered variants, so avd_hide_password takes entry 0x5a and
     * its _1 to _3 variants take 0x5b to 0x5d. Each is a separate id, and a lookup with one never
     * returns another.
     */
    @DrawableRes
    public static final int avd_hide_password=0x7f09005a;

    @DrawableRes
    public static final int avd_hide_password_1=0x7f09005b;

    @DrawableRes
    public static final int avd_hide_password_2=0x7f09005c;

    @DrawableRes
    public static final int avd_hide_password_3=0x7f09005d;

    /**
     * Same pattern as the hide set. The numbered variants follow the base id at 0x5f to 0x61,
     * immediately after the hide set ends at 0x5d.
     */
    @DrawableRes
    public static final int avd_show_password=0x7f09005e;

    @DrawableRes
    public static final int avd_show_password_1=0x7f09005f;

    @DrawableRes
    public static final int avd_show_password_2=0x7f090060;

    @DrawableRes
    public static final int avd_show_password_3=0x7f090061;

    @DrawableRes
    public static final int beam=0x7f090062;

    @DrawableRes
    public static final int bg_dark_green_10_radius=0x7f090063;

    @DrawableRes
    public static final int bg_draw_head=0x7f090064;

    @DrawableRes
    public static final int bg_fail_head=0x7f090065;

    @DrawableRes
    public static final int bg_success_head=0x7f090066;

    @DrawableRes
    public static final int bg_team1=0x7f090067;

    @DrawableRes
    public static final int bg_team2=0x7f090068;

    @DrawableRes
    public static final int bg_timer=0x7f090069;

    @DrawableRes
    public static final int bg_wait_student=0x7f09006a;

    @DrawableRes
    public static final int btn_round_white=0x7f09006b;

    @DrawableRes
    public static final int btn_round_white_border=0x7f09006c;

    @DrawableRes
    public static final int btn_start_class_before=0x7f09006d;

    @DrawableRes
    public static final int btn_start_class_ing=0x7f09006e;

    @DrawableRes
    public static final int cache_downloading=0x7f09006f;

    @DrawableRes
    public static final int cache_fail=0x7f090070;

    @DrawableRes
    public static final int cache_finish=0x7f090071;

    @DrawableRes
    public static final int circle_bg=0x7f090072;

    @DrawableRes
    public static final int circle_bg_blue=0x7f090073;

    @DrawableRes
    public static final int common_btn_blue_bg=0x7f090074;

    @DrawableRes
    public static final int common_emoj_delete_expression=0x7f090075;

    @DrawableRes
    public static final int common_emoj_dot_selected=0x7f090076;

    @DrawableRes
    public static final int common_emoj_dot_unselected=0x7f090077;

    @DrawableRes
    public static final int common_emoj_smile=0x7f090078;

    @DrawableRes
    public static final int common_emoj_smile_default=0x7f090079;

    @DrawableRes
    public static final int common_ic_dialog_close=0x7f09007a;

    @DrawableRes
    public static final int common_permission_close=0x7f09007b;

    @DrawableRes
    public static final int content_forground_bg=0x7f09007c;

    @DrawableRes
    public static final int control_bar_bg=0x7f09007d;

    @DrawableRes
    public static final int default_error=0x7f09007e;

    @DrawableRes
    public static final int default_icon=0x7f09007f;

    @DrawableRes
    public static final int design_bottom_navigation_item_background=0x7f090080;

    @DrawableRes
    public static final int design_fab_background=0x7f090081;

    @DrawableRes
    public static final int design_ic_visibility=0x7f090082;

    @DrawableRes
    public static final int design_ic_visibility_off=0x7f090083;

    @DrawableRes
    public static final int design_password_eye=0x7f090084;

    @DrawableRes
    public static final int design_snackbar_background=0x7f090085;

    @DrawableRes
    public static final int dialog_background=0x7f090086;

    @DrawableRes
    public static final int dialog_btn_bg=0x7f090087;

    @DrawableRes
    public static final int dialog_btn_bg_left=0x7f090088;

    @DrawableRes
    public static final int dialog_btn_bg_mid=0x7f090089;

    @DrawableRes
    public static final int dialog_btn_bg_right=0x7f09008a;

    @DrawableRes
    public static final int dialog_button_negative_bg1=0x7f09008b;

    @DrawableRes
    public static final int dialog_button_positive_bg=0x7f09008c;

    @DrawableRes
    public static final int dialog_button_positive_bg1=0x7f09008d;

    @DrawableRes
    public static final int dialog_content_background=0x7f09008e;

    @DrawableRes
    public static final int dialog_content_background2=0x7f09008f;

    @DrawableRes
    public static final int dialog_icon_close=0x7f090090;

    @DrawableRes
    public static final int dialog_ott_bg=0x7f090091;

    @DrawableRes
    public static final int dialog_top_bg=0x7f090092;

    @DrawableRes
    public static final int enlarge_video=0x7f090093;

    /**
     * The exo_ ids share the package and type prefix of every other entry in this class. Any code
     * that must tell these ids apart from the rest has to compare exact values, not a prefix.
     */
    @DrawableRes
    public static final int exo_controls_fastforward=0x7f090094;

    @DrawableRes
    public static final int exo_controls_next=0x7f090095;

    @DrawableRes
    public static final int exo_controls_pause=0x7f090096;

    @DrawableRes
    public static final int exo_controls_play=0x7f090097;

    @DrawableRes
    public static final int exo_controls_previous=0x7f090098;

    @DrawableRes
    public static final int exo_controls_repeat_all=0x7f090099;

    @DrawableRes
    public static final int exo_controls_repeat_off=0x7f09009a;

    @DrawableRes
    public static final int exo_controls_repeat_one=0x7f09009b;

    @DrawableRes
    public static final int exo_controls_rewind=0x7f09009c;

    @DrawableRes
    public static final int exo_edit_mode_logo=0x7f09009d;

    @DrawableRes
    public static final int guide_left_down=0x7f09009e;

    @DrawableRes
    public static final int guide_left_up=0x7f09009f;

    @DrawableRes
    public static final int guide_right_down=0x7f0900a0;

    @DrawableRes
    public static final int guide_right_up=0x7f0900a1;

    @DrawableRes
    public static final int guide_tip_tool_edit=0x7f0900a2;

    @DrawableRes
    public static final int ic_action_arrow_back=0x7f0900a3;

    @DrawableRes
    public static final int ic_action_next=0x7f0900a4;

    @DrawableRes
    public static final int ic_action_prev=0x7f0900a5;

    @DrawableRes
    public static final int ic_arrow_back_black=0x7f0900a6;

    @DrawableRes
    public static final int ic_arrow_back_white=0x7f0900a7;

    @DrawableRes
    public static final int ic_back_top=0x7f0900a8;

    @DrawableRes
    public static final int ic_brightness_high=0x7f0900a9;

    @DrawableRes
    public static final int ic_brightness_low=0x7f0900aa;

    @DrawableRes
    public static final int ic_brightness_medium=0x7f0900ab;

    @DrawableRes
    public static final int ic_btn_close=0x7f0900ac;

    @DrawableRes
    public static final int ic_class_code=0x7f0900ad;

    @DrawableRes
    public static final int ic_dialog_close=0x7f0900ae;

    @DrawableRes
    public static final int ic_fast_forward=0x7f0900af;

    @DrawableRes
    public static final int ic_fast_rewind=0x7f0900b0;

    @DrawableRes
    public static final int ic_heart_normal=0x7f0900b1;

    @DrawableRes
    public static final int ic_heart_selected=0x7f0900b2;

    @DrawableRes
    public static final int ic_html_page_error=0x7f0900b3;

    @DrawableRes
    public static final int ic_lock=0x7f0900b4;

    @DrawableRes
    public static final int ic_lock_open=0x7f0900b5;

    /**
     * Name order is plain character order, so this name sorts and numbers ahead of ic_notice_2
     * even though the two names differ in more than their suffix.
     */
    @DrawableRes
    public static final int ic_notic_1=0x7f0900b6;

    @DrawableRes
    public static final int ic_notice_2=0x7f0900b7;

    @DrawableRes
    public static final int ic_preview_base=0x7f0900b8;

    @DrawableRes
    public static final int ic_preview_next=0x7f0900b9;

    @DrawableRes
    public static final int ic_preview_previous=0x7f0900ba;

    @DrawableRes
    public static final int ic_retry=0x7f0900bb;

    @DrawableRes
    public static final int ic_search=0x7f0900bc;

    @DrawableRes
    public static final int ic_video_mute=0x7f0900bd;

    @DrawableRes
    public static final int ic_volume_off=0x7f0900be;

    @DrawableRes
    public static final int ic_volume_up=0x7f0900bf;

    @DrawableRes
    public static final int ic_wx_back_new=0x7f0900c0;

    @DrawableRes
    public static final int ic_wx_land_fullscreen=0x7f0900c1;

    @DrawableRes
    public static final int ic_wx_land_fullscreen_btn=0x7f0900c2;

    @DrawableRes
    public static final int ic_wx_land_fullscreen_fcs=0x7f0900c3;

    @DrawableRes
    public static final int ic_wx_recoding=0x7f0900c4;

    @DrawableRes
    public static final int ic_wx_video_screencut_new=0x7f0900c5;

    @DrawableRes
    public static final int icon_answer_positive_order_blue=0x7f0900c6;

    @DrawableRes
    public static final int icon_answer_positive_order_gray=0x7f0900c7;

    @DrawableRes
    public static final int icon_answer_record=0x7f0900c8;

    @DrawableRes
    public static final int icon_rate_positive_order_blue=0x7f0900c9;

    @DrawableRes
    public static final int icon_rate_positive_order_gray=0x7f0900ca;

    @DrawableRes
    public static final int info_panel_bg=0x7f0900cb;

    @DrawableRes
    public static final int left_me_tag=0x7f0900cc;

    @DrawableRes
    public static final int loading_anim=0x7f0900cd;

    @DrawableRes
    public static final int native_page_dialog_button_negative_ott_bg=0x7f0900ce;

    @DrawableRes
    public static final int native_page_dialog_button_positve_bg=0x7f0900cf;

    @DrawableRes
    public static final int native_page_dialog_button_positve_ott_bg=0x7f0900d0;

    @DrawableRes
    public static final int navigation_empty_icon=0x7f0900d1;

    @DrawableRes
    public static final int new_pause_video=0x7f0900d2;

    @DrawableRes
    public static final int new_play_video=0x7f0900d3;

    @DrawableRes
    public static final int notification_action_background=0x7f0900d4;

    @DrawableRes
    public static final int notification_bg=0x7f0900d5;

    @DrawableRes
    public static final int notification_bg_low=0x7f0900d6;

    @DrawableRes
    public static final int notification_bg_low_normal=0x7f0900d7;

    @DrawableRes
    public static final int notification_bg_low_pressed=0x7f0900d8;

    @DrawableRes
    public static final int notification_bg_normal=0x7f0900d9;

    @DrawableRes
    public static final int notification_bg_normal_pressed=0x7f0900da;

    @DrawableRes
    public static final int notification_icon_background=0x7f0900db;

    @DrawableRes
    public static final int notification_template_icon_bg=0x7f0900dc;

    @DrawableRes
    public static final int notification_template_icon_low_bg=0x7f0900dd;

    @DrawableRes
    public static final int notification_tile_bg=0x7f0900de;

    @DrawableRes
    public static final int notify_img_1=0x7f0900df;

    @DrawableRes
    public static final int notify_img_2=0x7f0900e0;

    @DrawableRes
    public static final int notify_img_bg=0x7f0900e1;

    @DrawableRes
    public static final int notify_panel_notification_icon_bg=0x7f0900e2;

    @DrawableRes
    public static final int permission_blue_bg=0x7f0900e3;

    @DrawableRes
    public static final int permission_blue_open_bg=0x7f0900e4;

    @DrawableRes
    public static final int permission_list_bg=0x7f0900e5;

    @DrawableRes
    public static final int permission_switcher_open=0x7f0900e6;

    @DrawableRes
    public static final int permission_white_bg=0x7f0900e7;

    @DrawableRes
    public static final int permission_white_btn_bg=0x7f0900e8;

    @DrawableRes
    public static final int photoview_page_bg=0x7f0900e9;

    @DrawableRes
    public static final int pk_result_transparent=0x7f0900ea;

    @DrawableRes
    public static final int player_seekbar_bg=0x7f0900eb;

    @DrawableRes
    public static final int player_seekbar_thumb=0x7f0900ec;

    @DrawableRes
    public static final int player_seekbar_watched_bg=0x7f0900ed;

    @DrawableRes
    public static final int read_translate_bg=0x7f0900ee;

    @DrawableRes
    public static final int ribbon=0x7f0900ef;

    @DrawableRes
    public static final int right_me_tag=0x7f0900f0;

    @DrawableRes
    public static final int school_left_win_icon=0x7f0900f1;

    @DrawableRes
    public static final int school_mvp_line=0x7f0900f2;

    @DrawableRes
    public static final int school_mvp_top=0x7f0900f3;

    @DrawableRes
    public static final int school_pk_team_bg=0x7f0900f4;

    @DrawableRes
    public static final int school_right_win_icon=0x7f0900f5;

    @DrawableRes
    public static final int school_vs_icon=0x7f0900f6;

    @DrawableRes
    public static final int search_view_bg=0x7f0900f7;

    @DrawableRes
    public static final int search_view_bg_dark=0x7f0900f8;

    @DrawableRes
    public static final int shape_round_white_bg=0x7f0900f9;

    @DrawableRes
    public static final int shrink_video=0x7f0900fa;

    /**
     * These names sort by character, so skin_btn_check comes before skin_btn_check_box, and the
     * shorter name takes the lower entry (0xfb, then 0xfc).
     */
    @DrawableRes
    public static final int skin_btn_check=0x7f0900fb;

    @DrawableRes
    public static final int skin_btn_check_box=0x7f0900fc;

    @DrawableRes
    public static final int skin_btn_check_box_outline_blank=0x7f0900fd;

    @DrawableRes
    public static final int skin_btn_radio=0x7f0900fe;

    @DrawableRes
    public static final int skin_btn_radio_checked=0x7f0900ff;

    /**
     * At this point the entry index crosses from 0xff to 0x100, which is 256. The 16-bit entry
     * field holds this without touching the type byte, so the prefix stays 0x7f09.
     */
    @DrawableRes
    public static final int skin_btn_radio_unchecked=0x7f090100;

    @DrawableRes
    public static final int stage_control_bar_bg=0x7f090101;

    @DrawableRes
    public static final int stage_ff=0x7f090102;

    @DrawableRes
    public static final int stage_ff_disable=0x7f090103;

    @DrawableRes
    public static final int stage_ff_focus=0x7f090104;

    @DrawableRes
    public static final int stage_ff_normal=0x7f090105;

    @DrawableRes
    public static final int stage_ff_tip_bg=0x7f090106;

    @DrawableRes
    public static final int stage_fr=0x7f090107;

    @DrawableRes
    public static final int stage_fr_disable=0x7f090108;

    @DrawableRes
    public static final int stage_fr_focus=0x7f090109;

    @DrawableRes
    public static final int stage_fr_normal=0x7f09010a;

    @DrawableRes
    public static final int stage_fr_tip_bg=0x7f09010b;

    @DrawableRes
    public static final int stage_pause=0x7f09010c;

    @DrawableRes
    public static final int stage_pause_disable=0x7f09010d;

    @DrawableRes
    public static final int stage_pause_focus=0x7f09010e;

    @DrawableRes
    public static final int stage_pause_normal=0x7f09010f;

    @DrawableRes
    public static final int stage_play=0x7f090110;

    @DrawableRes
    public static final int stage_play_disable=0x7f090111;

    @DrawableRes
    public static final int stage_play_focus=0x7f090112;

    @DrawableRes
    public static final int stage_play_normal=0x7f090113;

    @DrawableRes
    public static final int stu_playing=0x7f090114;

    @DrawableRes
    public static final int student_in=0x7f090115;

    @DrawableRes
    public static final int toast_bg=0x7f090116;

    @DrawableRes
    public static final int toast_bg2=0x7f090117;

    @DrawableRes
    public static final int toast_icon=0x7f090118;

    @DrawableRes
    public static final int tool_bar_bg=0x7f090119;

    @DrawableRes
    public static final int toolbar_menu_item_bg=0x7f09011a;

    @DrawableRes
    public static final int toolbar_menu_item_bg2=0x7f09011b;

    @DrawableRes
    public static final int tooltip_frame_dark=0x7f09011c;

    @DrawableRes
    public static final int tooltip_frame_light=0x7f09011d;

    @DrawableRes
    public static final int top_shadow_bg=0x7f09011e;

    @DrawableRes
    public static final int video_back_bg=0x7f09011f;

    @DrawableRes
    public static final int video_back_bg_new=0x7f090120;

    @DrawableRes
    public static final int video_continue_play=0x7f090121;

    @DrawableRes
    public static final int volume_progress_bg=0x7f090122;

    @DrawableRes
    public static final int web_content_bg=0x7f090123;

    @DrawableRes
    public static final int wx_alert_detect_bg=0x7f090124;

    @DrawableRes
    public static final int wx_alert_detect_selector=0x7f090125;

    @DrawableRes
    public static final int wx_alert_kefu_bg=0x7f090126;

    @DrawableRes
    public static final int wx_alert_userinfo_bg=0x7f090127;

    @DrawableRes
    public static final int wx_alert_zhujiao_bg=0x7f090128;

    @DrawableRes
    public static final int wx_answer_text_sort_bg=0x7f090129;

    @DrawableRes
    public static final int wx_answer_text_sort_focus_bg=0x7f09012a;

    @DrawableRes
    public static final int wx_answer_text_sort_new_bg=0x7f09012b;

    @DrawableRes
    public static final int wx_audio_btn=0x7f09012c;

    @DrawableRes
    public static final int wx_audio_btn_disabled=0x7f09012d;

    @DrawableRes
    public static final int wx_audio_btn_pressed=0x7f09012e;

    @DrawableRes
    public static final int wx_audio_btn_submit=0x7f09012f;

    @DrawableRes
    public static final int wx_audio_btn_submit_gray=0x7f090130;

    @DrawableRes
    public static final int wx_audio_btn_submit_pressed=0x7f090131;

    @DrawableRes
    public static final int wx_audio_score_btn_bg=0x7f090132;

    @DrawableRes
    public static final int wx_audio_score_circle_bg=0x7f090133;

    @DrawableRes
    public static final int wx_audio_score_circle_bg_new=0x7f090134;

    @DrawableRes
    public static final int wx_audio_score_circle_gray_bg=0x7f090135;

    @DrawableRes
    public static final int wx_audio_score_circle_green_bg=0x7f090136;

    @DrawableRes
    public static final int wx_audio_score_circle_red_bg=0x7f090137;

    @DrawableRes
    public static final int wx_audio_score_play=0x7f090138;

    @DrawableRes
    public static final int wx_audio_score_submit_bg=0x7f090139;

    @DrawableRes
    public static final int wx_bg_inputbox=0x7f09013a;

    @DrawableRes
    public static final int wx_bg_new_message_tip=0x7f09013b;

    @DrawableRes
    public static final int wx_btn_close=0x7f09013c;

    @DrawableRes
    public static final int wx_btn_close_fcs=0x7f09013d;

    @DrawableRes
    public static final int wx_btn_close_normal=0x7f09013e;

    @DrawableRes
    public static final int wx_btn_close_pressed=0x7f09013f;

    @DrawableRes
    public static final int wx_btn_focus_submit=0x7f090140;

    @DrawableRes
    public static final int wx_btn_next=0x7f090141;

    @DrawableRes
    public static final int wx_btn_next_fcs=0x7f090142;

    @DrawableRes
    public static final int wx_btn_next_normal=0x7f090143;

    @DrawableRes
    public static final int wx_btn_next_pressed=0x7f090144;

    @DrawableRes
    public static final int wx_card_bg=0x7f090145;

    @DrawableRes
    public static final int wx_choice_right_bg=0x7f090146;

    @DrawableRes
    public static final int wx_choice_right_bg2=0x7f090147;

    @DrawableRes
    public static final int wx_choice_right_bg_new=0x7f090148;

    @DrawableRes
    public static final int wx_choice_wrong_bg=0x7f090149;

    @DrawableRes
    public static final int wx_choice_wrong_bg2=0x7f09014a;

    @DrawableRes
    public static final int wx_choice_wrong_bg_new=0x7f09014b;

    @DrawableRes
    public static final int wx_circle_focus_bg=0x7f09014c;

    @DrawableRes
    public static final int wx_countdown_bg1=0x7f09014d;

    /**
     * This is the highest entry, 0x014e, which is 334. Counting from the first entry, 63, this
     * class holds 334 - 63 + 1 = 272 ids. A value outside 0x7f09003f to 0x7f09014e is not one of
     * the drawables listed here. Passing any id to a Resources lookup where the resource table
     * holds no drawable under that id throws Resources.NotFoundException.
     */
    @DrawableRes
    public static final int wx_countdown_bg2=0x7f09014e;
  }
}
