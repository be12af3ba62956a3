/*
 * Declares int constants that name Android resources, grouped into three nested holders: view IDs
 * in id, drawable resources in drawable and attributes in attr. Each field is a static final int
 * set from a hex literal, so it is a compile-time constant: Java copies the number into every
 * class that reads it, and it may serve as a switch case label or annotation element. The @IdRes,
 * @DrawableRes and @AttrRes markers from the support annotations let lint flag a value passed
 * where another resource kind is expected, while the compiler itself sees only int. No field is
 * ever written and no method exists, so there is no shared state and no call order; callers just
 * name R2.id.x, R2.drawable.x or R2.attr.x. In each holder the names run in code-point order and
 * the values rise with them.
 */
package com.jalrorix.wangxiao;
import android.support.annotation.IdRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.AttrRes;

/**
 * Has no members besides the three static holders; final blocks subclassing, though the implicit
 * public constructor still allows a useless instance. Because every field is a constant variable,
 * reading R2.id.key_0 does not initialise R2 or its holder, and the caller's bytecode already
 * holds 0x7f0c0250, so editing a value here reaches callers only when they are recompiled.
 */
public final class R2 {

    /**
     * Each value here starts with 0x7f0c, while drawable values start with 0x7f09 and attr values
     * with 0x7f04, so no id can equal a drawable or attr constant. The holder lists 551 fields;
     * all values are distinct, so any set of them can be case labels in one switch without a
     * duplicate-label error.
     */
    public static final class id {
        /**
         * 0x7f0c0236 is 2131493430 in decimal, the form Integer.toString prints when a view ID is
         * logged. The iv_ names run over 22 fields from here, 0x7f0c0236 through iv_wx_rest at
         * 0x7f0c024b, each one above the last.
         */
        @IdRes
        public static final int iv_previous = 0x7f0c0236;
        /**
         * A name that is a prefix of another sorts first, so iv_qr_code (0x7f0c0237) precedes
         * iv_qr_code_bg (0x7f0c0238), and iv_qr_code_bg precedes iv_qr_code_big (0x7f0c0239)
         * because 'g' comes before 'i'.
         */
        @IdRes
        public static final int iv_qr_code = 0x7f0c0237;
        @IdRes
        public static final int iv_qr_code_bg = 0x7f0c0238;
        @IdRes
        public static final int iv_qr_code_big = 0x7f0c0239;
        /**
         * iv_result (0x7f0c023a) precedes the iv_right_ names since "res" sorts before "rig".
         */
        @IdRes
        public static final int iv_result = 0x7f0c023a;
        /**
         * The six iv_right_ fields, head through zan_icon, take 0x7f0c023b to 0x7f0c0240 in name
         * order, not in any layout order; iv_right_head_bg follows iv_right_head only because it
         * extends that name.
         */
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
        /**
         * iv_send_flower, iv_share, iv_student_avatar and iv_student_status take 0x7f0c0241 to
         * 0x7f0c0244; "se" < "sh" < "st" sets that order.
         */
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
        /**
         * iv_v (0x7f0c0247) is a prefix of iv_vs_icon and so sorts just before it at 0x7f0c0248.
         */
        @IdRes
        public static final int iv_v = 0x7f0c0247;
        @IdRes
        public static final int iv_vs_icon = 0x7f0c0248;
        /**
         * iv_win (0x7f0c0249) and iv_win_bg (0x7f0c024a) are one apart; iv_wx_rest then closes the
         * iv_ run at 0x7f0c024b.
         */
        @IdRes
        public static final int iv_win = 0x7f0c0249;
        @IdRes
        public static final int iv_win_bg = 0x7f0c024a;
        @IdRes
        public static final int iv_wx_rest = 0x7f0c024b;
        /**
         * Capital letters compare by code point, so joinNum ('N', 0x4E) takes 0x7f0c024c before
         * joinText1 ('T', 0x54) at 0x7f0c024d; joinText2 is joinText1 + 1.
         */
        @IdRes
        public static final int joinNum = 0x7f0c024c;
        @IdRes
        public static final int joinText1 = 0x7f0c024d;
        @IdRes
        public static final int joinText2 = 0x7f0c024e;
        /**
         * kehou_back (0x7f0c024f) sits between joinText2 and key_0 because "keh" sorts before
         * "key".
         */
        @IdRes
        public static final int kehou_back = 0x7f0c024f;
        /**
         * The ten digit keys hold 0x7f0c0250 to 0x7f0c0259, so key_0 + n equals key_n for n from 0
         * to 9, e.g. key_0 + 7 = 0x7f0c0257 = key_7. The sum leaves the digits at n = 10: key_0 +
         * 10 is 0x7f0c025a, which is key_a.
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
        /**
         * key_9 (0x7f0c0259) is the last digit; the next value belongs to a letter, not to any
         * further digit.
         */
        @IdRes
        public static final int key_9 = 0x7f0c0259;
        /**
         * Letter keys are not contiguous: key_caps sits after key_c, key_dash, key_del and key_dot
         * after key_d, key_quot after key_q and the key_space names after key_s. So key_a + 3 =
         * 0x7f0c025d is key_caps, not key_d (0x7f0c025e), and key_z (0x7f0c027f) lies 37 above
         * key_a though only 25 letters later. Map a letter to its field by name, never by adding
         * an offset to key_a.
         */
        @IdRes
        public static final int key_a = 0x7f0c025a;
        @IdRes
        public static final int key_b = 0x7f0c025b;
        /**
         * key_c is 0x7f0c025c; key_caps extends that name and takes the next value, which pushes
         * key_d and every later letter up by one.
         */
        @IdRes
        public static final int key_c = 0x7f0c025c;
        /**
         * key_caps, at 0x7f0c025d, is the first of the non-letter names mixed into the letter run.
         */
        @IdRes
        public static final int key_caps = 0x7f0c025d;
        /**
         * key_d (0x7f0c025e) is followed by key_dash, key_del and key_dot at 0x7f0c025f to
         * 0x7f0c0261, in the order "da" < "de" < "do".
         */
        @IdRes
        public static final int key_d = 0x7f0c025e;
        @IdRes
        public static final int key_dash = 0x7f0c025f;
        @IdRes
        public static final int key_del = 0x7f0c0260;
        @IdRes
        public static final int key_dot = 0x7f0c0261;
        /**
         * key_e is 0x7f0c0262, four above key_d, because of the three names between them.
         */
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
        /**
         * key_q is 0x7f0c026e and key_quot, which extends its name, takes 0x7f0c026f, so key_r
         * lands at 0x7f0c0270.
         */
        @IdRes
        public static final int key_q = 0x7f0c026e;
        @IdRes
        public static final int key_quot = 0x7f0c026f;
        @IdRes
        public static final int key_r = 0x7f0c0270;
        /**
         * key_s (0x7f0c0271) comes right before the seven key_space names, so key_t is seven
         * values further on than the alphabet alone would give.
         */
        @IdRes
        public static final int key_s = 0x7f0c0271;
        /**
         * key_space is 0x7f0c0272 and key_space_1 to key_space_5 follow it, so key_space + n =
         * key_space_n for n from 1 to 5, e.g. key_space + 4 = 0x7f0c0276 = key_space_4.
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
        /**
         * key_space_top (0x7f0c0278) follows key_space_5 because 't' sorts after '5'.
         */
        @IdRes
        public static final int key_space_top = 0x7f0c0278;
        /**
         * From key_t (0x7f0c0279) to key_z (0x7f0c027f) the seven letters are one apart with
         * nothing between, the only stretch after key_s where letter arithmetic matches the
         * values.
         */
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
        /**
         * keyboard_layout (0x7f0c0280) comes after key_z because '_' (0x5F) sorts before 'b'
         * (0x62), so every key_ name precedes it.
         */
        @IdRes
        public static final int keyboard_layout = 0x7f0c0280;
        /**
         * The two knockout panels are one apart: left 0x7f0c0281, right 0x7f0c0282.
         */
        @IdRes
        public static final int knockout_left_panel = 0x7f0c0281;
        @IdRes
        public static final int knockout_right_panel = 0x7f0c0282;
        /**
         * landEmoj, largeLabel, layout1 and layout2 take 0x7f0c0283 to 0x7f0c0286; layout2 is
         * layout1 + 1.
         */
        @IdRes
        public static final int landEmoj = 0x7f0c0283;
        @IdRes
        public static final int largeLabel = 0x7f0c0284;
        @IdRes
        public static final int layout1 = 0x7f0c0285;
        @IdRes
        public static final int layout2 = 0x7f0c0286;
        /**
         * The lb_knockout_ fields are 16 in a row, 0x7f0c0287 to 0x7f0c0296. The nine
         * lb_knockout_lesson_ names come first because "lesson" sorts before "out", "rest",
         * "revival", "tip" and "title".
         */
        @IdRes
        public static final int lb_knockout_lesson_out_tip1 = 0x7f0c0287;
        @IdRes
        public static final int lb_knockout_lesson_out_tip2 = 0x7f0c0288;
        @IdRes
        public static final int lb_knockout_lesson_rest_tip1 = 0x7f0c0289;
        @IdRes
        public static final int lb_knockout_lesson_rest_tip2 = 0x7f0c028a;
        /**
         * lb_knockout_lesson_revival_count (0x7f0c028b) precedes revival_tip1 and revival_tip2
         * because 'c' < 't'.
         */
        @IdRes
        public static final int lb_knockout_lesson_revival_count = 0x7f0c028b;
        @IdRes
        public static final int lb_knockout_lesson_revival_tip1 = 0x7f0c028c;
        @IdRes
        public static final int lb_knockout_lesson_revival_tip2 = 0x7f0c028d;
        /**
         * lb_knockout_lesson_time_count (0x7f0c028e) and time_tip (0x7f0c028f) end the lesson
         * names.
         */
        @IdRes
        public static final int lb_knockout_lesson_time_count = 0x7f0c028e;
        @IdRes
        public static final int lb_knockout_lesson_time_tip = 0x7f0c028f;
        /**
         * lb_knockout_out_count, rest_count and revival_sub take 0x7f0c0290 to 0x7f0c0292; they
         * are separate ids from the lb_knockout_lesson_ fields of like names.
         */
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
        /**
         * lb_knockout_title (0x7f0c0295) is a prefix of lb_knockout_title_wait (0x7f0c0296) and so
         * sorts first.
         */
        @IdRes
        public static final int lb_knockout_title = 0x7f0c0295;
        @IdRes
        public static final int lb_knockout_title_wait = 0x7f0c0296;
        /**
         * The seven corner names left, leftBottom, leftBottomCrop, leftCenter, leftCenterCrop,
         * leftTop and leftTopCrop take 0x7f0c0297 to 0x7f0c029d. Their right counterparts sit at
         * 0x7f0c035c to 0x7f0c0362, so each is the left value plus 0xc5 (197), e.g. leftTop
         * 0x7f0c029c + 0xc5 = 0x7f0c0361 = rightTop.
         */
        @IdRes
        public static final int left = 0x7f0c0297;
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
        /**
         * left_average_score (0x7f0c029e) comes after leftTopCrop because 'T' (0x54) sorts before
         * '_' (0x5F); camel-case names always precede the underscore names sharing their stem.
         */
        @IdRes
        public static final int left_average_score = 0x7f0c029e;
        @IdRes
        public static final int left_guide_line = 0x7f0c029f;
        @IdRes
        public static final int left_guideline_for_dialog = 0x7f0c02a0;
        /**
         * The +0xc5 offset from left_ to right_ names holds only up to left_guideline_for_dialog.
         * left_label_average_score is 0x7f0c02a1, and 0x7f0c02a1 + 0xc5 = 0x7f0c0366 is
         * right_icon, so right_label_average_score is 0x7f0c0367.
         */
        @IdRes
        public static final int left_label_average_score = 0x7f0c02a1;
        /**
         * left_menu, left_menu_img1 and left_menu_text1 take 0x7f0c02a2 to 0x7f0c02a4; the right
         * side has no names of this shape, so nothing mirrors them.
         */
        @IdRes
        public static final int left_menu = 0x7f0c02a2;
        @IdRes
        public static final int left_menu_img1 = 0x7f0c02a3;
        @IdRes
        public static final int left_menu_text1 = 0x7f0c02a4;
        /**
         * left_score through left_v_guide_line1 run from 0x7f0c02a5 to 0x7f0c02aa.
         */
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
        /**
         * lessonInfoLayout (0x7f0c02ab) precedes lesson_name because 'I' (0x49) sorts before '_'.
         */
        @IdRes
        public static final int lessonInfoLayout = 0x7f0c02ab;
        @IdRes
        public static final int lesson_name = 0x7f0c02ac;
        /**
         * line is 0x7f0c02ad and line1 to line3 follow, so line + n = line_n's value for n from 1
         * to 3, e.g. line + 2 = 0x7f0c02af = line2.
         */
        @IdRes
        public static final int line = 0x7f0c02ad;
        @IdRes
        public static final int line1 = 0x7f0c02ae;
        @IdRes
        public static final int line2 = 0x7f0c02af;
        @IdRes
        public static final int line3 = 0x7f0c02b0;
        /**
         * listMode (0x7f0c02b1) precedes list_group_else and list_group_my because 'M' sorts
         * before '_'; list_item follows at 0x7f0c02b4.
         */
        @IdRes
        public static final int listMode = 0x7f0c02b1;
        @IdRes
        public static final int list_group_else = 0x7f0c02b2;
        @IdRes
        public static final int list_group_my = 0x7f0c02b3;
        @IdRes
        public static final int list_item = 0x7f0c02b4;
        /**
         * The live_ names are 21 in a row, 0x7f0c02b5 to 0x7f0c02c9, beginning with the five
         * live_action_ fields.
         */
        @IdRes
        public static final int live_action_fullscreen = 0x7f0c02b5;
        @IdRes
        public static final int live_action_more = 0x7f0c02b6;
        /**
         * live_action_more_text (0x7f0c02b7) follows live_action_more, and live_action_pc_text
         * follows live_action_pc the same way, each one above its shorter name.
         */
        @IdRes
        public static final int live_action_more_text = 0x7f0c02b7;
        @IdRes
        public static final int live_action_pc = 0x7f0c02b8;
        @IdRes
        public static final int live_action_pc_text = 0x7f0c02b9;
        /**
         * live_aizhujiao_ and live_zhujiao_ each hold flower, head and title in that order;
         * live_zhujiao_flower is 0x7f0c02c7, 13 above live_aizhujiao_flower (0x7f0c02ba), because
         * other live_ names sort between them.
         */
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
        /**
         * The five ll_ fields take 0x7f0c02ca to 0x7f0c02ce; ll_text_2 is ll_text_1 + 1.
         */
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
        /**
         * lock_land, lock_unlock and lock_unlock_layout take 0x7f0c02d2 to 0x7f0c02d4.
         */
        @IdRes
        public static final int lock_land = 0x7f0c02d2;
        @IdRes
        public static final int lock_unlock = 0x7f0c02d3;
        @IdRes
        public static final int lock_unlock_layout = 0x7f0c02d4;
        /**
         * The three lottie_ ids take 0x7f0c02d5 to 0x7f0c02d7; they have no tie to the lottie_
         * attributes in attr, which start at 0x7f040146.
         */
        @IdRes
        public static final int lottie_bottom_layer = 0x7f0c02d5;
        @IdRes
        public static final int lottie_layer_name = 0x7f0c02d6;
        @IdRes
        public static final int lottie_success_layer = 0x7f0c02d7;
        @IdRes
        public static final int lv_name = 0x7f0c02d8;
        /**
         * main_bg, main_bottom_layout, main_frame and main_top_layout run from 0x7f0c02d9 to
         * 0x7f0c02dc.
         */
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
        /**
         * media_actions and media_controller (0x7f0c02df, 0x7f0c02e0) precede
         * mediacontroller_progress (0x7f0c02e1) because '_' sorts before 'c'.
         */
        @IdRes
        public static final int media_actions = 0x7f0c02df;
        @IdRes
        public static final int media_controller = 0x7f0c02e0;
        @IdRes
        public static final int mediacontroller_progress = 0x7f0c02e1;
        /**
         * menu1 and menu2 (0x7f0c02e2, 0x7f0c02e3) come before menu_img1 because digits sort
         * before '_'; then menu_img1, menu_img2, menu_text1, menu_text2 follow, so menu_text1 =
         * menu_img1 + 2.
         */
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
        /**
         * message (0x7f0c02e8) is a prefix of messageList (0x7f0c02e9) and sorts first.
         */
        @IdRes
        public static final int message = 0x7f0c02e8;
        @IdRes
        public static final int messageList = 0x7f0c02e9;
        /**
         * mid_v_guide_line (0x7f0c02ea) precedes middle (0x7f0c02eb) because '_' sorts before 'd'.
         */
        @IdRes
        public static final int mid_v_guide_line = 0x7f0c02ea;
        @IdRes
        public static final int middle = 0x7f0c02eb;
        @IdRes
        public static final int mini = 0x7f0c02ec;
        @IdRes
        public static final int multiply = 0x7f0c02ed;
        /**
         * The mvp_ names are 12 in a row, 0x7f0c02ee to 0x7f0c02f9. mvp_bg has no digit and
         * mvp_bg2 to mvp_bg5 follow it, so mvp_bgN = mvp_bg + N - 1, e.g. mvp_bg + 3 = 0x7f0c02f1
         * = mvp_bg4.
         */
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
        /**
         * mvp_zan (0x7f0c02f8) precedes mvp_zan_num (0x7f0c02f9) as its prefix.
         */
        @IdRes
        public static final int mvp_zan = 0x7f0c02f8;
        @IdRes
        public static final int mvp_zan_num = 0x7f0c02f9;
        @IdRes
        public static final int my_info = 0x7f0c02fa;
        /**
         * name, name_frame and name_view take 0x7f0c02fb to 0x7f0c02fd.
         */
        @IdRes
        public static final int name = 0x7f0c02fb;
        @IdRes
        public static final int name_frame = 0x7f0c02fc;
        @IdRes
        public static final int name_view = 0x7f0c02fd;
        @IdRes
        public static final int navigation_header_container = 0x7f0c02fe;
        /**
         * never, none and normal are plain view ids like any other here; never (0x7f0c02ff)
         * precedes newMessageTip (0x7f0c0300) because 'v' sorts before 'w'.
         */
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
        /**
         * The three notification_ ids take 0x7f0c0305 to 0x7f0c0307;
         * notification_main_column_container extends notification_main_column and so follows it.
         */
        @IdRes
        public static final int notification_background = 0x7f0c0305;
        @IdRes
        public static final int notification_main_column = 0x7f0c0306;
        @IdRes
        public static final int notification_main_column_container = 0x7f0c0307;
        /**
         * ntoast_layout_id (0x7f0c0308) and ntoast_layout_id2 (0x7f0c0309) are one apart.
         */
        @IdRes
        public static final int ntoast_layout_id = 0x7f0c0308;
        @IdRes
        public static final int ntoast_layout_id2 = 0x7f0c0309;
        @IdRes
        public static final int numTitle = 0x7f0c030a;
        /**
         * Names do not place values near each other: one is 0x7f0c030b while two is 0x7f0c04e2,
         * because many names sort between "one" and "two".
         */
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
        /**
         * page_number (0x7f0c0310) precedes pager, and pager precedes pager_index and pager_view
         * (0x7f0c0311 to 0x7f0c0313).
         */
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
        /**
         * parent, parentMatrix, parentPanel and parent_matrix take 0x7f0c0315 to 0x7f0c0318.
         * parentMatrix and parent_matrix differ only in case and underscore yet are different ids,
         * so swapping one name for the other still compiles and refers to another view.
         */
        @IdRes
        public static final int parent = 0x7f0c0315;
        @IdRes
        public static final int parentMatrix = 0x7f0c0316;
        @IdRes
        public static final int parentPanel = 0x7f0c0317;
        @IdRes
        public static final int parent_matrix = 0x7f0c0318;
        @IdRes
        public static final int part_stub = 0x7f0c0319;
        /**
         * pass is 0x7f0c031a and not_pass is 0x7f0c0304; the shared word does not make them
         * adjacent.
         */
        @IdRes
        public static final int pass = 0x7f0c031a;
        @IdRes
        public static final int percent = 0x7f0c031b;
        /**
         * permissionItemList (0x7f0c031c) precedes permissionTip because 'I' sorts before 'T'.
         */
        @IdRes
        public static final int permissionItemList = 0x7f0c031c;
        @IdRes
        public static final int permissionTip = 0x7f0c031d;
        @IdRes
        public static final int photo_view = 0x7f0c031e;
        @IdRes
        public static final int pin = 0x7f0c031f;
        /**
         * The four pk_ ids take 0x7f0c0320 to 0x7f0c0323; pk_result_text extends pk_result and so
         * follows it.
         */
        @IdRes
        public static final int pk_rank_title = 0x7f0c0320;
        @IdRes
        public static final int pk_result = 0x7f0c0321;
        @IdRes
        public static final int pk_result_text = 0x7f0c0322;
        @IdRes
        public static final int pk_title = 0x7f0c0323;
        /**
         * play (0x7f0c0324) precedes play_duration_view, play_time_view and play_view, and
         * player_view comes last at 0x7f0c0328 because '_' sorts before 'e'.
         */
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
        /**
         * progress, progressBar and the progress_ names take 0x7f0c032a to 0x7f0c032e; progressBar
         * comes before progress_circular because 'B' sorts before '_'.
         */
        @IdRes
        public static final int progress = 0x7f0c032a;
        @IdRes
        public static final int progressBar = 0x7f0c032b;
        @IdRes
        public static final int progress_circular = 0x7f0c032c;
        @IdRes
        public static final int progress_horizontal = 0x7f0c032d;
        @IdRes
        public static final int progress_view = 0x7f0c032e;
        /**
         * The ten question_ ids run from 0x7f0c032f to 0x7f0c0338, and questions_classmates_frame
         * follows at 0x7f0c0339 because '_' sorts before 's'.
         */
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
        /**
         * raceInfoList, raceList, raceNum and raceText take 0x7f0c033a to 0x7f0c033d, then
         * race_result_vs 0x7f0c033e after the capitals.
         */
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
        /**
         * radio is 0x7f0c033f and radio_button1 to radio_button5 follow, so radio + N =
         * radio_buttonN for N from 1 to 5, e.g. radio + 5 = 0x7f0c0344; radio_group and
         * radio_group2 come next.
         */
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
        /**
         * rank_title (0x7f0c0347) is a separate id from pk_rank_title (0x7f0c0320).
         */
        @IdRes
        public static final int rank_title = 0x7f0c0347;
        /**
         * rc_knockout_out and rc_knockout_rest (0x7f0c0348, 0x7f0c0349) are distinct from
         * lb_knockout_out_count and lb_knockout_rest_count.
         */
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
         * resultClass, resultName and resultTitle precede result_title. resultTitle (0x7f0c034f)
         * and result_title (0x7f0c0350) are two ids one apart, so the spelling chosen decides
         * which view is meant.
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
         * retry, retry_btn, retry_button and retry_layout take 0x7f0c0351 to 0x7f0c0354; retry_btn
         * and retry_button are different ids.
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
        /**
         * The six rich_text_ ids take 0x7f0c0356 to 0x7f0c035b; the four guide names sort bottom,
         * left, right, top, not by position.
         */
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
        /**
         * right starts the seven corner names that mirror the left ones at +0xc5, e.g.
         * rightBottomCrop 0x7f0c035e = leftBottomCrop 0x7f0c0299 + 0xc5.
         */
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
        /**
         * The right_ names are 12 in a row, 0x7f0c0363 to 0x7f0c036e; right_icon,
         * right_panel_space, right_side and right_space have no left_ twin, so paired offsets fail
         * from here on.
         */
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
        /**
         * The seven rl_ ids take 0x7f0c036f to 0x7f0c0375: rl_choice12, rl_choice34, rl_choice56,
         * rl_left, rl_right, rl_sort1, rl_sort2.
         */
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
         * role is 0x7f0c0376 with role1 to role3 after it, then roleTip1 to roleTip3, since digits
         * sort before 'T'; so roleTipN = role + 3 + N, e.g. roleTip1 = 0x7f0c037a.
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
        /**
         * root_layout, rtv_msg_tip and runningTransitions take 0x7f0c037d to 0x7f0c037f.
         */
        @IdRes
        public static final int root_layout = 0x7f0c037d;
        @IdRes
        public static final int rtv_msg_tip = 0x7f0c037e;
        @IdRes
        public static final int runningTransitions = 0x7f0c037f;
        /**
         * The three rv_ ids take 0x7f0c0380 to 0x7f0c0382.
         */
        @IdRes
        public static final int rv_answer_record = 0x7f0c0380;
        @IdRes
        public static final int rv_classmates = 0x7f0c0381;
        @IdRes
        public static final int rv_student = 0x7f0c0382;
        /**
         * save, saveScreenShot and save_image_matrix take 0x7f0c0383 to 0x7f0c0385; 'S' sorts
         * before '_'.
         */
        @IdRes
        public static final int save = 0x7f0c0383;
        @IdRes
        public static final int saveScreenShot = 0x7f0c0384;
        @IdRes
        public static final int save_image_matrix = 0x7f0c0385;
        /**
         * Values here resume at 0x7f0c04d1 (2131494097 in decimal), not one above
         * save_image_matrix (0x7f0c0385), so no id after this point can be reached by adding to
         * one before it; from here the fields are one per line.
         */
        @IdRes public static final int tv_other_score = 0x7f0c04d1;
        @IdRes public static final int tv_phone_num = 0x7f0c04d2;
        /**
         * tv_qr_code_label (0x7f0c04d3) and tv_qr_code_label_big (0x7f0c04d4) share stems with
         * iv_qr_code and iv_qr_code_big but keep no fixed offset to them.
         */
        @IdRes public static final int tv_qr_code_label = 0x7f0c04d3;
        @IdRes public static final int tv_qr_code_label_big = 0x7f0c04d4;
        @IdRes public static final int tv_result = 0x7f0c04d5;
        /**
         * tv_right_complete_num, tv_right_name and tv_right_zan_num take 0x7f0c04d6 to 0x7f0c04d8.
         */
        @IdRes public static final int tv_right_complete_num = 0x7f0c04d6;
        @IdRes public static final int tv_right_name = 0x7f0c04d7;
        @IdRes public static final int tv_right_zan_num = 0x7f0c04d8;
        @IdRes public static final int tv_state = 0x7f0c04d9;
        @IdRes public static final int tv_student_name = 0x7f0c04da;
        @IdRes public static final int tv_tab_title = 0x7f0c04db;
        /**
         * tv_time, tv_tip, tv_tip2 and tv_title take 0x7f0c04dc to 0x7f0c04df in the order "tim" <
         * "tip" < "tit".
         */
        @IdRes public static final int tv_time = 0x7f0c04dc;
        @IdRes public static final int tv_tip = 0x7f0c04dd;
        @IdRes public static final int tv_tip2 = 0x7f0c04de;
        @IdRes public static final int tv_title = 0x7f0c04df;
        @IdRes public static final int tv_video_info = 0x7f0c04e0;
        @IdRes public static final int tv_wx_rest = 0x7f0c04e1;
        /**
         * two is 0x7f0c04e2, far from one at 0x7f0c030b.
         */
        @IdRes public static final int two = 0x7f0c04e2;
        /**
         * unGroupHeaderContainer (0x7f0c04e3) precedes uniform because 'G' (0x47) sorts before
         * 'i'.
         */
        @IdRes public static final int unGroupHeaderContainer = 0x7f0c04e3;
        @IdRes public static final int uniform = 0x7f0c04e4;
        @IdRes public static final int up = 0x7f0c04e5;
        /**
         * useLogo, userList and user_frame_bg follow one another because 'L' sorts before 'r', and
         * 'L' sorts before '_'.
         */
        @IdRes public static final int useLogo = 0x7f0c04e6;
        @IdRes public static final int userList = 0x7f0c04e7;
        /**
         * The five user_frame_ ids take 0x7f0c04e8 to 0x7f0c04ec in name order bg, bottom, left,
         * right, top.
         */
        @IdRes public static final int user_frame_bg = 0x7f0c04e8;
        @IdRes public static final int user_frame_bottom = 0x7f0c04e9;
        @IdRes public static final int user_frame_left = 0x7f0c04ea;
        @IdRes public static final int user_frame_right = 0x7f0c04eb;
        @IdRes public static final int user_frame_top = 0x7f0c04ec;
        /**
         * user_group through user_select_frame take 0x7f0c04ed to 0x7f0c04f2.
         */
        @IdRes public static final int user_group = 0x7f0c04ed;
        @IdRes public static final int user_head = 0x7f0c04ee;
        @IdRes public static final int user_name = 0x7f0c04ef;
        @IdRes public static final int user_score = 0x7f0c04f0;
        @IdRes public static final int user_score_title = 0x7f0c04f1;
        @IdRes public static final int user_select_frame = 0x7f0c04f2;
        /**
         * v_guide1 and v_guide2 (0x7f0c04f3, 0x7f0c04f4) precede every v_guideline name because
         * digits sort before 'l'.
         */
        @IdRes public static final int v_guide1 = 0x7f0c04f3;
        @IdRes public static final int v_guide2 = 0x7f0c04f4;
        /**
         * v_guideline0 to v_guideline32 sort as strings, not numbers: v_guideline1 (0x7f0c04f6) is
         * followed by v_guideline10 to v_guideline19. So v_guideline0 + 9 = 0x7f0c04fe is
         * v_guideline17, while v_guideline9 is 0x7f0c0515; look each one up by name.
         */
        @IdRes public static final int v_guideline0 = 0x7f0c04f5;
        @IdRes public static final int v_guideline1 = 0x7f0c04f6;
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
         * v_guideline2 (0x7f0c0501) comes right after v_guideline19 (0x7f0c0500), and
         * v_guideline20 to v_guideline29 follow it.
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
        /**
         * v_guideline3 (0x7f0c050c) is followed by v_guideline30 to v_guideline32; only
         * v_guideline4 to v_guideline9 (0x7f0c0510 to 0x7f0c0515) line up with their numbers, e.g.
         * v_guideline4 + 5 = v_guideline9.
         */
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
        /**
         * v_guideline_camera1 and camera2 (0x7f0c0516, 0x7f0c0517) follow v_guideline9 because '_'
         * sorts after '9'.
         */
        @IdRes public static final int v_guideline_camera1 = 0x7f0c0516;
        @IdRes public static final int v_guideline_camera2 = 0x7f0c0517;
        /**
         * verticalBtnLayout is 0x7f0c0518; the three vga_radio_button ids follow one apart,
         * 0x7f0c0519 to 0x7f0c051b.
         */
        @IdRes public static final int verticalBtnLayout = 0x7f0c0518;
        @IdRes public static final int vga_radio_button1 = 0x7f0c0519;
        @IdRes public static final int vga_radio_button2 = 0x7f0c051a;
        @IdRes public static final int vga_radio_button3 = 0x7f0c051b;
        /**
         * The eight video_ ids take 0x7f0c051c to 0x7f0c0523.
         */
        @IdRes public static final int video_cut = 0x7f0c051c;
        @IdRes public static final int video_danmu = 0x7f0c051d;
        @IdRes public static final int video_fragment = 0x7f0c051e;
        @IdRes public static final int video_frame = 0x7f0c051f;
        @IdRes public static final int video_fullscreen = 0x7f0c0520;
        @IdRes public static final int video_layout = 0x7f0c0521;
        @IdRes public static final int video_pc = 0x7f0c0522;
        @IdRes public static final int video_play_img = 0x7f0c0523;
        /**
         * viewCountdownLayout (0x7f0c0524) precedes view_bg because 'C' sorts before '_'.
         */
        @IdRes public static final int viewCountdownLayout = 0x7f0c0524;
        @IdRes public static final int view_bg = 0x7f0c0525;
        /**
         * view_divider1 and view_divider2 are one apart.
         */
        @IdRes public static final int view_divider1 = 0x7f0c0526;
        @IdRes public static final int view_divider2 = 0x7f0c0527;
        /**
         * The three view_knockout_ ids take 0x7f0c0528 to 0x7f0c052a; they are distinct from the
         * lb_knockout_ and rc_knockout_ ids.
         */
        @IdRes public static final int view_knockout_lesson_time_bg = 0x7f0c0528;
        @IdRes public static final int view_knockout_out_divider = 0x7f0c0529;
        @IdRes public static final int view_knockout_rest_divider = 0x7f0c052a;
        @IdRes public static final int view_offset_helper = 0x7f0c052b;
        @IdRes public static final int view_pager = 0x7f0c052c;
        @IdRes public static final int view_tag = 0x7f0c052d;
        @IdRes public static final int view_top_bg = 0x7f0c052e;
        /**
         * visible, volume, volume_layout and volume_title take 0x7f0c052f to 0x7f0c0532.
         */
        @IdRes public static final int visible = 0x7f0c052f;
        @IdRes public static final int volume = 0x7f0c0530;
        @IdRes public static final int volume_layout = 0x7f0c0531;
        @IdRes public static final int volume_title = 0x7f0c0532;
        /**
         * vp (0x7f0c0533) sorts between volume_title and vs_danmu because "vo" < "vp" < "vs".
         */
        @IdRes public static final int vp = 0x7f0c0533;
        @IdRes public static final int vs_danmu = 0x7f0c0534;
        /**
         * weak, withText, wrap and wrap_content take 0x7f0c0535 to 0x7f0c0538.
         */
        @IdRes public static final int weak = 0x7f0c0535;
        @IdRes public static final int withText = 0x7f0c0536;
        @IdRes public static final int wrap = 0x7f0c0537;
        @IdRes public static final int wrap_content = 0x7f0c0538;
        /**
         * The four wx_alert_ ids take 0x7f0c0539 to 0x7f0c053c; wx_alert_kefu here is a view id,
         * separate from drawable wx_alert_kefu_bg.
         */
        @IdRes public static final int wx_alert_cancel = 0x7f0c0539;
        @IdRes public static final int wx_alert_change = 0x7f0c053a;
        @IdRes public static final int wx_alert_detect = 0x7f0c053b;
        @IdRes public static final int wx_alert_kefu = 0x7f0c053c;
        /**
         * wx_change_line and wx_count_down_flash take 0x7f0c053d and 0x7f0c053e.
         */
        @IdRes public static final int wx_change_line = 0x7f0c053d;
        @IdRes public static final int wx_count_down_flash = 0x7f0c053e;
        /**
         * The 16 wx_fenzu_ ids run from 0x7f0c053f to 0x7f0c054e. The numbered pairs interleave,
         * header1, header2, name1, name2, score1, score2, slogan1, slogan2, so each X2 is X1 + 1
         * and name1 is header1 + 2.
         */
        @IdRes public static final int wx_fenzu_bottom_group_header1 = 0x7f0c053f;
        @IdRes public static final int wx_fenzu_bottom_group_header2 = 0x7f0c0540;
        @IdRes public static final int wx_fenzu_bottom_group_name1 = 0x7f0c0541;
        @IdRes public static final int wx_fenzu_bottom_group_name2 = 0x7f0c0542;
        @IdRes public static final int wx_fenzu_bottom_group_score1 = 0x7f0c0543;
        @IdRes public static final int wx_fenzu_bottom_group_score2 = 0x7f0c0544;
        @IdRes public static final int wx_fenzu_bottom_group_slogan1 = 0x7f0c0545;
        @IdRes public static final int wx_fenzu_bottom_group_slogan2 = 0x7f0c0546;
        /**
         * wx_fenzu_group_grid, wx_fenzu_iv_group_pk and the two wx_fenzu_iv_pk_result ids follow
         * the bottom-group names at 0x7f0c0547 to 0x7f0c054a.
         */
        @IdRes public static final int wx_fenzu_group_grid = 0x7f0c0547;
        @IdRes public static final int wx_fenzu_iv_group_pk = 0x7f0c0548;
        @IdRes public static final int wx_fenzu_iv_pk_result1 = 0x7f0c0549;
        @IdRes public static final int wx_fenzu_iv_pk_result2 = 0x7f0c054a;
        /**
         * wx_fenzu_join_num and the three remaining wx_fenzu_ ids end that run at 0x7f0c054e.
         */
        @IdRes public static final int wx_fenzu_join_num = 0x7f0c054b;
        @IdRes public static final int wx_fenzu_right_layout = 0x7f0c054c;
        @IdRes public static final int wx_fenzu_right_pk_layout = 0x7f0c054d;
        @IdRes public static final int wx_fenzu_rl_result = 0x7f0c054e;
        /**
         * The ten wx_hongbao_ ids take 0x7f0c054f to 0x7f0c0558; wx_hongbao_split1 to split3 are
         * consecutive at 0x7f0c0555 to 0x7f0c0557.
         */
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
        /**
         * The five wx_interrupt_ ids take 0x7f0c0559 to 0x7f0c055d; group1 and group2 are one
         * apart.
         */
        @IdRes public static final int wx_interrupt_group1 = 0x7f0c0559;
        @IdRes public static final int wx_interrupt_group2 = 0x7f0c055a;
        @IdRes public static final int wx_interrupt_iv_result = 0x7f0c055b;
        @IdRes public static final int wx_interrupt_tv_result = 0x7f0c055c;
        @IdRes public static final int wx_interrupt_tv_time = 0x7f0c055d;
        /**
         * wx_iv_count_down (0x7f0c055e) is unrelated by value to wx_hongbao_fl_count_down
         * (0x7f0c0550) or wx_count_down_flash.
         */
        @IdRes public static final int wx_iv_count_down = 0x7f0c055e;
        /**
         * The 27 wx_ke_hou_ ids run from 0x7f0c055f to 0x7f0c0579 in name order.
         */
        @IdRes public static final int wx_ke_hou_divider = 0x7f0c055f;
        @IdRes public static final int wx_ke_hou_item_favor = 0x7f0c0560;
        @IdRes public static final int wx_ke_hou_no_score_header = 0x7f0c0561;
        @IdRes public static final int wx_ke_hou_no_score_name = 0x7f0c0562;
        @IdRes public static final int wx_ke_hou_no_score_notice = 0x7f0c0563;
        /**
         * wx_ke_hou_pk_list1 and pk_list2 are one apart; rank_column and rank_column2 follow the
         * same way.
         */
        @IdRes public static final int wx_ke_hou_pk_list1 = 0x7f0c0564;
        @IdRes public static final int wx_ke_hou_pk_list2 = 0x7f0c0565;
        @IdRes public static final int wx_ke_hou_rank_column = 0x7f0c0566;
        @IdRes public static final int wx_ke_hou_rank_column2 = 0x7f0c0567;
        /**
         * The seven wx_ke_hou_rank_item_ ids take 0x7f0c0568 to 0x7f0c056e: bg, header, header_bg,
         * name, rate, socre, time.
         */
        @IdRes public static final int wx_ke_hou_rank_item_bg = 0x7f0c0568;
        @IdRes public static final int wx_ke_hou_rank_item_header = 0x7f0c0569;
        @IdRes public static final int wx_ke_hou_rank_item_header_bg = 0x7f0c056a;
        @IdRes public static final int wx_ke_hou_rank_item_name = 0x7f0c056b;
        @IdRes public static final int wx_ke_hou_rank_item_rate = 0x7f0c056c;
        @IdRes public static final int wx_ke_hou_rank_item_socre = 0x7f0c056d;
        @IdRes public static final int wx_ke_hou_rank_item_time = 0x7f0c056e;
        /**
         * wx_ke_hou_rank_name and wx_ke_hou_rank_rate (0x7f0c056f, 0x7f0c0570) follow the
         * rank_item names because "item" sorts before "name".
         */
        @IdRes public static final int wx_ke_hou_rank_name = 0x7f0c056f;
        @IdRes public static final int wx_ke_hou_rank_rate = 0x7f0c0570;
        /**
         * wx_ke_hou_score_ascend, descend, equal and gap take 0x7f0c0571 to 0x7f0c0574.
         */
        @IdRes public static final int wx_ke_hou_score_ascend = 0x7f0c0571;
        @IdRes public static final int wx_ke_hou_score_descend = 0x7f0c0572;
        @IdRes public static final int wx_ke_hou_score_equal = 0x7f0c0573;
        @IdRes public static final int wx_ke_hou_score_gap = 0x7f0c0574;
        /**
         * wx_ke_hou_score_header through score_value end the wx_ke_hou_ run at 0x7f0c0579.
         */
        @IdRes public static final int wx_ke_hou_score_header = 0x7f0c0575;
        @IdRes public static final int wx_ke_hou_score_item_name = 0x7f0c0576;
        @IdRes public static final int wx_ke_hou_score_list = 0x7f0c0577;
        @IdRes public static final int wx_ke_hou_score_progress = 0x7f0c0578;
        @IdRes public static final int wx_ke_hou_score_value = 0x7f0c0579;
        /**
         * wx_lesson_device and wx_lesson_kefu take 0x7f0c057a and 0x7f0c057b.
         */
        @IdRes public static final int wx_lesson_device = 0x7f0c057a;
        @IdRes public static final int wx_lesson_kefu = 0x7f0c057b;
        /**
         * The three wx_live_lesson_ ids take 0x7f0c057c to 0x7f0c057e; title_simple follows title
         * as its extension.
         */
        @IdRes public static final int wx_live_lesson_subtitle = 0x7f0c057c;
        @IdRes public static final int wx_live_lesson_title = 0x7f0c057d;
        @IdRes public static final int wx_live_lesson_title_simple = 0x7f0c057e;
        /**
         * wx_no_score_view and wx_no_score_view_ott are one apart; wx_rank_item_frame follows at
         * 0x7f0c0581.
         */
        @IdRes public static final int wx_no_score_view = 0x7f0c057f;
        @IdRes public static final int wx_no_score_view_ott = 0x7f0c0580;
        @IdRes public static final int wx_rank_item_frame = 0x7f0c0581;
        /**
         * wx_tab_pk_finish1, wx_tab_pk_finish2 and wx_tab_point_user_info take 0x7f0c0582 to
         * 0x7f0c0584.
         */
        @IdRes public static final int wx_tab_pk_finish1 = 0x7f0c0582;
        @IdRes public static final int wx_tab_pk_finish2 = 0x7f0c0583;
        @IdRes public static final int wx_tab_point_user_info = 0x7f0c0584;
        /**
         * The 15 wx_tool_ ids run from 0x7f0c0585 to 0x7f0c0593; wx_tool_back_simple follows
         * wx_tool_back.
         */
        @IdRes public static final int wx_tool_back = 0x7f0c0585;
        @IdRes public static final int wx_tool_back_simple = 0x7f0c0586;
        /**
         * The wx_tool_group_ pairs interleave as header1, header2, lead1, lead2, name1, name2,
         * score1, score2, so each X2 is X1 + 1, e.g. score2 = 0x7f0c058d + 1 = 0x7f0c058e.
         */
        @IdRes public static final int wx_tool_group_header1 = 0x7f0c0587;
        @IdRes public static final int wx_tool_group_header2 = 0x7f0c0588;
        @IdRes public static final int wx_tool_group_lead1 = 0x7f0c0589;
        @IdRes public static final int wx_tool_group_lead2 = 0x7f0c058a;
        @IdRes public static final int wx_tool_group_name1 = 0x7f0c058b;
        @IdRes public static final int wx_tool_group_name2 = 0x7f0c058c;
        @IdRes public static final int wx_tool_group_score1 = 0x7f0c058d;
        @IdRes public static final int wx_tool_group_score2 = 0x7f0c058e;
        /**
         * wx_tool_live_tag and wx_tool_live_tag_simple are one apart.
         */
        @IdRes public static final int wx_tool_live_tag = 0x7f0c058f;
        @IdRes public static final int wx_tool_live_tag_simple = 0x7f0c0590;
        /**
         * wx_tool_self_group, self_header and self_score take 0x7f0c0591 to 0x7f0c0593.
         */
        @IdRes public static final int wx_tool_self_group = 0x7f0c0591;
        @IdRes public static final int wx_tool_self_header = 0x7f0c0592;
        @IdRes public static final int wx_tool_self_score = 0x7f0c0593;
        /**
         * zan_2 to zan_5 take 0x7f0c0594 to 0x7f0c0597 and zan_num2 to zan_num5 follow, so
         * zan_numN = zan_N + 4, e.g. zan_3 0x7f0c0595 + 4 = 0x7f0c0599 = zan_num3.
         */
        @IdRes public static final int zan_2 = 0x7f0c0594;
        @IdRes public static final int zan_3 = 0x7f0c0595;
        @IdRes public static final int zan_4 = 0x7f0c0596;
        @IdRes public static final int zan_5 = 0x7f0c0597;
        @IdRes public static final int zan_num2 = 0x7f0c0598;
        @IdRes public static final int zan_num3 = 0x7f0c0599;
        @IdRes public static final int zan_num4 = 0x7f0c059a;
        @IdRes public static final int zan_num5 = 0x7f0c059b;
        /**
         * zhuJiaoLayout, zhujiaoRootLayout and zhujiao_ai_layout are three different ids: 'J'
         * sorts before 'j', and 'R' before '_', giving 0x7f0c059c, 0x7f0c059d and 0x7f0c059e.
         */
        @IdRes public static final int zhuJiaoLayout = 0x7f0c059c;
        @IdRes public static final int zhujiaoRootLayout = 0x7f0c059d;
        @IdRes public static final int zhujiao_ai_layout = 0x7f0c059e;
        /**
         * zhujiao_head through zhujiao_title take 0x7f0c059f to 0x7f0c05a2; they are distinct from
         * live_zhujiao_head and live_zhujiao_title.
         */
        @IdRes public static final int zhujiao_head = 0x7f0c059f;
        @IdRes public static final int zhujiao_layout = 0x7f0c05a0;
        @IdRes public static final int zhujiao_name = 0x7f0c05a1;
        @IdRes public static final int zhujiao_title = 0x7f0c05a2;
        /**
         * The five zuo_ye_ ids take 0x7f0c05a3 to 0x7f0c05a7; zuo_ye_title at 0x7f0c05a7
         * (2131494311) is the largest id value.
         */
        @IdRes public static final int zuo_ye_frame = 0x7f0c05a3;
        @IdRes public static final int zuo_ye_img = 0x7f0c05a4;
        @IdRes public static final int zuo_ye_list = 0x7f0c05a5;
        @IdRes public static final int zuo_ye_score = 0x7f0c05a6;
        @IdRes public static final int zuo_ye_title = 0x7f0c05a7;
    
    }

    /**
     * Holds 334 fields with values 0x7f090001 to 0x7f09014e, each one above the last, so a field's
     * value minus 0x7f090000 is its position in the list, e.g. wx_countdown_bg2 is 0x14e, the
     * 334th.
     */
    public static final class drawable {
        /**
         * The 83 abc_ names run from 0x7f090001 (2131296257 in decimal) to abc_vector_test at
         * 0x7f090053, across both the one-line and the annotation-above layouts.
         */
        @DrawableRes public static final int abc_ab_share_pack_mtrl_alpha = 0x7f090001;
        @DrawableRes public static final int abc_action_bar_item_background_material = 0x7f090002;
        @DrawableRes public static final int abc_btn_borderless_material = 0x7f090003;
        @DrawableRes public static final int abc_btn_check_material = 0x7f090004;
        /**
         * abc_btn_check_to_on_mtrl_000 and _015 sort by their digit strings, taking 0x7f090005 and
         * 0x7f090006; the radio pair at 0x7f09000a and 0x7f09000b follows the same pattern.
         */
        @DrawableRes public static final int abc_btn_check_to_on_mtrl_000 = 0x7f090005;
        @DrawableRes public static final int abc_btn_check_to_on_mtrl_015 = 0x7f090006;
        @DrawableRes public static final int abc_btn_colored_material = 0x7f090007;
        @DrawableRes public static final int abc_btn_default_mtrl_shape = 0x7f090008;
        @DrawableRes public static final int abc_btn_radio_material = 0x7f090009;
        @DrawableRes public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f09000a;
        @DrawableRes public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f09000b;
        /**
         * abc_btn_switch_to_on_mtrl_00001 and _00012 take 0x7f09000c and 0x7f09000d; the digits
         * compare as text.
         */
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
        /**
         * abc_ic_star_black_16dp, 36dp and 48dp precede the half variants, so each half drawable
         * is its full one plus 3, e.g. 0x7f090020 + 3 = 0x7f090023.
         */
        @DrawableRes public static final int abc_ic_star_black_16dp = 0x7f090020;
        @DrawableRes public static final int abc_ic_star_black_36dp = 0x7f090021;
        @DrawableRes public static final int abc_ic_star_black_48dp = 0x7f090022;
        @DrawableRes public static final int abc_ic_star_half_black_16dp = 0x7f090023;
        @DrawableRes public static final int abc_ic_star_half_black_36dp = 0x7f090024;
        @DrawableRes public static final int abc_ic_star_half_black_48dp = 0x7f090025;
        @DrawableRes public static final int abc_ic_voice_search_api_material = 0x7f090026;
        /**
         * Each holo dark name precedes its light twin by one, e.g. abc_item_background_holo_dark
         * 0x7f090027 and _light 0x7f090028.
         */
        @DrawableRes public static final int abc_item_background_holo_dark = 0x7f090027;
        @DrawableRes public static final int abc_item_background_holo_light = 0x7f090028;
        @DrawableRes public static final int abc_list_divider_mtrl_alpha = 0x7f090029;
        @DrawableRes public static final int abc_list_focused_holo = 0x7f09002a;
        @DrawableRes public static final int abc_list_longpressed_holo = 0x7f09002b;
        @DrawableRes public static final int abc_list_pressed_holo_dark = 0x7f09002c;
        @DrawableRes public static final int abc_list_pressed_holo_light = 0x7f09002d;
        /**
         * The selector pairs follow the same dark-then-light rule at 0x7f09002e to 0x7f090033.
         */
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
        /**
         * The five abc_scrubber_ drawables take 0x7f090039 to 0x7f09003d; control_off precedes
         * control_to_pressed because 'o' sorts before 't'.
         */
        @DrawableRes public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f090039;
        @DrawableRes public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f09003a;
        @DrawableRes public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f09003b;
        @DrawableRes public static final int abc_scrubber_primary_mtrl_alpha = 0x7f09003c;
        @DrawableRes public static final int abc_scrubber_track_mtrl_alpha = 0x7f09003d;
        /**
         * abc_seekbar_thumb_material, at 0x7f09003e, ends the one-per-line layout; its neighbours
         * tick_mark and track follow with no gap.
         */
        @DrawableRes public static final int abc_seekbar_thumb_material = 0x7f09003e;
    
    /**
     * These fields are still members of drawable, though indented at class level; the holder
     * closes only after wx_countdown_bg2, and the value here continues at 0x7f09003f.
     */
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

    /**
     * The six abc_text_select_handle_ drawables take 0x7f090048 to 0x7f09004d, left, middle, right
     * each with dark before light.
     */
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

    /**
     * abc_textfield_ names follow abc_text_ names because '_' sorts before 'f'; they take
     * 0x7f09004e to 0x7f090052.
     */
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

    /**
     * abc_vector_test, at 0x7f090053, is the last abc_ drawable.
     */
    @DrawableRes
    public static final int abc_vector_test=0x7f090053;

    /**
     * The six auto_fix_ drawables take 0x7f090054 to 0x7f090059.
     */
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
     * avd_hide_password is 0x7f09005a with _1 to _3 after it, and avd_show_password follows at
     * 0x7f09005e, so each show drawable is its hide twin plus 4.
     */
    @DrawableRes
    public static final int avd_hide_password=0x7f09005a;

    @DrawableRes
    public static final int avd_hide_password_1=0x7f09005b;

    @DrawableRes
    public static final int avd_hide_password_2=0x7f09005c;

    @DrawableRes
    public static final int avd_hide_password_3=0x7f09005d;

    @DrawableRes
    public static final int avd_show_password=0x7f09005e;

    @DrawableRes
    public static final int avd_show_password_1=0x7f09005f;

    @DrawableRes
    public static final int avd_show_password_2=0x7f090060;

    @DrawableRes
    public static final int avd_show_password_3=0x7f090061;

    /**
     * beam is 0x7f090062, between avd_ and bg_.
     */
    @DrawableRes
    public static final int beam=0x7f090062;

    /**
     * The eight bg_ drawables take 0x7f090063 to 0x7f09006a; bg_team2 is bg_team1 + 1.
     */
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

    /**
     * The four btn_ drawables take 0x7f09006b to 0x7f09006e.
     */
    @DrawableRes
    public static final int btn_round_white=0x7f09006b;

    @DrawableRes
    public static final int btn_round_white_border=0x7f09006c;

    @DrawableRes
    public static final int btn_start_class_before=0x7f09006d;

    @DrawableRes
    public static final int btn_start_class_ing=0x7f09006e;

    /**
     * The three cache_ drawables take 0x7f09006f to 0x7f090071.
     */
    @DrawableRes
    public static final int cache_downloading=0x7f09006f;

    @DrawableRes
    public static final int cache_fail=0x7f090070;

    @DrawableRes
    public static final int cache_finish=0x7f090071;

    /**
     * circle_bg and circle_bg_blue are one apart.
     */
    @DrawableRes
    public static final int circle_bg=0x7f090072;

    @DrawableRes
    public static final int circle_bg_blue=0x7f090073;

    /**
     * The eight common_ drawables run from 0x7f090074 to 0x7f09007b.
     */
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

    /**
     * common_ic_dialog_close (0x7f09007a), dialog_icon_close (0x7f090090) and ic_dialog_close
     * (0x7f0900ae) are three different drawables despite close names.
     */
    @DrawableRes
    public static final int common_ic_dialog_close=0x7f09007a;

    @DrawableRes
    public static final int common_permission_close=0x7f09007b;

    /**
     * content_forground_bg and control_bar_bg take 0x7f09007c and 0x7f09007d; stage_control_bar_bg
     * is separate at 0x7f090101.
     */
    @DrawableRes
    public static final int content_forground_bg=0x7f09007c;

    @DrawableRes
    public static final int control_bar_bg=0x7f09007d;

    /**
     * default_error and default_icon are one apart.
     */
    @DrawableRes
    public static final int default_error=0x7f09007e;

    @DrawableRes
    public static final int default_icon=0x7f09007f;

    /**
     * The six design_ drawables take 0x7f090080 to 0x7f090085.
     */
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

    /**
     * The 13 dialog_ drawables run from 0x7f090086 to 0x7f090092.
     */
    @DrawableRes
    public static final int dialog_background=0x7f090086;

    @DrawableRes
    public static final int dialog_btn_bg=0x7f090087;

    /**
     * dialog_btn_bg_left, _mid and _right sort alphabetically, which here also matches left,
     * middle, right.
     */
    @DrawableRes
    public static final int dialog_btn_bg_left=0x7f090088;

    @DrawableRes
    public static final int dialog_btn_bg_mid=0x7f090089;

    @DrawableRes
    public static final int dialog_btn_bg_right=0x7f09008a;

    /**
     * dialog_button_negative_bg1 precedes the positive names, and dialog_button_positive_bg
     * precedes dialog_button_positive_bg1.
     */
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

    /**
     * enlarge_video (0x7f090093) and shrink_video (0x7f0900fa) are far apart; their names do not
     * pair their values.
     */
    @DrawableRes
    public static final int enlarge_video=0x7f090093;

    /**
     * The nine exo_controls_ drawables take 0x7f090094 to 0x7f09009c, followed by
     * exo_edit_mode_logo.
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

    /**
     * The five guide_ drawables take 0x7f09009e to 0x7f0900a2.
     */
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

    /**
     * The 35 ic_ drawables run from 0x7f0900a3 to ic_wx_video_screencut_new at 0x7f0900c5.
     */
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

    /**
     * The brightness drawables sort high, low, medium by name, at 0x7f0900a9 to 0x7f0900ab, not by
     * level.
     */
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

    /**
     * ic_heart_normal and ic_heart_selected are one apart.
     */
    @DrawableRes
    public static final int ic_heart_normal=0x7f0900b1;

    @DrawableRes
    public static final int ic_heart_selected=0x7f0900b2;

    @DrawableRes
    public static final int ic_html_page_error=0x7f0900b3;

    /**
     * ic_lock (0x7f0900b4) is a prefix of ic_lock_open and sorts first.
     */
    @DrawableRes
    public static final int ic_lock=0x7f0900b4;

    @DrawableRes
    public static final int ic_lock_open=0x7f0900b5;

    /**
     * ic_notic_1 (0x7f0900b6) precedes ic_notice_2 (0x7f0900b7) because '_' sorts before 'e'.
     */
    @DrawableRes
    public static final int ic_notic_1=0x7f0900b6;

    @DrawableRes
    public static final int ic_notice_2=0x7f0900b7;

    /**
     * ic_preview_base, _next and _previous take 0x7f0900b8 to 0x7f0900ba.
     */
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

    /**
     * ic_video_mute, ic_volume_off and ic_volume_up take 0x7f0900bd to 0x7f0900bf.
     */
    @DrawableRes
    public static final int ic_video_mute=0x7f0900bd;

    @DrawableRes
    public static final int ic_volume_off=0x7f0900be;

    @DrawableRes
    public static final int ic_volume_up=0x7f0900bf;

    /**
     * The six ic_wx_ drawables take 0x7f0900c0 to 0x7f0900c5.
     */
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

    /**
     * The five icon_ drawables follow every ic_ name because '_' sorts before 'o'; they take
     * 0x7f0900c6 to 0x7f0900ca.
     */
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

    /**
     * left_me_tag is 0x7f0900cc and right_me_tag is 0x7f0900f0, 36 apart, so one cannot be derived
     * from the other.
     */
    @DrawableRes
    public static final int left_me_tag=0x7f0900cc;

    @DrawableRes
    public static final int loading_anim=0x7f0900cd;

    /**
     * The three native_page_ drawables take 0x7f0900ce to 0x7f0900d0, names used as they stand.
     */
    @DrawableRes
    public static final int native_page_dialog_button_negative_ott_bg=0x7f0900ce;

    @DrawableRes
    public static final int native_page_dialog_button_positve_bg=0x7f0900cf;

    @DrawableRes
    public static final int native_page_dialog_button_positve_ott_bg=0x7f0900d0;

    @DrawableRes
    public static final int navigation_empty_icon=0x7f0900d1;

    /**
     * new_pause_video and new_play_video are one apart.
     */
    @DrawableRes
    public static final int new_pause_video=0x7f0900d2;

    @DrawableRes
    public static final int new_play_video=0x7f0900d3;

    /**
     * The 11 notification_ drawables take 0x7f0900d4 to 0x7f0900de.
     */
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

    /**
     * The four notify_ drawables follow the notification_ ones because 'i' sorts before 'y'.
     */
    @DrawableRes
    public static final int notify_img_1=0x7f0900df;

    @DrawableRes
    public static final int notify_img_2=0x7f0900e0;

    @DrawableRes
    public static final int notify_img_bg=0x7f0900e1;

    @DrawableRes
    public static final int notify_panel_notification_icon_bg=0x7f0900e2;

    /**
     * The six permission_ drawables take 0x7f0900e3 to 0x7f0900e8.
     */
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

    /**
     * The three player_seekbar_ drawables take 0x7f0900eb to 0x7f0900ed.
     */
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

    /**
     * The six school_ drawables take 0x7f0900f1 to 0x7f0900f6.
     */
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

    /**
     * search_view_bg and search_view_bg_dark are one apart.
     */
    @DrawableRes
    public static final int search_view_bg=0x7f0900f7;

    @DrawableRes
    public static final int search_view_bg_dark=0x7f0900f8;

    @DrawableRes
    public static final int shape_round_white_bg=0x7f0900f9;

    @DrawableRes
    public static final int shrink_video=0x7f0900fa;

    /**
     * The six skin_btn_ drawables take 0x7f0900fb to 0x7f090100.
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

    @DrawableRes
    public static final int skin_btn_radio_unchecked=0x7f090100;

    /**
     * The 19 stage_ drawables run from 0x7f090101 to 0x7f090113. The ff, fr, pause and play
     * families each list their base name, then _disable, _focus and _normal, so base + 3 is the
     * normal state, e.g. stage_play 0x7f090110 + 3 = 0x7f090113.
     */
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

    /**
     * stage_ff_tip_bg sits after stage_ff_normal, so the fr family starts one further on; pause
     * and play have no tip drawable between them.
     */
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

    /**
     * stu_playing (0x7f090114) precedes student_in because '_' sorts before 'd'.
     */
    @DrawableRes
    public static final int stu_playing=0x7f090114;

    @DrawableRes
    public static final int student_in=0x7f090115;

    /**
     * toast_bg, toast_bg2 and toast_icon take 0x7f090116 to 0x7f090118.
     */
    @DrawableRes
    public static final int toast_bg=0x7f090116;

    @DrawableRes
    public static final int toast_bg2=0x7f090117;

    @DrawableRes
    public static final int toast_icon=0x7f090118;

    /**
     * tool_bar_bg precedes toolbar_menu_item_bg because '_' sorts before 'b'.
     */
    @DrawableRes
    public static final int tool_bar_bg=0x7f090119;

    @DrawableRes
    public static final int toolbar_menu_item_bg=0x7f09011a;

    @DrawableRes
    public static final int toolbar_menu_item_bg2=0x7f09011b;

    /**
     * tooltip_frame_dark and _light are one apart.
     */
    @DrawableRes
    public static final int tooltip_frame_dark=0x7f09011c;

    @DrawableRes
    public static final int tooltip_frame_light=0x7f09011d;

    @DrawableRes
    public static final int top_shadow_bg=0x7f09011e;

    /**
     * video_back_bg, video_back_bg_new and video_continue_play take 0x7f09011f to 0x7f090121.
     */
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

    /**
     * The five wx_alert_ drawables take 0x7f090124 to 0x7f090128.
     */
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

    /**
     * The three wx_answer_text_sort_ drawables take 0x7f090129 to 0x7f09012b.
     */
    @DrawableRes
    public static final int wx_answer_text_sort_bg=0x7f090129;

    @DrawableRes
    public static final int wx_answer_text_sort_focus_bg=0x7f09012a;

    @DrawableRes
    public static final int wx_answer_text_sort_new_bg=0x7f09012b;

    /**
     * The 14 wx_audio_ drawables run from 0x7f09012c to 0x7f090139.
     */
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

    /**
     * The wx_audio_score_ circle names sort bg, bg_new, gray_bg, green_bg, red_bg at 0x7f090133 to
     * 0x7f090137.
     */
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

    /**
     * wx_bg_inputbox and wx_bg_new_message_tip take 0x7f09013a and 0x7f09013b.
     */
    @DrawableRes
    public static final int wx_bg_inputbox=0x7f09013a;

    @DrawableRes
    public static final int wx_bg_new_message_tip=0x7f09013b;

    /**
     * wx_btn_close and its _fcs, _normal and _pressed states take 0x7f09013c to 0x7f09013f;
     * wx_btn_focus_submit then sits between the close and next families.
     */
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

    /**
     * wx_btn_next shares the close family's suffixes, so each next state is its close twin plus 5,
     * e.g. 0x7f09013f + 5 = 0x7f090144 = wx_btn_next_pressed.
     */
    @DrawableRes
    public static final int wx_btn_next=0x7f090141;

    @DrawableRes
    public static final int wx_btn_next_fcs=0x7f090142;

    @DrawableRes
    public static final int wx_btn_next_normal=0x7f090143;

    @DrawableRes
    public static final int wx_btn_next_pressed=0x7f090144;

    /**
     * wx_card_bg is 0x7f090145; the six wx_choice_ drawables follow with right before wrong, so
     * each wrong one is its right twin plus 3.
     */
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

    /**
     * wx_circle_focus_bg (0x7f09014c) follows the wx_choice_ names because "ch" sorts before "ci".
     */
    @DrawableRes
    public static final int wx_circle_focus_bg=0x7f09014c;

    @DrawableRes
    public static final int wx_countdown_bg1=0x7f09014d;

    /**
     * wx_countdown_bg2, at 0x7f09014e, is the last drawable.
     */
    @DrawableRes
    public static final int wx_countdown_bg2=0x7f09014e;
  
    }

    /**
     * Holds 297 fields with values 0x7f04012f (2130968879 in decimal) to 0x7f040257, each one
     * above the last; values here never equal an id or drawable value.
     */
    public static final class attr {
    /**
     * The five layout_ attributes take 0x7f04012f to 0x7f040133.
     */
    @AttrRes
    public static final int layout_insetEdge = 0x7f04012f;
    @AttrRes
    public static final int layout_keyline = 0x7f040130;
    @AttrRes
    public static final int layout_optimizationLevel = 0x7f040131;
    @AttrRes
    public static final int layout_scrollFlags = 0x7f040132;
    @AttrRes
    public static final int layout_scrollInterpolator = 0x7f040133;
    /**
     * lb_is_bold, lb_strokeColor and lb_strokeWidth take 0x7f040134 to 0x7f040136; lb_strokeColor
     * is distinct from mv_strokeColor (0x7f040163) and strokeColor (0x7f0401c9).
     */
    @AttrRes
    public static final int lb_is_bold = 0x7f040134;
    @AttrRes
    public static final int lb_strokeColor = 0x7f040135;
    @AttrRes
    public static final int lb_strokeWidth = 0x7f040136;
    /**
     * leftTop_radius (0x7f040137) sorts apart from rightBottom_radius, round_radius and
     * topRight_radius.
     */
    @AttrRes
    public static final int leftTop_radius = 0x7f040137;
    @AttrRes
    public static final int lineSpeed = 0x7f040138;
    /**
     * The list attributes take 0x7f040139 to 0x7f040143.
     */
    @AttrRes
    public static final int listChoiceBackgroundIndicator = 0x7f040139;
    @AttrRes
    public static final int listDividerAlertDialog = 0x7f04013a;
    @AttrRes
    public static final int listItemLayout = 0x7f04013b;
    @AttrRes
    public static final int listLayout = 0x7f04013c;
    @AttrRes
    public static final int listMenuViewStyle = 0x7f04013d;
    @AttrRes
    public static final int listPopupWindowStyle = 0x7f04013e;
    @AttrRes
    public static final int listPreferredItemHeight = 0x7f04013f;
    @AttrRes
    public static final int listPreferredItemHeightLarge = 0x7f040140;
    @AttrRes
    public static final int listPreferredItemHeightSmall = 0x7f040141;
    @AttrRes
    public static final int listPreferredItemPaddingLeft = 0x7f040142;
    @AttrRes
    public static final int listPreferredItemPaddingRight = 0x7f040143;
    /**
     * logo is a prefix of logoDescription and sorts first.
     */
    @AttrRes
    public static final int logo = 0x7f040144;
    @AttrRes
    public static final int logoDescription = 0x7f040145;
    /**
     * The 12 lottie_ attributes take 0x7f040146 to 0x7f040151.
     */
    @AttrRes
    public static final int lottie_autoPlay = 0x7f040146;
    @AttrRes
    public static final int lottie_cacheStrategy = 0x7f040147;
    @AttrRes
    public static final int lottie_colorFilter = 0x7f040148;
    @AttrRes
    public static final int lottie_enableMergePathsForKitKatAndAbove = 0x7f040149;
    @AttrRes
    public static final int lottie_fileName = 0x7f04014a;
    @AttrRes
    public static final int lottie_imageAssetsFolder = 0x7f04014b;
    @AttrRes
    public static final int lottie_loop = 0x7f04014c;
    @AttrRes
    public static final int lottie_progress = 0x7f04014d;
    @AttrRes
    public static final int lottie_rawRes = 0x7f04014e;
    @AttrRes
    public static final int lottie_repeatCount = 0x7f04014f;
    @AttrRes
    public static final int lottie_repeatMode = 0x7f040150;
    @AttrRes
    public static final int lottie_scale = 0x7f040151;
    /**
     * maxVolume (0x7f040155), max_select and maximumAngle follow in that order because 'V' < '_' <
     * 'i'.
     */
    @AttrRes
    public static final int matchOrder = 0x7f040152;
    @AttrRes
    public static final int maxActionInlineWidth = 0x7f040153;
    @AttrRes
    public static final int maxButtonHeight = 0x7f040154;
    @AttrRes
    public static final int maxVolume = 0x7f040155;
    @AttrRes
    public static final int max_select = 0x7f040156;
    @AttrRes
    public static final int maximumAngle = 0x7f040157;
    /**
     * measureWithLargestChild through multiChoiceItemLayout take 0x7f040158 to 0x7f04015e.
     */
    @AttrRes
    public static final int measureWithLargestChild = 0x7f040158;
    @AttrRes
    public static final int menu = 0x7f040159;
    @AttrRes
    public static final int middleLine = 0x7f04015a;
    @AttrRes
    public static final int middleLineHeight = 0x7f04015b;
    @AttrRes
    public static final int minimumHorizontalAngle = 0x7f04015c;
    @AttrRes
    public static final int minimumVerticalAngle = 0x7f04015d;
    @AttrRes
    public static final int multiChoiceItemLayout = 0x7f04015e;
    /**
     * The six mv_ attributes take 0x7f04015f to 0x7f040164.
     */
    @AttrRes
    public static final int mv_backgroundColor = 0x7f04015f;
    @AttrRes
    public static final int mv_cornerRadius = 0x7f040160;
    @AttrRes
    public static final int mv_isRadiusHalfHeight = 0x7f040161;
    @AttrRes
    public static final int mv_isWidthHeightEqual = 0x7f040162;
    @AttrRes
    public static final int mv_strokeColor = 0x7f040163;
    @AttrRes
    public static final int mv_strokeWidth = 0x7f040164;
    /**
     * The three navigation attributes take 0x7f040165 to 0x7f040167.
     */
    @AttrRes
    public static final int navigationContentDescription = 0x7f040165;
    @AttrRes
    public static final int navigationIcon = 0x7f040166;
    @AttrRes
    public static final int navigationMode = 0x7f040167;
    /**
     * normalColor (0x7f040168) is distinct from pi_normalColor (0x7f04017b).
     */
    @AttrRes
    public static final int normalColor = 0x7f040168;
    @AttrRes
    public static final int numericModifiers = 0x7f040169;
    @AttrRes
    public static final int overlapAnchor = 0x7f04016a;
    /**
     * The four padding attributes take 0x7f04016b to 0x7f04016e.
     */
    @AttrRes
    public static final int paddingBottomNoButtons = 0x7f04016b;
    @AttrRes
    public static final int paddingEnd = 0x7f04016c;
    @AttrRes
    public static final int paddingStart = 0x7f04016d;
    @AttrRes
    public static final int paddingTopNoTitle = 0x7f04016e;
    /**
     * The three panel attributes take 0x7f04016f to 0x7f040171.
     */
    @AttrRes
    public static final int panelBackground = 0x7f04016f;
    @AttrRes
    public static final int panelMenuListTheme = 0x7f040170;
    @AttrRes
    public static final int panelMenuListWidth = 0x7f040171;
    /**
     * The five passwordToggle attributes take 0x7f040172 to 0x7f040176.
     */
    @AttrRes
    public static final int passwordToggleContentDescription = 0x7f040172;
    @AttrRes
    public static final int passwordToggleDrawable = 0x7f040173;
    @AttrRes
    public static final int passwordToggleEnabled = 0x7f040174;
    @AttrRes
    public static final int passwordToggleTint = 0x7f040175;
    @AttrRes
    public static final int passwordToggleTintMode = 0x7f040176;
    @AttrRes
    public static final int patternPathData = 0x7f040177;
    /**
     * The four pi_ attributes take 0x7f040178 to 0x7f04017b.
     */
    @AttrRes
    public static final int pi_currentColor = 0x7f040178;
    @AttrRes
    public static final int pi_dotGap = 0x7f040179;
    @AttrRes
    public static final int pi_dotRadius = 0x7f04017a;
    @AttrRes
    public static final int pi_normalColor = 0x7f04017b;
    /**
     * played_ad_marker_color, played_color and player_layout_id take 0x7f04017c to 0x7f04017e;
     * unplayed_color sits far off at 0x7f040244.
     */
    @AttrRes
    public static final int played_ad_marker_color = 0x7f04017c;
    @AttrRes
    public static final int played_color = 0x7f04017d;
    @AttrRes
    public static final int player_layout_id = 0x7f04017e;
    /**
     * The three popup attributes take 0x7f04017f to 0x7f040181.
     */
    @AttrRes
    public static final int popupMenuStyle = 0x7f04017f;
    @AttrRes
    public static final int popupTheme = 0x7f040180;
    @AttrRes
    public static final int popupWindowStyle = 0x7f040181;
    /**
     * pp_padding (0x7f040182) follows popupWindowStyle because "po" sorts before "pp".
     */
    @AttrRes
    public static final int pp_padding = 0x7f040182;
    @AttrRes
    public static final int preserveIconSpacing = 0x7f040183;
    @AttrRes
    public static final int pressedTranslationZ = 0x7f040184;
    @AttrRes
    public static final int progressBarPadding = 0x7f040185;
    @AttrRes
    public static final int progressBarStyle = 0x7f040186;
    /**
     * queryBackground and queryHint are one apart.
     */
    @AttrRes
    public static final int queryBackground = 0x7f040187;
    @AttrRes
    public static final int queryHint = 0x7f040188;
    /**
     * radioButtonStyle and the three rating bar styles take 0x7f040189 to 0x7f04018c.
     */
    @AttrRes
    public static final int radioButtonStyle = 0x7f040189;
    @AttrRes
    public static final int ratingBarStyle = 0x7f04018a;
    @AttrRes
    public static final int ratingBarStyleIndicator = 0x7f04018b;
    @AttrRes
    public static final int ratingBarStyleSmall = 0x7f04018c;
    /**
     * rectInitHeight, rectSpace and rectWidth take 0x7f04018d to 0x7f04018f.
     */
    @AttrRes
    public static final int rectInitHeight = 0x7f04018d;
    @AttrRes
    public static final int rectSpace = 0x7f04018e;
    @AttrRes
    public static final int rectWidth = 0x7f04018f;
    /**
     * reparent through resize_mode take 0x7f040190 to 0x7f040194; resizeClip precedes resize_mode
     * because 'C' sorts before '_'.
     */
    @AttrRes
    public static final int reparent = 0x7f040190;
    @AttrRes
    public static final int reparentWithOverlay = 0x7f040191;
    @AttrRes
    public static final int repeat_toggle_modes = 0x7f040192;
    @AttrRes
    public static final int resizeClip = 0x7f040193;
    @AttrRes
    public static final int resize_mode = 0x7f040194;
    @AttrRes
    public static final int reverseLayout = 0x7f040195;
    @AttrRes
    public static final int rewind_increment = 0x7f040196;
    /**
     * rightBottom_radius, rippleColor and round_radius take 0x7f040197 to 0x7f040199.
     */
    @AttrRes
    public static final int rightBottom_radius = 0x7f040197;
    @AttrRes
    public static final int rippleColor = 0x7f040198;
    @AttrRes
    public static final int round_radius = 0x7f040199;
    /**
     * scalableType and the two scrim attributes take 0x7f04019a to 0x7f04019c.
     */
    @AttrRes
    public static final int scalableType = 0x7f04019a;
    @AttrRes
    public static final int scrimAnimationDuration = 0x7f04019b;
    @AttrRes
    public static final int scrimVisibleHeightTrigger = 0x7f04019c;
    /**
     * The four scrubber_ attributes take 0x7f04019d to 0x7f0401a0.
     */
    @AttrRes
    public static final int scrubber_color = 0x7f04019d;
    @AttrRes
    public static final int scrubber_disabled_size = 0x7f04019e;
    @AttrRes
    public static final int scrubber_dragged_size = 0x7f04019f;
    @AttrRes
    public static final int scrubber_enabled_size = 0x7f0401a0;
    /**
     * The three search attributes take 0x7f0401a1 to 0x7f0401a3.
     */
    @AttrRes
    public static final int searchHintIcon = 0x7f0401a1;
    @AttrRes
    public static final int searchIcon = 0x7f0401a2;
    @AttrRes
    public static final int searchViewStyle = 0x7f0401a3;
    @AttrRes
    public static final int seekBarStyle = 0x7f0401a4;
    /**
     * selectableItemBackground is a prefix of selectableItemBackgroundBorderless and sorts first.
     */
    @AttrRes
    public static final int selectableItemBackground = 0x7f0401a5;
    @AttrRes
    public static final int selectableItemBackgroundBorderless = 0x7f0401a6;
    @AttrRes
    public static final int selectedColor = 0x7f0401a7;
    @AttrRes
    public static final int sensibility = 0x7f0401a8;
    @AttrRes
    public static final int separatorWidth = 0x7f0401a9;
    /**
     * showAsAction, showDividers, showText and showTitle precede show_timeout because capitals
     * sort before '_'.
     */
    @AttrRes
    public static final int showAsAction = 0x7f0401aa;
    @AttrRes
    public static final int showDividers = 0x7f0401ab;
    @AttrRes
    public static final int showText = 0x7f0401ac;
    @AttrRes
    public static final int showTitle = 0x7f0401ad;
    @AttrRes
    public static final int show_timeout = 0x7f0401ae;
    @AttrRes
    public static final int singleChoiceItemLayout = 0x7f0401af;
    /**
     * The nine skinAlertDialog attributes take 0x7f0401b0 to 0x7f0401b8, then the two
     * skinListChoiceIndicator ones.
     */
    @AttrRes
    public static final int skinAlertDialogBackground = 0x7f0401b0;
    @AttrRes
    public static final int skinAlertDialogControlHighlightColor = 0x7f0401b1;
    @AttrRes
    public static final int skinAlertDialogListDivider = 0x7f0401b2;
    @AttrRes
    public static final int skinAlertDialogListItemTextColor = 0x7f0401b3;
    @AttrRes
    public static final int skinAlertDialogMessageTextColor = 0x7f0401b4;
    @AttrRes
    public static final int skinAlertDialogNegativeButtonTextColor = 0x7f0401b5;
    @AttrRes
    public static final int skinAlertDialogNeutralButtonTextColor = 0x7f0401b6;
    @AttrRes
    public static final int skinAlertDialogPositiveButtonTextColor = 0x7f0401b7;
    @AttrRes
    public static final int skinAlertDialogTitleTextColor = 0x7f0401b8;
    @AttrRes
    public static final int skinListChoiceIndicatorMultiple = 0x7f0401b9;
    @AttrRes
    public static final int skinListChoiceIndicatorSingle = 0x7f0401ba;
    @AttrRes
    public static final int slideEdge = 0x7f0401bb;
    @AttrRes
    public static final int spanCount = 0x7f0401bc;
    @AttrRes
    public static final int spinBars = 0x7f0401bd;
    @AttrRes
    public static final int spinnerDropDownItemStyle = 0x7f0401be;
    @AttrRes
    public static final int spinnerStyle = 0x7f0401bf;
    @AttrRes
    public static final int splitTrack = 0x7f0401c0;
    @AttrRes
    public static final int srcCompat = 0x7f0401c1;
    @AttrRes
    public static final int stackFromEnd = 0x7f0401c2;
    @AttrRes
    public static final int startDelay = 0x7f0401c3;
    /**
     * The three state_ attributes take 0x7f0401c4 to 0x7f0401c6.
     */
    @AttrRes
    public static final int state_above_anchor = 0x7f0401c4;
    @AttrRes
    public static final int state_collapsed = 0x7f0401c5;
    @AttrRes
    public static final int state_collapsible = 0x7f0401c6;
    @AttrRes
    public static final int statusBarBackground = 0x7f0401c7;
    @AttrRes
    public static final int statusBarScrim = 0x7f0401c8;
    /**
     * strokeColor and strokeWidth are one apart.
     */
    @AttrRes
    public static final int strokeColor = 0x7f0401c9;
    @AttrRes
    public static final int strokeWidth = 0x7f0401ca;
    @AttrRes
    public static final int subMenuArrow = 0x7f0401cb;
    @AttrRes
    public static final int submitBackground = 0x7f0401cc;
    /**
     * subtitle is a prefix of its three style attributes and sorts first at 0x7f0401cd.
     */
    @AttrRes
    public static final int subtitle = 0x7f0401cd;
    @AttrRes
    public static final int subtitleTextAppearance = 0x7f0401ce;
    @AttrRes
    public static final int subtitleTextColor = 0x7f0401cf;
    @AttrRes
    public static final int subtitleTextStyle = 0x7f0401d0;
    @AttrRes
    public static final int suggestionRowLayout = 0x7f0401d1;
    @AttrRes
    public static final int surface_type = 0x7f0401d2;
    /**
     * The three sv_ attributes take 0x7f0401d3 to 0x7f0401d5.
     */
    @AttrRes
    public static final int sv_colums = 0x7f0401d3;
    @AttrRes
    public static final int sv_h_space_percent = 0x7f0401d4;
    @AttrRes
    public static final int sv_revert = 0x7f0401d5;
    /**
     * The four switch attributes take 0x7f0401d6 to 0x7f0401d9.
     */
    @AttrRes
    public static final int switchMinWidth = 0x7f0401d6;
    @AttrRes
    public static final int switchPadding = 0x7f0401d7;
    @AttrRes
    public static final int switchStyle = 0x7f0401d8;
    @AttrRes
    public static final int switchTextAppearance = 0x7f0401d9;
    /**
     * The 16 tab attributes take 0x7f0401da to 0x7f0401e9.
     */
    @AttrRes
    public static final int tabBackground = 0x7f0401da;
    @AttrRes
    public static final int tabContentStart = 0x7f0401db;
    @AttrRes
    public static final int tabGravity = 0x7f0401dc;
    @AttrRes
    public static final int tabIndicatorColor = 0x7f0401dd;
    @AttrRes
    public static final int tabIndicatorHeight = 0x7f0401de;
    @AttrRes
    public static final int tabMaxWidth = 0x7f0401df;
    @AttrRes
    public static final int tabMinWidth = 0x7f0401e0;
    @AttrRes
    public static final int tabMode = 0x7f0401e1;
    @AttrRes
    public static final int tabPadding = 0x7f0401e2;
    @AttrRes
    public static final int tabPaddingBottom = 0x7f0401e3;
    @AttrRes
    public static final int tabPaddingEnd = 0x7f0401e4;
    @AttrRes
    public static final int tabPaddingStart = 0x7f0401e5;
    @AttrRes
    public static final int tabPaddingTop = 0x7f0401e6;
    @AttrRes
    public static final int tabSelectedTextColor = 0x7f0401e7;
    @AttrRes
    public static final int tabTextAppearance = 0x7f0401e8;
    @AttrRes
    public static final int tabTextColor = 0x7f0401e9;
    /**
     * tag_gravity and the three target attributes take 0x7f0401ea to 0x7f0401ed.
     */
    @AttrRes
    public static final int tag_gravity = 0x7f0401ea;
    @AttrRes
    public static final int targetClass = 0x7f0401eb;
    @AttrRes
    public static final int targetId = 0x7f0401ec;
    @AttrRes
    public static final int targetName = 0x7f0401ed;
    /**
     * The text attributes run from 0x7f0401ee to 0x7f0401fc.
     */
    @AttrRes
    public static final int textAllCaps = 0x7f0401ee;
    @AttrRes
    public static final int textAppearanceLargePopupMenu = 0x7f0401ef;
    @AttrRes
    public static final int textAppearanceListItem = 0x7f0401f0;
    @AttrRes
    public static final int textAppearanceListItemSecondary = 0x7f0401f1;
    @AttrRes
    public static final int textAppearanceListItemSmall = 0x7f0401f2;
    @AttrRes
    public static final int textAppearancePopupMenuHeader = 0x7f0401f3;
    @AttrRes
    public static final int textAppearanceSearchResultSubtitle = 0x7f0401f4;
    @AttrRes
    public static final int textAppearanceSearchResultTitle = 0x7f0401f5;
    @AttrRes
    public static final int textAppearanceSmallPopupMenu = 0x7f0401f6;
    @AttrRes
    public static final int textColorAlertDialogListItem = 0x7f0401f7;
    @AttrRes
    public static final int textColorError = 0x7f0401f8;
    @AttrRes
    public static final int textColorSearchUrl = 0x7f0401f9;
    /**
     * textColors, text_height_percent and texts take 0x7f0401fa to 0x7f0401fc because 'C' < '_' <
     * 's'.
     */
    @AttrRes
    public static final int textColors = 0x7f0401fa;
    @AttrRes
    public static final int text_height_percent = 0x7f0401fb;
    @AttrRes
    public static final int texts = 0x7f0401fc;
    /**
     * theme and thickness are one apart.
     */
    @AttrRes
    public static final int theme = 0x7f0401fd;
    @AttrRes
    public static final int thickness = 0x7f0401fe;
    /**
     * The eight thumb attributes take 0x7f0401ff to 0x7f040206.
     */
    @AttrRes
    public static final int thumbColorNormal = 0x7f0401ff;
    @AttrRes
    public static final int thumbColorPressed = 0x7f040200;
    @AttrRes
    public static final int thumbImageNormal = 0x7f040201;
    @AttrRes
    public static final int thumbImagePressed = 0x7f040202;
    @AttrRes
    public static final int thumbRadius = 0x7f040203;
    @AttrRes
    public static final int thumbTextPadding = 0x7f040204;
    @AttrRes
    public static final int thumbTint = 0x7f040205;
    @AttrRes
    public static final int thumbTintMode = 0x7f040206;
    /**
     * The five tick attributes take 0x7f040207 to 0x7f04020b.
     */
    @AttrRes
    public static final int tickCount = 0x7f040207;
    @AttrRes
    public static final int tickHeight = 0x7f040208;
    @AttrRes
    public static final int tickMark = 0x7f040209;
    @AttrRes
    public static final int tickMarkTint = 0x7f04020a;
    @AttrRes
    public static final int tickMarkTintMode = 0x7f04020b;
    /**
     * tint and tintMode are one apart.
     */
    @AttrRes
    public static final int tint = 0x7f04020c;
    @AttrRes
    public static final int tintMode = 0x7f04020d;
    /**
     * The 11 title attributes take 0x7f04020e to 0x7f040218.
     */
    @AttrRes
    public static final int title = 0x7f04020e;
    @AttrRes
    public static final int titleEnabled = 0x7f04020f;
    @AttrRes
    public static final int titleMargin = 0x7f040210;
    @AttrRes
    public static final int titleMarginBottom = 0x7f040211;
    @AttrRes
    public static final int titleMarginEnd = 0x7f040212;
    @AttrRes
    public static final int titleMarginStart = 0x7f040213;
    @AttrRes
    public static final int titleMarginTop = 0x7f040214;
    @AttrRes
    public static final int titleMargins = 0x7f040215;
    @AttrRes
    public static final int titleTextAppearance = 0x7f040216;
    @AttrRes
    public static final int titleTextColor = 0x7f040217;
    @AttrRes
    public static final int titleTextStyle = 0x7f040218;
    /**
     * The 28 tl_ attributes run from 0x7f040219 to 0x7f040234.
     */
    @AttrRes
    public static final int tl_divider_color = 0x7f040219;
    @AttrRes
    public static final int tl_divider_padding = 0x7f04021a;
    @AttrRes
    public static final int tl_divider_width = 0x7f04021b;
    @AttrRes
    public static final int tl_indicator_anim_duration = 0x7f04021c;
    @AttrRes
    public static final int tl_indicator_anim_enable = 0x7f04021d;
    @AttrRes
    public static final int tl_indicator_bounce_enable = 0x7f04021e;
    /**
     * The 11 tl_indicator_ attributes take 0x7f04021f to 0x7f040229.
     */
    @AttrRes
    public static final int tl_indicator_color = 0x7f04021f;
    @AttrRes
    public static final int tl_indicator_corner_radius = 0x7f040220;
    @AttrRes
    public static final int tl_indicator_gravity = 0x7f040221;
    @AttrRes
    public static final int tl_indicator_height = 0x7f040222;
    @AttrRes
    public static final int tl_indicator_margin_bottom = 0x7f040223;
    @AttrRes
    public static final int tl_indicator_margin_left = 0x7f040224;
    @AttrRes
    public static final int tl_indicator_margin_right = 0x7f040225;
    @AttrRes
    public static final int tl_indicator_margin_top = 0x7f040226;
    @AttrRes
    public static final int tl_indicator_style = 0x7f040227;
    @AttrRes
    public static final int tl_indicator_width = 0x7f040228;
    @AttrRes
    public static final int tl_indicator_width_equal_title = 0x7f040229;
    @AttrRes
    public static final int tl_tab_padding = 0x7f04022a;
    @AttrRes
    public static final int tl_tab_space_equal = 0x7f04022b;
    @AttrRes
    public static final int tl_tab_width = 0x7f04022c;
    @AttrRes
    public static final int tl_textAllCaps = 0x7f04022d;
    @AttrRes
    public static final int tl_textBold = 0x7f04022e;
    @AttrRes
    public static final int tl_textSelectColor = 0x7f04022f;
    @AttrRes
    public static final int tl_textUnselectColor = 0x7f040230;
    @AttrRes
    public static final int tl_textsize = 0x7f040231;
    @AttrRes
    public static final int tl_underline_color = 0x7f040232;
    @AttrRes
    public static final int tl_underline_gravity = 0x7f040233;
    @AttrRes
    public static final int tl_underline_height = 0x7f040234;
    /**
     * toScene (0x7f040235) precedes toolbarId because 'S' sorts before 'o'.
     */
    @AttrRes
    public static final int toScene = 0x7f040235;
    @AttrRes
    public static final int toolbarId = 0x7f040236;
    @AttrRes
    public static final int toolbarNavigationButtonStyle = 0x7f040237;
    @AttrRes
    public static final int toolbarStyle = 0x7f040238;
    /**
     * The three tooltip attributes take 0x7f040239 to 0x7f04023b.
     */
    @AttrRes
    public static final int tooltipForegroundColor = 0x7f040239;
    @AttrRes
    public static final int tooltipFrameBackground = 0x7f04023a;
    @AttrRes
    public static final int tooltipText = 0x7f04023b;
    /**
     * topRight_radius (0x7f04023c) follows tooltipText because "too" sorts before "top".
     */
    @AttrRes
    public static final int topRight_radius = 0x7f04023c;
    @AttrRes
    public static final int touch_target_height = 0x7f04023d;
    /**
     * track, trackTint and trackTintMode take 0x7f04023e to 0x7f040240.
     */
    @AttrRes
    public static final int track = 0x7f04023e;
    @AttrRes
    public static final int trackTint = 0x7f04023f;
    @AttrRes
    public static final int trackTintMode = 0x7f040240;
    /**
     * The three transition attributes take 0x7f040241 to 0x7f040243.
     */
    @AttrRes
    public static final int transition = 0x7f040241;
    @AttrRes
    public static final int transitionOrdering = 0x7f040242;
    @AttrRes
    public static final int transitionVisibilityMode = 0x7f040243;
    /**
     * unplayed_color, useCompatPadding, use_artwork and use_controller take 0x7f040244 to
     * 0x7f040247.
     */
    @AttrRes
    public static final int unplayed_color = 0x7f040244;
    @AttrRes
    public static final int useCompatPadding = 0x7f040245;
    @AttrRes
    public static final int use_artwork = 0x7f040246;
    @AttrRes
    public static final int use_controller = 0x7f040247;
    /**
     * verticalGap through width_ratio take 0x7f040248 to 0x7f04024d.
     */
    @AttrRes
    public static final int verticalGap = 0x7f040248;
    @AttrRes
    public static final int viewInflaterClass = 0x7f040249;
    @AttrRes
    public static final int viewMode = 0x7f04024a;
    @AttrRes
    public static final int voiceIcon = 0x7f04024b;
    @AttrRes
    public static final int voiceLine = 0x7f04024c;
    @AttrRes
    public static final int width_ratio = 0x7f04024d;
    /**
     * The ten window attributes take 0x7f04024e to 0x7f040257.
     */
    @AttrRes
    public static final int windowActionBar = 0x7f04024e;
    @AttrRes
    public static final int windowActionBarOverlay = 0x7f04024f;
    @AttrRes
    public static final int windowActionModeOverlay = 0x7f040250;
    @AttrRes
    public static final int windowFixedHeightMajor = 0x7f040251;
    @AttrRes
    public static final int windowFixedHeightMinor = 0x7f040252;
    @AttrRes
    public static final int windowFixedWidthMajor = 0x7f040253;
    @AttrRes
    public static final int windowFixedWidthMinor = 0x7f040254;
    @AttrRes
    public static final int windowMinWidthMajor = 0x7f040255;
    @AttrRes
    public static final int windowMinWidthMinor = 0x7f040256;
    /**
     * windowNoTitle, at 0x7f040257, is the last attribute.
     */
    @AttrRes
    public static final int windowNoTitle = 0x7f040257;
  
    }
}
