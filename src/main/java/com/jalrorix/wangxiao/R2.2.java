package com.jalrorix.wangxiao;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

/**
 * Holds resource ids as static final int fields, so each is a compile-time constant. That lets
 * them be used where Java demands constants, such as annotation attributes and switch case labels.
 * It also means javac copies the value into every class that reads it, so a changed value here has
 * no effect on those classes until they are recompiled.
 */
public final class R2 {

    /**
     * View ids. Every value in this class shares the upper half 0x7f0c, and the lower half counts
     * up by exactly one per field with no gaps. For example, tv_other_score is 0x04d1 and
     * zuo_ye_title is 0x05a7, and 0x05a7 - 0x04d1 = 214, which matches the 215 fields in between.
     * A new field placed by name in the middle would shift every later value by one.
     */
    public static final class id {
        @IdRes public static final int tv_other_score = 0x7f0c04d1;
        @IdRes public static final int tv_phone_num = 0x7f0c04d2;
        @IdRes public static final int tv_qr_code_label = 0x7f0c04d3;
        @IdRes public static final int tv_qr_code_label_big = 0x7f0c04d4;
        @IdRes public static final int tv_result = 0x7f0c04d5;
        @IdRes public static final int tv_right_complete_num = 0x7f0c04d6;
        @IdRes public static final int tv_right_name = 0x7f0c04d7;
        @IdRes public static final int tv_right_zan_num = 0x7f0c04d8;
        @IdRes public static final int tv_state = 0x7f0c04d9;
        @IdRes public static final int tv_student_name = 0x7f0c04da;
        @IdRes public static final int tv_tab_title = 0x7f0c04db;
        @IdRes public static final int tv_time = 0x7f0c04dc;
        @IdRes public static final int tv_tip = 0x7f0c04dd;
        @IdRes public static final int tv_tip2 = 0x7f0c04de;
        @IdRes public static final int tv_title = 0x7f0c04df;
        @IdRes public static final int tv_video_info = 0x7f0c04e0;
        @IdRes public static final int tv_wx_rest = 0x7f0c04e1;
        @IdRes public static final int two = 0x7f0c04e2;
        /**
         * The order is plain character-code order, not alphabetical order that ignores case.
         * Upper-case 'G' (0x47) sorts before 'i' (0x69), so unGroupHeaderContainer comes before
         * uniform and gets the lower value.
         */
        @IdRes public static final int unGroupHeaderContainer = 0x7f0c04e3;
        @IdRes public static final int uniform = 0x7f0c04e4;
        @IdRes public static final int up = 0x7f0c04e5;
        @IdRes public static final int useLogo = 0x7f0c04e6;
        /**
         * '_' (0x5f) sorts after every upper-case letter, so userList comes before all the user_
         * fields and takes 0x04e7 ahead of user_frame_bg at 0x04e8.
         */
        @IdRes public static final int userList = 0x7f0c04e7;
        @IdRes public static final int user_frame_bg = 0x7f0c04e8;
        @IdRes public static final int user_frame_bottom = 0x7f0c04e9;
        @IdRes public static final int user_frame_left = 0x7f0c04ea;
        @IdRes public static final int user_frame_right = 0x7f0c04eb;
        @IdRes public static final int user_frame_top = 0x7f0c04ec;
        @IdRes public static final int user_group = 0x7f0c04ed;
        @IdRes public static final int user_head = 0x7f0c04ee;
        @IdRes public static final int user_name = 0x7f0c04ef;
        @IdRes public static final int user_score = 0x7f0c04f0;
        @IdRes public static final int user_score_title = 0x7f0c04f1;
        @IdRes public static final int user_select_frame = 0x7f0c04f2;
        @IdRes public static final int v_guide1 = 0x7f0c04f3;
        @IdRes public static final int v_guide2 = 0x7f0c04f4;
        @IdRes public static final int v_guideline0 = 0x7f0c04f5;
        @IdRes public static final int v_guideline1 = 0x7f0c04f6;
        /**
         * Numeric suffixes sort as text, not as numbers, so v_guideline10 through v_guideline19
         * sit between v_guideline1 and v_guideline2. Code that loops over these guideline ids by
         * adding to a base value would therefore visit 0, 1, 10, 11, ... rather than 0, 1, 2, 3.
         */
        @IdRes public static final int v_guideline10 = 0x7f0c04f7;
        @IdRes public static final int v_guideline11 = 0x7f0c04f8;
        @IdRes public static final int v_guideline12 = 0x7f0c04f9;
        @IdRes public static final int v_guideline13 = 0x7f0c04fa;
        @IdRes public static final int v_guideline14 = 0x7f0c04fb;
        @IdRes public static final int v_guideline15 = 0x7f0c04fc;
        @IdRes public static final int v_guideline16 = 0x7f0c04fd;
        @IdRes public static final int v_guideline17 = 0x7f0c04fe;
        @IdRes public static final int v_guideline18 = 0x7f0c04ff;
        @IdRes public static final int v_guideline19 = 0x7f0c0500;
        /**
         * v_guideline2 is 0x0501, eleven above v_guideline1 (0x04f6), because the ten two-digit
         * names starting with 1 come in between.
         */
        @IdRes public static final int v_guideline2 = 0x7f0c0501;
        @IdRes public static final int v_guideline20 = 0x7f0c0502;
        @IdRes public static final int v_guideline21 = 0x7f0c0503;
        @IdRes public static final int v_guideline22 = 0x7f0c0504;
        @IdRes public static final int v_guideline23 = 0x7f0c0505;
        @IdRes public static final int v_guideline24 = 0x7f0c0506;
        @IdRes public static final int v_guideline25 = 0x7f0c0507;
        @IdRes public static final int v_guideline26 = 0x7f0c0508;
        @IdRes public static final int v_guideline27 = 0x7f0c0509;
        @IdRes public static final int v_guideline28 = 0x7f0c050a;
        @IdRes public static final int v_guideline29 = 0x7f0c050b;
        @IdRes public static final int v_guideline3 = 0x7f0c050c;
        @IdRes public static final int v_guideline30 = 0x7f0c050d;
        @IdRes public static final int v_guideline31 = 0x7f0c050e;
        @IdRes public static final int v_guideline32 = 0x7f0c050f;
        @IdRes public static final int v_guideline4 = 0x7f0c0510;
        @IdRes public static final int v_guideline5 = 0x7f0c0511;
        @IdRes public static final int v_guideline6 = 0x7f0c0512;
        @IdRes public static final int v_guideline7 = 0x7f0c0513;
        @IdRes public static final int v_guideline8 = 0x7f0c0514;
        @IdRes public static final int v_guideline9 = 0x7f0c0515;
        @IdRes public static final int v_guideline_camera1 = 0x7f0c0516;
        @IdRes public static final int v_guideline_camera2 = 0x7f0c0517;
        @IdRes public static final int verticalBtnLayout = 0x7f0c0518;
        @IdRes public static final int vga_radio_button1 = 0x7f0c0519;
        @IdRes public static final int vga_radio_button2 = 0x7f0c051a;
        @IdRes public static final int vga_radio_button3 = 0x7f0c051b;
        @IdRes public static final int video_cut = 0x7f0c051c;
        @IdRes public static final int video_danmu = 0x7f0c051d;
        @IdRes public static final int video_fragment = 0x7f0c051e;
        @IdRes public static final int video_frame = 0x7f0c051f;
        @IdRes public static final int video_fullscreen = 0x7f0c0520;
        @IdRes public static final int video_layout = 0x7f0c0521;
        @IdRes public static final int video_pc = 0x7f0c0522;
        @IdRes public static final int video_play_img = 0x7f0c0523;
        /**
         * For the same reason, the camel-case viewCountdownLayout ('C') sorts ahead of every view_
         * field.
         */
        @IdRes public static final int viewCountdownLayout = 0x7f0c0524;
        @IdRes public static final int view_bg = 0x7f0c0525;
        @IdRes public static final int view_divider1 = 0x7f0c0526;
        @IdRes public static final int view_divider2 = 0x7f0c0527;
        @IdRes public static final int view_knockout_lesson_time_bg = 0x7f0c0528;
        @IdRes public static final int view_knockout_out_divider = 0x7f0c0529;
        @IdRes public static final int view_knockout_rest_divider = 0x7f0c052a;
        @IdRes public static final int view_offset_helper = 0x7f0c052b;
        @IdRes public static final int view_pager = 0x7f0c052c;
        @IdRes public static final int view_tag = 0x7f0c052d;
        @IdRes public static final int view_top_bg = 0x7f0c052e;
        @IdRes public static final int visible = 0x7f0c052f;
        @IdRes public static final int volume = 0x7f0c0530;
        @IdRes public static final int volume_layout = 0x7f0c0531;
        @IdRes public static final int volume_title = 0x7f0c0532;
        @IdRes public static final int vp = 0x7f0c0533;
        @IdRes public static final int vs_danmu = 0x7f0c0534;
        @IdRes public static final int weak = 0x7f0c0535;
        @IdRes public static final int withText = 0x7f0c0536;
        @IdRes public static final int wrap = 0x7f0c0537;
        @IdRes public static final int wrap_content = 0x7f0c0538;
        @IdRes public static final int wx_alert_cancel = 0x7f0c0539;
        @IdRes public static final int wx_alert_change = 0x7f0c053a;
        @IdRes public static final int wx_alert_detect = 0x7f0c053b;
        @IdRes public static final int wx_alert_kefu = 0x7f0c053c;
        @IdRes public static final int wx_change_line = 0x7f0c053d;
        @IdRes public static final int wx_count_down_flash = 0x7f0c053e;
        @IdRes public static final int wx_fenzu_bottom_group_header1 = 0x7f0c053f;
        @IdRes public static final int wx_fenzu_bottom_group_header2 = 0x7f0c0540;
        @IdRes public static final int wx_fenzu_bottom_group_name1 = 0x7f0c0541;
        @IdRes public static final int wx_fenzu_bottom_group_name2 = 0x7f0c0542;
        @IdRes public static final int wx_fenzu_bottom_group_score1 = 0x7f0c0543;
        @IdRes public static final int wx_fenzu_bottom_group_score2 = 0x7f0c0544;
        @IdRes public static final int wx_fenzu_bottom_group_slogan1 = 0x7f0c0545;
        @IdRes public static final int wx_fenzu_bottom_group_slogan2 = 0x7f0c0546;
        @IdRes public static final int wx_fenzu_group_grid = 0x7f0c0547;
        @IdRes public static final int wx_fenzu_iv_group_pk = 0x7f0c0548;
        @IdRes public static final int wx_fenzu_iv_pk_result1 = 0x7f0c0549;
        @IdRes public static final int wx_fenzu_iv_pk_result2 = 0x7f0c054a;
        @IdRes public static final int wx_fenzu_join_num = 0x7f0c054b;
        @IdRes public static final int wx_fenzu_right_layout = 0x7f0c054c;
        @IdRes public static final int wx_fenzu_right_pk_layout = 0x7f0c054d;
        @IdRes public static final int wx_fenzu_rl_result = 0x7f0c054e;
        @IdRes public static final int wx_hongbao_danmakuView = 0x7f0c054f;
        @IdRes public static final int wx_hongbao_fl_count_down = 0x7f0c0550;
        @IdRes public static final int wx_hongbao_frame_bg = 0x7f0c0551;
        @IdRes public static final int wx_hongbao_fullscreen_bg = 0x7f0c0552;
        @IdRes public static final int wx_hongbao_ll_total = 0x7f0c0553;
        @IdRes public static final int wx_hongbao_prepare_img = 0x7f0c0554;
        @IdRes public static final int wx_hongbao_split1 = 0x7f0c0555;
        @IdRes public static final int wx_hongbao_split2 = 0x7f0c0556;
        @IdRes public static final int wx_hongbao_split3 = 0x7f0c0557;
        @IdRes public static final int wx_hongbao_tv_stage = 0x7f0c0558;
        @IdRes public static final int wx_interrupt_group1 = 0x7f0c0559;
        @IdRes public static final int wx_interrupt_group2 = 0x7f0c055a;
        @IdRes public static final int wx_interrupt_iv_result = 0x7f0c055b;
        @IdRes public static final int wx_interrupt_tv_result = 0x7f0c055c;
        @IdRes public static final int wx_interrupt_tv_time = 0x7f0c055d;
        @IdRes public static final int wx_iv_count_down = 0x7f0c055e;
        @IdRes public static final int wx_ke_hou_divider = 0x7f0c055f;
        @IdRes public static final int wx_ke_hou_item_favor = 0x7f0c0560;
        @IdRes public static final int wx_ke_hou_no_score_header = 0x7f0c0561;
        @IdRes public static final int wx_ke_hou_no_score_name = 0x7f0c0562;
        @IdRes public static final int wx_ke_hou_no_score_notice = 0x7f0c0563;
        @IdRes public static final int wx_ke_hou_pk_list1 = 0x7f0c0564;
        @IdRes public static final int wx_ke_hou_pk_list2 = 0x7f0c0565;
        @IdRes public static final int wx_ke_hou_rank_column = 0x7f0c0566;
        @IdRes public static final int wx_ke_hou_rank_column2 = 0x7f0c0567;
        @IdRes public static final int wx_ke_hou_rank_item_bg = 0x7f0c0568;
        @IdRes public static final int wx_ke_hou_rank_item_header = 0x7f0c0569;
        @IdRes public static final int wx_ke_hou_rank_item_header_bg = 0x7f0c056a;
        @IdRes public static final int wx_ke_hou_rank_item_name = 0x7f0c056b;
        @IdRes public static final int wx_ke_hou_rank_item_rate = 0x7f0c056c;
        /**
         * This name is used exactly as spelled here. Any reference must match it character for
         * character.
         */
        @IdRes public static final int wx_ke_hou_rank_item_socre = 0x7f0c056d;
        @IdRes public static final int wx_ke_hou_rank_item_time = 0x7f0c056e;
        @IdRes public static final int wx_ke_hou_rank_name = 0x7f0c056f;
        @IdRes public static final int wx_ke_hou_rank_rate = 0x7f0c0570;
        @IdRes public static final int wx_ke_hou_score_ascend = 0x7f0c0571;
        @IdRes public static final int wx_ke_hou_score_descend = 0x7f0c0572;
        @IdRes public static final int wx_ke_hou_score_equal = 0x7f0c0573;
        @IdRes public static final int wx_ke_hou_score_gap = 0x7f0c0574;
        @IdRes public static final int wx_ke_hou_score_header = 0x7f0c0575;
        @IdRes public static final int wx_ke_hou_score_item_name = 0x7f0c0576;
        @IdRes public static final int wx_ke_hou_score_list = 0x7f0c0577;
        @IdRes public static final int wx_ke_hou_score_progress = 0x7f0c0578;
        @IdRes public static final int wx_ke_hou_score_value = 0x7f0c0579;
        @IdRes public static final int wx_lesson_device = 0x7f0c057a;
        @IdRes public static final int wx_lesson_kefu = 0x7f0c057b;
        @IdRes public static final int wx_live_lesson_subtitle = 0x7f0c057c;
        @IdRes public static final int wx_live_lesson_title = 0x7f0c057d;
        @IdRes public static final int wx_live_lesson_title_simple = 0x7f0c057e;
        @IdRes public static final int wx_no_score_view = 0x7f0c057f;
        @IdRes public static final int wx_no_score_view_ott = 0x7f0c0580;
        @IdRes public static final int wx_rank_item_frame = 0x7f0c0581;
        @IdRes public static final int wx_tab_pk_finish1 = 0x7f0c0582;
        @IdRes public static final int wx_tab_pk_finish2 = 0x7f0c0583;
        @IdRes public static final int wx_tab_point_user_info = 0x7f0c0584;
        @IdRes public static final int wx_tool_back = 0x7f0c0585;
        @IdRes public static final int wx_tool_back_simple = 0x7f0c0586;
        @IdRes public static final int wx_tool_group_header1 = 0x7f0c0587;
        @IdRes public static final int wx_tool_group_header2 = 0x7f0c0588;
        @IdRes public static final int wx_tool_group_lead1 = 0x7f0c0589;
        @IdRes public static final int wx_tool_group_lead2 = 0x7f0c058a;
        @IdRes public static final int wx_tool_group_name1 = 0x7f0c058b;
        @IdRes public static final int wx_tool_group_name2 = 0x7f0c058c;
        @IdRes public static final int wx_tool_group_score1 = 0x7f0c058d;
        @IdRes public static final int wx_tool_group_score2 = 0x7f0c058e;
        @IdRes public static final int wx_tool_live_tag = 0x7f0c058f;
        @IdRes public static final int wx_tool_live_tag_simple = 0x7f0c0590;
        @IdRes public static final int wx_tool_self_group = 0x7f0c0591;
        @IdRes public static final int wx_tool_self_header = 0x7f0c0592;
        @IdRes public static final int wx_tool_self_score = 0x7f0c0593;
        @IdRes public static final int zan_2 = 0x7f0c0594;
        @IdRes public static final int zan_3 = 0x7f0c0595;
        @IdRes public static final int zan_4 = 0x7f0c0596;
        @IdRes public static final int zan_5 = 0x7f0c0597;
        @IdRes public static final int zan_num2 = 0x7f0c0598;
        @IdRes public static final int zan_num3 = 0x7f0c0599;
        @IdRes public static final int zan_num4 = 0x7f0c059a;
        @IdRes public static final int zan_num5 = 0x7f0c059b;
        /**
         * zhuJiaoLayout and zhujiaoRootLayout differ only in case. Upper-case 'J' sorts first, so
         * they are separate ids, 0x059c and 0x059d, and must not be swapped.
         */
        @IdRes public static final int zhuJiaoLayout = 0x7f0c059c;
        @IdRes public static final int zhujiaoRootLayout = 0x7f0c059d;
        @IdRes public static final int zhujiao_ai_layout = 0x7f0c059e;
        @IdRes public static final int zhujiao_head = 0x7f0c059f;
        @IdRes public static final int zhujiao_layout = 0x7f0c05a0;
        @IdRes public static final int zhujiao_name = 0x7f0c05a1;
        @IdRes public static final int zhujiao_title = 0x7f0c05a2;
        @IdRes public static final int zuo_ye_frame = 0x7f0c05a3;
        @IdRes public static final int zuo_ye_img = 0x7f0c05a4;
        @IdRes public static final int zuo_ye_list = 0x7f0c05a5;
        @IdRes public static final int zuo_ye_score = 0x7f0c05a6;
        /**
         * This is the last view id, at 0x7f0c05a7. This class and drawable use different upper
         * halves, so a view id never equals a drawable id.
         */
        @IdRes public static final int zuo_ye_title = 0x7f0c05a7;
    }

    public static final class drawable {
        @DrawableRes public static final int abc_ab_share_pack_mtrl_alpha = 0x7f090001;
        @DrawableRes public static final int abc_action_bar_item_background_material = 0x7f090002;
        @DrawableRes public static final int abc_btn_borderless_material = 0x7f090003;
        @DrawableRes public static final int abc_btn_check_material = 0x7f090004;
        /**
         * abc_btn_check_material sorts before abc_btn_check_to_on_mtrl_000 because 'm' comes
         * before 't'. The numeric suffixes on the following fields are compared as text, like the
         * guideline names above.
         */
        @DrawableRes public static final int abc_btn_check_to_on_mtrl_000 = 0x7f090005;
        @DrawableRes public static final int abc_btn_check_to_on_mtrl_015 = 0x7f090006;
        @DrawableRes public static final int abc_btn_colored_material = 0x7f090007;
        @DrawableRes public static final int abc_btn_default_mtrl_shape = 0x7f090008;
        @DrawableRes public static final int abc_btn_radio_material = 0x7f090009;
        @DrawableRes public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f09000a;
        @DrawableRes public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f09000b;
        @DrawableRes public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f09000c;
        @DrawableRes public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f09000d;
        @DrawableRes public static final int abc_cab_background_internal_bg = 0x7f09000e;
        @DrawableRes public static final int abc_cab_background_top_material = 0x7f09000f;
        @DrawableRes public static final int abc_cab_background_top_mtrl_alpha = 0x7f090010;
        @DrawableRes public static final int abc_control_background_material = 0x7f090011;
        @DrawableRes public static final int abc_dialog_material_background = 0x7f090012;
        @DrawableRes public static final int abc_edit_text_material = 0x7f090013;
        @DrawableRes public static final int abc_ic_ab_back_material = 0x7f090014;
        @DrawableRes public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f090015;
        @DrawableRes public static final int abc_ic_clear_material = 0x7f090016;
        @DrawableRes public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f090017;
        @DrawableRes public static final int abc_ic_go_search_api_material = 0x7f090018;
        @DrawableRes public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f090019;
        @DrawableRes public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f09001a;
        @DrawableRes public static final int abc_ic_menu_overflow_material = 0x7f09001b;
        @DrawableRes public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f09001c;
        @DrawableRes public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f09001d;
        @DrawableRes public static final int abc_ic_menu_share_mtrl_alpha = 0x7f09001e;
        @DrawableRes public static final int abc_ic_search_api_material = 0x7f09001f;
        @DrawableRes public static final int abc_ic_star_black_16dp = 0x7f090020;
        @DrawableRes public static final int abc_ic_star_black_36dp = 0x7f090021;
        @DrawableRes public static final int abc_ic_star_black_48dp = 0x7f090022;
        @DrawableRes public static final int abc_ic_star_half_black_16dp = 0x7f090023;
        @DrawableRes public static final int abc_ic_star_half_black_36dp = 0x7f090024;
        @DrawableRes public static final int abc_ic_star_half_black_48dp = 0x7f090025;
        @DrawableRes public static final int abc_ic_voice_search_api_material = 0x7f090026;
        @DrawableRes public static final int abc_item_background_holo_dark = 0x7f090027;
        @DrawableRes public static final int abc_item_background_holo_light = 0x7f090028;
        @DrawableRes public static final int abc_list_divider_mtrl_alpha = 0x7f090029;
        @DrawableRes public static final int abc_list_focused_holo = 0x7f09002a;
        @DrawableRes public static final int abc_list_longpressed_holo = 0x7f09002b;
        @DrawableRes public static final int abc_list_pressed_holo_dark = 0x7f09002c;
        @DrawableRes public static final int abc_list_pressed_holo_light = 0x7f09002d;
        @DrawableRes public static final int abc_list_selector_background_transition_holo_dark = 0x7f09002e;
        @DrawableRes public static final int abc_list_selector_background_transition_holo_light = 0x7f09002f;
        @DrawableRes public static final int abc_list_selector_disabled_holo_dark = 0x7f090030;
        @DrawableRes public static final int abc_list_selector_disabled_holo_light = 0x7f090031;
        @DrawableRes public static final int abc_list_selector_holo_dark = 0x7f090032;
        @DrawableRes public static final int abc_list_selector_holo_light = 0x7f090033;
        @DrawableRes public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f090034;
        @DrawableRes public static final int abc_popup_background_mtrl_mult = 0x7f090035;
        @DrawableRes public static final int abc_ratingbar_indicator_material = 0x7f090036;
        @DrawableRes public static final int abc_ratingbar_material = 0x7f090037;
        @DrawableRes public static final int abc_ratingbar_small_material = 0x7f090038;
        @DrawableRes public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f090039;
        @DrawableRes public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f09003a;
        @DrawableRes public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f09003b;
        @DrawableRes public static final int abc_scrubber_primary_mtrl_alpha = 0x7f09003c;
        @DrawableRes public static final int abc_scrubber_track_mtrl_alpha = 0x7f09003d;
        /**
         * This is the last drawable id, 0x7f09003e. Nothing in either class checks that a value is
         * unique or in range. Each value is correct only because of the numbering pattern above,
         * so edit values by hand only with care.
         */
        @DrawableRes public static final int abc_seekbar_thumb_material = 0x7f09003e;
    }

}
