package com.jalrorix.wangxiao;
import android.support.annotation.IdRes;

/**
 * Holds only compile-time int constants, one per view id; there is no state or behaviour to keep
 * in step. Each field is a constant expression, so it can be used in annotation attributes and
 * switch case labels. Users compile the value into their own code, so changing a value here only
 * reaches them once they are recompiled.
 */
public final class R2 {

    public static final class id {
        /**
         * Values rise by exactly one per field, in ASCII name order. Here 0x7f0c0236 comes first,
         * then 0x7f0c0237 for iv_qr_code. The last field is 0x7f0c0385, and 0x385 - 0x236 = 0x14f
         * = 335, which matches the 336 fields listed. A name inserted out of order, or a skipped
         * value, breaks that count.
         */
        @IdRes
        public static final int iv_previous = 0x7f0c0236;
        @IdRes
        public static final int iv_qr_code = 0x7f0c0237;
        @IdRes
        public static final int iv_qr_code_bg = 0x7f0c0238;
        @IdRes
        public static final int iv_qr_code_big = 0x7f0c0239;
        @IdRes
        public static final int iv_result = 0x7f0c023a;
        @IdRes
        public static final int iv_right_head = 0x7f0c023b;
        @IdRes
        public static final int iv_right_head_bg = 0x7f0c023c;
        @IdRes
        public static final int iv_right_line = 0x7f0c023d;
        @IdRes
        public static final int iv_right_me_tag = 0x7f0c023e;
        @IdRes
        public static final int iv_right_win_icon = 0x7f0c023f;
        @IdRes
        public static final int iv_right_zan_icon = 0x7f0c0240;
        @IdRes
        public static final int iv_send_flower = 0x7f0c0241;
        @IdRes
        public static final int iv_share = 0x7f0c0242;
        @IdRes
        public static final int iv_student_avatar = 0x7f0c0243;
        @IdRes
        public static final int iv_student_status = 0x7f0c0244;
        @IdRes
        public static final int iv_tab_icon = 0x7f0c0245;
        @IdRes
        public static final int iv_time_bg = 0x7f0c0246;
        @IdRes
        public static final int iv_v = 0x7f0c0247;
        @IdRes
        public static final int iv_vs_icon = 0x7f0c0248;
        @IdRes
        public static final int iv_win = 0x7f0c0249;
        @IdRes
        public static final int iv_win_bg = 0x7f0c024a;
        @IdRes
        public static final int iv_wx_rest = 0x7f0c024b;
        @IdRes
        public static final int joinNum = 0x7f0c024c;
        @IdRes
        public static final int joinText1 = 0x7f0c024d;
        @IdRes
        public static final int joinText2 = 0x7f0c024e;
        @IdRes
        public static final int kehou_back = 0x7f0c024f;
        /**
         * key_0 through key_9 are contiguous, 0x7f0c0250 through 0x7f0c0259. So key_0 + n gives
         * the id for digit n only while n is between 0 and 9. Any n outside that range lands on an
         * unrelated id, such as key_a at 0x7f0c025a.
         */
        @IdRes
        public static final int key_0 = 0x7f0c0250;
        @IdRes
        public static final int key_1 = 0x7f0c0251;
        @IdRes
        public static final int key_2 = 0x7f0c0252;
        @IdRes
        public static final int key_3 = 0x7f0c0253;
        @IdRes
        public static final int key_4 = 0x7f0c0254;
        @IdRes
        public static final int key_5 = 0x7f0c0255;
        @IdRes
        public static final int key_6 = 0x7f0c0256;
        @IdRes
        public static final int key_7 = 0x7f0c0257;
        @IdRes
        public static final int key_8 = 0x7f0c0258;
        @IdRes
        public static final int key_9 = 0x7f0c0259;
        /**
         * The letter keys are not contiguous, because other key names sort in between. key_a is
         * 0x7f0c025a and key_d is 0x7f0c025e, a gap of 4 rather than 3, since key_caps takes
         * 0x7f0c025d. Arithmetic on letter ids gives the wrong view from d onward.
         */
        @IdRes
        public static final int key_a = 0x7f0c025a;
        @IdRes
        public static final int key_b = 0x7f0c025b;
        @IdRes
        public static final int key_c = 0x7f0c025c;
        /**
         * key_caps sorts between key_c and key_d because "ca" precedes "d". That is why letters
         * after c are offset by one from their alphabet position.
         */
        @IdRes
        public static final int key_caps = 0x7f0c025d;
        @IdRes
        public static final int key_d = 0x7f0c025e;
        /**
         * key_dash, key_del and key_dot also fall inside the letter run, after key_d and before
         * key_e. Each one pushes the later letters one further from a plain alphabet offset.
         */
        @IdRes
        public static final int key_dash = 0x7f0c025f;
        @IdRes
        public static final int key_del = 0x7f0c0260;
        @IdRes
        public static final int key_dot = 0x7f0c0261;
        @IdRes
        public static final int key_e = 0x7f0c0262;
        @IdRes
        public static final int key_f = 0x7f0c0263;
        @IdRes
        public static final int key_g = 0x7f0c0264;
        @IdRes
        public static final int key_h = 0x7f0c0265;
        @IdRes
        public static final int key_i = 0x7f0c0266;
        @IdRes
        public static final int key_j = 0x7f0c0267;
        @IdRes
        public static final int key_k = 0x7f0c0268;
        @IdRes
        public static final int key_l = 0x7f0c0269;
        @IdRes
        public static final int key_m = 0x7f0c026a;
        @IdRes
        public static final int key_n = 0x7f0c026b;
        @IdRes
        public static final int key_o = 0x7f0c026c;
        @IdRes
        public static final int key_p = 0x7f0c026d;
        @IdRes
        public static final int key_q = 0x7f0c026e;
        /**
         * key_quot sits between key_q and key_r, so key_r is 0x7f0c0270, not one past key_q at
         * 0x7f0c026e.
         */
        @IdRes
        public static final int key_quot = 0x7f0c026f;
        @IdRes
        public static final int key_r = 0x7f0c0270;
        @IdRes
        public static final int key_s = 0x7f0c0271;
        /**
         * Seven key_space ids run from 0x7f0c0272 to 0x7f0c0278 between key_s and key_t. As a
         * result, key_t is 0x7f0c0279, eight past key_s at 0x7f0c0271.
         */
        @IdRes
        public static final int key_space = 0x7f0c0272;
        @IdRes
        public static final int key_space_1 = 0x7f0c0273;
        @IdRes
        public static final int key_space_2 = 0x7f0c0274;
        @IdRes
        public static final int key_space_3 = 0x7f0c0275;
        @IdRes
        public static final int key_space_4 = 0x7f0c0276;
        @IdRes
        public static final int key_space_5 = 0x7f0c0277;
        @IdRes
        public static final int key_space_top = 0x7f0c0278;
        @IdRes
        public static final int key_t = 0x7f0c0279;
        @IdRes
        public static final int key_u = 0x7f0c027a;
        @IdRes
        public static final int key_v = 0x7f0c027b;
        @IdRes
        public static final int key_w = 0x7f0c027c;
        @IdRes
        public static final int key_x = 0x7f0c027d;
        @IdRes
        public static final int key_y = 0x7f0c027e;
        @IdRes
        public static final int key_z = 0x7f0c027f;
        @IdRes
        public static final int keyboard_layout = 0x7f0c0280;
        @IdRes
        public static final int knockout_left_panel = 0x7f0c0281;
        @IdRes
        public static final int knockout_right_panel = 0x7f0c0282;
        @IdRes
        public static final int landEmoj = 0x7f0c0283;
        @IdRes
        public static final int largeLabel = 0x7f0c0284;
        @IdRes
        public static final int layout1 = 0x7f0c0285;
        @IdRes
        public static final int layout2 = 0x7f0c0286;
        @IdRes
        public static final int lb_knockout_lesson_out_tip1 = 0x7f0c0287;
        @IdRes
        public static final int lb_knockout_lesson_out_tip2 = 0x7f0c0288;
        @IdRes
        public static final int lb_knockout_lesson_rest_tip1 = 0x7f0c0289;
        @IdRes
        public static final int lb_knockout_lesson_rest_tip2 = 0x7f0c028a;
        @IdRes
        public static final int lb_knockout_lesson_revival_count = 0x7f0c028b;
        @IdRes
        public static final int lb_knockout_lesson_revival_tip1 = 0x7f0c028c;
        @IdRes
        public static final int lb_knockout_lesson_revival_tip2 = 0x7f0c028d;
        @IdRes
        public static final int lb_knockout_lesson_time_count = 0x7f0c028e;
        @IdRes
        public static final int lb_knockout_lesson_time_tip = 0x7f0c028f;
        @IdRes
        public static final int lb_knockout_out_count = 0x7f0c0290;
        @IdRes
        public static final int lb_knockout_rest_count = 0x7f0c0291;
        @IdRes
        public static final int lb_knockout_revival_sub = 0x7f0c0292;
        @IdRes
        public static final int lb_knockout_tip1 = 0x7f0c0293;
        @IdRes
        public static final int lb_knockout_tip2 = 0x7f0c0294;
        @IdRes
        public static final int lb_knockout_title = 0x7f0c0295;
        @IdRes
        public static final int lb_knockout_title_wait = 0x7f0c0296;
        /**
         * left at 0x7f0c0297 and right at 0x7f0c035c are plain ids. They are not related to the
         * left_ and right_ prefixed ids that follow each of them.
         */
        @IdRes
        public static final int left = 0x7f0c0297;
        /**
         * Ordering is by character code, so uppercase letters sort before the underscore. That
         * puts leftBottom through leftTopCrop ahead of left_average_score. Mixed-case and
         * underscored names with the same stem are separate ids and are not interchangeable.
         */
        @IdRes
        public static final int leftBottom = 0x7f0c0298;
        @IdRes
        public static final int leftBottomCrop = 0x7f0c0299;
        @IdRes
        public static final int leftCenter = 0x7f0c029a;
        @IdRes
        public static final int leftCenterCrop = 0x7f0c029b;
        @IdRes
        public static final int leftTop = 0x7f0c029c;
        @IdRes
        public static final int leftTopCrop = 0x7f0c029d;
        @IdRes
        public static final int left_average_score = 0x7f0c029e;
        @IdRes
        public static final int left_guide_line = 0x7f0c029f;
        @IdRes
        public static final int left_guideline_for_dialog = 0x7f0c02a0;
        @IdRes
        public static final int left_label_average_score = 0x7f0c02a1;
        @IdRes
        public static final int left_menu = 0x7f0c02a2;
        @IdRes
        public static final int left_menu_img1 = 0x7f0c02a3;
        @IdRes
        public static final int left_menu_text1 = 0x7f0c02a4;
        @IdRes
        public static final int left_score = 0x7f0c02a5;
        @IdRes
        public static final int left_space = 0x7f0c02a6;
        @IdRes
        public static final int left_tip = 0x7f0c02a7;
        @IdRes
        public static final int left_title = 0x7f0c02a8;
        @IdRes
        public static final int left_user_list = 0x7f0c02a9;
        @IdRes
        public static final int left_v_guide_line1 = 0x7f0c02aa;
        @IdRes
        public static final int lessonInfoLayout = 0x7f0c02ab;
        @IdRes
        public static final int lesson_name = 0x7f0c02ac;
        @IdRes
        public static final int line = 0x7f0c02ad;
        @IdRes
        public static final int line1 = 0x7f0c02ae;
        @IdRes
        public static final int line2 = 0x7f0c02af;
        @IdRes
        public static final int line3 = 0x7f0c02b0;
        @IdRes
        public static final int listMode = 0x7f0c02b1;
        @IdRes
        public static final int list_group_else = 0x7f0c02b2;
        @IdRes
        public static final int list_group_my = 0x7f0c02b3;
        @IdRes
        public static final int list_item = 0x7f0c02b4;
        @IdRes
        public static final int live_action_fullscreen = 0x7f0c02b5;
        @IdRes
        public static final int live_action_more = 0x7f0c02b6;
        @IdRes
        public static final int live_action_more_text = 0x7f0c02b7;
        @IdRes
        public static final int live_action_pc = 0x7f0c02b8;
        @IdRes
        public static final int live_action_pc_text = 0x7f0c02b9;
        @IdRes
        public static final int live_aizhujiao_flower = 0x7f0c02ba;
        @IdRes
        public static final int live_aizhujiao_head = 0x7f0c02bb;
        @IdRes
        public static final int live_aizhujiao_title = 0x7f0c02bc;
        @IdRes
        public static final int live_back = 0x7f0c02bd;
        @IdRes
        public static final int live_flower = 0x7f0c02be;
        @IdRes
        public static final int live_frame = 0x7f0c02bf;
        @IdRes
        public static final int live_head = 0x7f0c02c0;
        @IdRes
        public static final int live_id = 0x7f0c02c1;
        @IdRes
        public static final int live_info = 0x7f0c02c2;
        @IdRes
        public static final int live_number = 0x7f0c02c3;
        @IdRes
        public static final int live_tag = 0x7f0c02c4;
        @IdRes
        public static final int live_teacher = 0x7f0c02c5;
        @IdRes
        public static final int live_title = 0x7f0c02c6;
        @IdRes
        public static final int live_zhujiao_flower = 0x7f0c02c7;
        @IdRes
        public static final int live_zhujiao_head = 0x7f0c02c8;
        @IdRes
        public static final int live_zhujiao_title = 0x7f0c02c9;
        @IdRes
        public static final int ll_order_answer_order = 0x7f0c02ca;
        @IdRes
        public static final int ll_order_collect_rate = 0x7f0c02cb;
        @IdRes
        public static final int ll_tap = 0x7f0c02cc;
        @IdRes
        public static final int ll_text_1 = 0x7f0c02cd;
        @IdRes
        public static final int ll_text_2 = 0x7f0c02ce;
        @IdRes
        public static final int loading_anim = 0x7f0c02cf;
        @IdRes
        public static final int loading_layout = 0x7f0c02d0;
        @IdRes
        public static final int loading_progress = 0x7f0c02d1;
        @IdRes
        public static final int lock_land = 0x7f0c02d2;
        @IdRes
        public static final int lock_unlock = 0x7f0c02d3;
        @IdRes
        public static final int lock_unlock_layout = 0x7f0c02d4;
        @IdRes
        public static final int lottie_bottom_layer = 0x7f0c02d5;
        @IdRes
        public static final int lottie_layer_name = 0x7f0c02d6;
        @IdRes
        public static final int lottie_success_layer = 0x7f0c02d7;
        @IdRes
        public static final int lv_name = 0x7f0c02d8;
        @IdRes
        public static final int main_bg = 0x7f0c02d9;
        @IdRes
        public static final int main_bottom_layout = 0x7f0c02da;
        @IdRes
        public static final int main_frame = 0x7f0c02db;
        @IdRes
        public static final int main_top_layout = 0x7f0c02dc;
        @IdRes
        public static final int masked = 0x7f0c02dd;
        @IdRes
        public static final int me_tag = 0x7f0c02de;
        @IdRes
        public static final int media_actions = 0x7f0c02df;
        @IdRes
        public static final int media_controller = 0x7f0c02e0;
        @IdRes
        public static final int mediacontroller_progress = 0x7f0c02e1;
        @IdRes
        public static final int menu1 = 0x7f0c02e2;
        @IdRes
        public static final int menu2 = 0x7f0c02e3;
        @IdRes
        public static final int menu_img1 = 0x7f0c02e4;
        @IdRes
        public static final int menu_img2 = 0x7f0c02e5;
        @IdRes
        public static final int menu_text1 = 0x7f0c02e6;
        @IdRes
        public static final int menu_text2 = 0x7f0c02e7;
        @IdRes
        public static final int message = 0x7f0c02e8;
        @IdRes
        public static final int messageList = 0x7f0c02e9;
        @IdRes
        public static final int mid_v_guide_line = 0x7f0c02ea;
        @IdRes
        public static final int middle = 0x7f0c02eb;
        @IdRes
        public static final int mini = 0x7f0c02ec;
        @IdRes
        public static final int multiply = 0x7f0c02ed;
        @IdRes
        public static final int mvp_bg = 0x7f0c02ee;
        @IdRes
        public static final int mvp_bg2 = 0x7f0c02ef;
        @IdRes
        public static final int mvp_bg3 = 0x7f0c02f0;
        @IdRes
        public static final int mvp_bg4 = 0x7f0c02f1;
        @IdRes
        public static final int mvp_bg5 = 0x7f0c02f2;
        @IdRes
        public static final int mvp_flag = 0x7f0c02f3;
        @IdRes
        public static final int mvp_head = 0x7f0c02f4;
        @IdRes
        public static final int mvp_score = 0x7f0c02f5;
        @IdRes
        public static final int mvp_text = 0x7f0c02f6;
        @IdRes
        public static final int mvp_title = 0x7f0c02f7;
        @IdRes
        public static final int mvp_zan = 0x7f0c02f8;
        @IdRes
        public static final int mvp_zan_num = 0x7f0c02f9;
        @IdRes
        public static final int my_info = 0x7f0c02fa;
        @IdRes
        public static final int name = 0x7f0c02fb;
        @IdRes
        public static final int name_frame = 0x7f0c02fc;
        @IdRes
        public static final int name_view = 0x7f0c02fd;
        @IdRes
        public static final int navigation_header_container = 0x7f0c02fe;
        @IdRes
        public static final int never = 0x7f0c02ff;
        @IdRes
        public static final int newMessageTip = 0x7f0c0300;
        @IdRes
        public static final int next = 0x7f0c0301;
        @IdRes
        public static final int none = 0x7f0c0302;
        @IdRes
        public static final int normal = 0x7f0c0303;
        @IdRes
        public static final int not_pass = 0x7f0c0304;
        @IdRes
        public static final int notification_background = 0x7f0c0305;
        @IdRes
        public static final int notification_main_column = 0x7f0c0306;
        @IdRes
        public static final int notification_main_column_container = 0x7f0c0307;
        @IdRes
        public static final int ntoast_layout_id = 0x7f0c0308;
        @IdRes
        public static final int ntoast_layout_id2 = 0x7f0c0309;
        @IdRes
        public static final int numTitle = 0x7f0c030a;
        @IdRes
        public static final int one = 0x7f0c030b;
        @IdRes
        public static final int openSetting = 0x7f0c030c;
        @IdRes
        public static final int overlay_layout_params_backup = 0x7f0c030d;
        @IdRes
        public static final int overlay_view = 0x7f0c030e;
        @IdRes
        public static final int packed = 0x7f0c030f;
        @IdRes
        public static final int page_number = 0x7f0c0310;
        @IdRes
        public static final int pager = 0x7f0c0311;
        @IdRes
        public static final int pager_index = 0x7f0c0312;
        @IdRes
        public static final int pager_view = 0x7f0c0313;
        @IdRes
        public static final int parallax = 0x7f0c0314;
        @IdRes
        public static final int parent = 0x7f0c0315;
        /**
         * parentMatrix and parent_matrix are different ids, 0x7f0c0316 and 0x7f0c0318, with
         * parentPanel between them. Using one where the other is meant addresses a different view,
         * or none.
         */
        @IdRes
        public static final int parentMatrix = 0x7f0c0316;
        @IdRes
        public static final int parentPanel = 0x7f0c0317;
        /**
         * parent_matrix sorts after parentPanel because '_' has a higher character code than 'M'
         * and 'P'.
         */
        @IdRes
        public static final int parent_matrix = 0x7f0c0318;
        @IdRes
        public static final int part_stub = 0x7f0c0319;
        @IdRes
        public static final int pass = 0x7f0c031a;
        @IdRes
        public static final int percent = 0x7f0c031b;
        @IdRes
        public static final int permissionItemList = 0x7f0c031c;
        @IdRes
        public static final int permissionTip = 0x7f0c031d;
        @IdRes
        public static final int photo_view = 0x7f0c031e;
        @IdRes
        public static final int pin = 0x7f0c031f;
        @IdRes
        public static final int pk_rank_title = 0x7f0c0320;
        @IdRes
        public static final int pk_result = 0x7f0c0321;
        @IdRes
        public static final int pk_result_text = 0x7f0c0322;
        @IdRes
        public static final int pk_title = 0x7f0c0323;
        @IdRes
        public static final int play = 0x7f0c0324;
        @IdRes
        public static final int play_duration_view = 0x7f0c0325;
        @IdRes
        public static final int play_time_view = 0x7f0c0326;
        @IdRes
        public static final int play_view = 0x7f0c0327;
        @IdRes
        public static final int player_view = 0x7f0c0328;
        @IdRes
        public static final int prev = 0x7f0c0329;
        @IdRes
        public static final int progress = 0x7f0c032a;
        /**
         * progressBar, progress, progress_circular, progress_horizontal and progress_view are five
         * distinct ids. Similar names do not imply the same view.
         */
        @IdRes
        public static final int progressBar = 0x7f0c032b;
        @IdRes
        public static final int progress_circular = 0x7f0c032c;
        @IdRes
        public static final int progress_horizontal = 0x7f0c032d;
        @IdRes
        public static final int progress_view = 0x7f0c032e;
        @IdRes
        public static final int question_attach_image = 0x7f0c032f;
        @IdRes
        public static final int question_attach_text = 0x7f0c0330;
        @IdRes
        public static final int question_attach_text_bg = 0x7f0c0331;
        @IdRes
        public static final int question_math_input = 0x7f0c0332;
        @IdRes
        public static final int question_reference = 0x7f0c0333;
        @IdRes
        public static final int question_reference_space = 0x7f0c0334;
        @IdRes
        public static final int question_text = 0x7f0c0335;
        @IdRes
        public static final int question_text_input = 0x7f0c0336;
        @IdRes
        public static final int question_title = 0x7f0c0337;
        @IdRes
        public static final int question_title_layout = 0x7f0c0338;
        @IdRes
        public static final int questions_classmates_frame = 0x7f0c0339;
        @IdRes
        public static final int raceInfoList = 0x7f0c033a;
        @IdRes
        public static final int raceList = 0x7f0c033b;
        @IdRes
        public static final int raceNum = 0x7f0c033c;
        @IdRes
        public static final int raceText = 0x7f0c033d;
        @IdRes
        public static final int race_result_vs = 0x7f0c033e;
        @IdRes
        public static final int radio = 0x7f0c033f;
        @IdRes
        public static final int radio_button1 = 0x7f0c0340;
        @IdRes
        public static final int radio_button2 = 0x7f0c0341;
        @IdRes
        public static final int radio_button3 = 0x7f0c0342;
        @IdRes
        public static final int radio_button4 = 0x7f0c0343;
        @IdRes
        public static final int radio_button5 = 0x7f0c0344;
        @IdRes
        public static final int radio_group = 0x7f0c0345;
        @IdRes
        public static final int radio_group2 = 0x7f0c0346;
        @IdRes
        public static final int rank_title = 0x7f0c0347;
        @IdRes
        public static final int rc_knockout_out = 0x7f0c0348;
        @IdRes
        public static final int rc_knockout_rest = 0x7f0c0349;
        @IdRes
        public static final int rect = 0x7f0c034a;
        @IdRes
        public static final int recyclerView = 0x7f0c034b;
        @IdRes
        public static final int restart = 0x7f0c034c;
        /**
         * resultTitle at 0x7f0c034f and result_title at 0x7f0c0350 are two separate ids that
         * differ only in naming style. A lookup with the wrong one targets another view.
         */
        @IdRes
        public static final int resultClass = 0x7f0c034d;
        @IdRes
        public static final int resultName = 0x7f0c034e;
        @IdRes
        public static final int resultTitle = 0x7f0c034f;
        @IdRes
        public static final int result_title = 0x7f0c0350;
        /**
         * retry, retry_btn, retry_button and retry_layout are four distinct consecutive ids,
         * 0x7f0c0351 to 0x7f0c0354.
         */
        @IdRes
        public static final int retry = 0x7f0c0351;
        @IdRes
        public static final int retry_btn = 0x7f0c0352;
        @IdRes
        public static final int retry_button = 0x7f0c0353;
        @IdRes
        public static final int retry_layout = 0x7f0c0354;
        @IdRes
        public static final int reverse = 0x7f0c0355;
        @IdRes
        public static final int rich_text_audio_layout = 0x7f0c0356;
        @IdRes
        public static final int rich_text_bottom_guide = 0x7f0c0357;
        @IdRes
        public static final int rich_text_img = 0x7f0c0358;
        @IdRes
        public static final int rich_text_left_guide = 0x7f0c0359;
        @IdRes
        public static final int rich_text_right_guide = 0x7f0c035a;
        @IdRes
        public static final int rich_text_top_guide = 0x7f0c035b;
        @IdRes
        public static final int right = 0x7f0c035c;
        @IdRes
        public static final int rightBottom = 0x7f0c035d;
        @IdRes
        public static final int rightBottomCrop = 0x7f0c035e;
        @IdRes
        public static final int rightCenter = 0x7f0c035f;
        @IdRes
        public static final int rightCenterCrop = 0x7f0c0360;
        @IdRes
        public static final int rightTop = 0x7f0c0361;
        @IdRes
        public static final int rightTopCrop = 0x7f0c0362;
        @IdRes
        public static final int right_average_score = 0x7f0c0363;
        @IdRes
        public static final int right_guide_line = 0x7f0c0364;
        @IdRes
        public static final int right_guideline_for_dialog = 0x7f0c0365;
        @IdRes
        public static final int right_icon = 0x7f0c0366;
        @IdRes
        public static final int right_label_average_score = 0x7f0c0367;
        @IdRes
        public static final int right_panel_space = 0x7f0c0368;
        @IdRes
        public static final int right_score = 0x7f0c0369;
        @IdRes
        public static final int right_side = 0x7f0c036a;
        @IdRes
        public static final int right_space = 0x7f0c036b;
        @IdRes
        public static final int right_tip = 0x7f0c036c;
        @IdRes
        public static final int right_title = 0x7f0c036d;
        @IdRes
        public static final int right_user_list = 0x7f0c036e;
        @IdRes
        public static final int rl_choice12 = 0x7f0c036f;
        @IdRes
        public static final int rl_choice34 = 0x7f0c0370;
        @IdRes
        public static final int rl_choice56 = 0x7f0c0371;
        @IdRes
        public static final int rl_left = 0x7f0c0372;
        @IdRes
        public static final int rl_right = 0x7f0c0373;
        @IdRes
        public static final int rl_sort1 = 0x7f0c0374;
        @IdRes
        public static final int rl_sort2 = 0x7f0c0375;
        /**
         * role, then role1 through role3, then roleTip1 through roleTip3 follow character order:
         * '1' precedes 'T'.
         */
        @IdRes
        public static final int role = 0x7f0c0376;
        @IdRes
        public static final int role1 = 0x7f0c0377;
        @IdRes
        public static final int role2 = 0x7f0c0378;
        @IdRes
        public static final int role3 = 0x7f0c0379;
        @IdRes
        public static final int roleTip1 = 0x7f0c037a;
        @IdRes
        public static final int roleTip2 = 0x7f0c037b;
        @IdRes
        public static final int roleTip3 = 0x7f0c037c;
        @IdRes
        public static final int root_layout = 0x7f0c037d;
        @IdRes
        public static final int rtv_msg_tip = 0x7f0c037e;
        @IdRes
        public static final int runningTransitions = 0x7f0c037f;
        @IdRes
        public static final int rv_answer_record = 0x7f0c0380;
        @IdRes
        public static final int rv_classmates = 0x7f0c0381;
        @IdRes
        public static final int rv_student = 0x7f0c0382;
        @IdRes
        public static final int save = 0x7f0c0383;
        @IdRes
        public static final int saveScreenShot = 0x7f0c0384;
        /**
         * This is the highest value in the class, 0x7f0c0385. The next id in name order would take
         * 0x7f0c0386 if the one-step progression is kept.
         */
        @IdRes
        public static final int save_image_matrix = 0x7f0c0385;
    }
}
