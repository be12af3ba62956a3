/*
 * Shows the interrupted-quiz result screen: two group panels side by side, a win, lose or draw
 * badge, and a spinning flash behind it. show() stores the current user, the interrupt flag and
 * the result list, and forces fullscreen. It then inflates the views once through
 * initInteruptResult() and calls updatePkSummary() to fill both panels and start the animations.
 * Non-instructors get showAnim(): the badge springs in, then the star, then rotateFlash() and
 * showResultAnim(). Instructors go straight to showResultAnim(). hide() only sets the root to
 * GONE, so the inflated views and rotateAnim stay in place for the next show().
 */
package com.jalrorix.wangxiao;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.CenterImageSpan;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.List;

/**
 *  中断答题结果公示
 */
public class InteruptResultHelper {

    /**
     * Every public entry point returns early when this is null.
     */
    private WangXiaoActivity activity;
    /**
     * updatePkSummary reads indices 0 and 1, so the list needs at least two entries.
     */
    private List<PkResult> groups_results;
    /**
     * When true, the tips view is shown above the results.
     */
    private boolean is_prepare_interrupt;
    /**
     * Looked up from room data by the welcome id on each show(); null is treated as a
     * non-instructor.
     */
    private Room.User user;

    /**
     * Inflated at most once; a non-null rootView marks that inflation has happened.
     */
    private ViewStub viewStub;
    private ViewGroup rootView;

    private TextView timerView;
    private View tipsView;
    private ImageView pkResultView;
    private ImageView flashView;
    private ImageView starView;
    /**
     * Holds the endless rotation animator so the next rotateFlash() can cancel it before starting
     * a new one.
     */
    private ObjectAnimator rotateAnim;

    private ImageView groupBg1;
    private ImageView groupHead1;
    private TextView groupTitle1;
    private TextView groupScoreTitle1;
    private TextView groupScore1;
    private TextView groupInfo1;

    private ImageView groupBg2;
    private ImageView groupHead2;
    private TextView groupTitle2;
    private TextView groupScoreTitle2;
    private TextView groupScore2;
    private TextView groupInfo2;

    private TextView myInfoView;
    private View meTagView;

    /**
     * Inflates nothing; the views are only created on the first show().
     */
    public InteruptResultHelper(WangXiaoActivity activity, ViewStub viewStub) {
        this.activity = activity;
        this.viewStub = viewStub;
    }

    /**
     * Acts only when the given stage is the activity's current stage and that stage is named
     * "中断答题结果公示". timerView stays null until the first show(), so earlier ticks only adjust
     * fullscreen and the status bar. The "ICON" placeholder text carries the countdown image span,
     * followed by the bold time string.
     */
    public void onStageTimeTick(Schedule.Stage stage, int time) {
        if (activity == null) {
            return;
        }
        if (stage.equals(activity.getCurrentStage()) && activity.isCurrentStage("中断答题结果公示")) {
            if (timerView != null) {
                Spanny spanny = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon))
                        .append(WxUtils.makeTimeString(time), new StyleSpan(Typeface.BOLD));
                timerView.setText(spanny);
            }
            // Checked on every tick, so leaving fullscreen during this stage is undone on the next
            // tick.
            if (activity.getScreenMode() == 0) {
                activity.changeFullscreen();
            }
            activity.showStatusBar(false);
        }
    }

    public void show(boolean is_prepare_interrupt, List<PkResult> groups_results) {
        if (activity == null) {
            return;
        }
        // The user must be set before updatePkSummary(), which uses it for panel order, badge and
        // instructor checks.
        user = activity.getRoomData().getUser(activity.welcome.id);
        this.is_prepare_interrupt = is_prepare_interrupt;
        this.groups_results = groups_results;
        if (activity.getScreenMode() == 0) {
            activity.changeFullscreen();
        }
        initInteruptResult();
        updatePkSummary();
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Idempotent: only the first call inflates the stub and binds views. The root stays GONE until
     * updatePkSummary() makes it visible.
     */
    public void initInteruptResult() {
        if (rootView != null) {
            return;
        }
        rootView = (ViewGroup) viewStub.inflate();
        rootView.setVisibility(View.GONE);
        timerView = rootView.findViewById(R.id.timer_text);
        tipsView = rootView.findViewById(R.id.interupt_result_tips);
        pkResultView = rootView.findViewById(R.id.interupt_result_vs);
        flashView = rootView.findViewById(R.id.interupt_result_flash);
        starView = rootView.findViewById(R.id.interupt_result_star);
        groupHead1 = rootView.findViewById(R.id.group_head1);
        groupBg1 = rootView.findViewById(R.id.group_bg1);
        groupTitle1 = rootView.findViewById(R.id.group_title1);
        groupScoreTitle1 = rootView.findViewById(R.id.group_score_title1);
        groupScore1 = rootView.findViewById(R.id.group_score1);
        groupInfo1 = rootView.findViewById(R.id.group_info1);

        groupHead2 = rootView.findViewById(R.id.group_head2);
        groupBg2 = rootView.findViewById(R.id.group_bg2);
        groupTitle2 = rootView.findViewById(R.id.group_title2);
        groupScoreTitle2 = rootView.findViewById(R.id.group_score_title2);
        groupScore2 = rootView.findViewById(R.id.group_score2);
        groupInfo2 = rootView.findViewById(R.id.group_info2);

        myInfoView = rootView.findViewById(R.id.my_info);
        meTagView = rootView.findViewById(R.id.me_tag);

        GlideUtil.loadImage(activity, R.drawable.wx_pk_group_left, groupBg1);
        GlideUtil.loadImage(activity, R.drawable.wx_pk_group_right, groupBg2);
        rootView.setBackgroundResource(R.drawable.wx_interupt_bg);
        // OTT devices get larger text sizes and load no star image here. Other devices keep the
        // layout sizes and load the star.
        if (activity.isOtt) {
            timerView.setTextSize(24);
            groupTitle1.setTextSize(30);
            groupScoreTitle1.setTextSize(26);
            groupScore1.setTextSize(50);
            groupInfo1.setTextSize(25);
            groupTitle2.setTextSize(30);
            groupScoreTitle2.setTextSize(26);
            groupScore2.setTextSize(50);
            groupInfo2.setTextSize(25);
            myInfoView.setTextSize(30);
        } else {
            GlideUtil.loadImage(activity, R.drawable.wx_interupt_result_star, starView);
        }
    }

    /**
     * Hides every panel view so showResultAnim() can animate each one from GONE to VISIBLE. It
     * also clears the text a previous show() left behind. The timer and tips views are left
     * untouched.
     */
    private void reset() {
        pkResultView.setVisibility(View.GONE);
        flashView.setVisibility(View.GONE);
        starView.setVisibility(View.GONE);
        groupBg1.setVisibility(View.GONE);
        groupBg2.setVisibility(View.GONE);
        groupHead1.setVisibility(View.GONE);
        groupHead2.setVisibility(View.GONE);
        groupTitle1.setVisibility(View.GONE);
        groupTitle2.setVisibility(View.GONE);
        groupScoreTitle1.setVisibility(View.GONE);
        groupScoreTitle2.setVisibility(View.GONE);
        groupScore1.setVisibility(View.GONE);
        groupScore2.setVisibility(View.GONE);
        groupInfo1.setVisibility(View.GONE);
        groupInfo2.setVisibility(View.GONE);
        groupInfo1.setText("");
        groupInfo2.setText("");
        myInfoView.setText("");
        myInfoView.setVisibility(View.GONE);
        meTagView.setVisibility(View.GONE);
    }

    private void updatePkSummary() {
        // The root becomes visible before the null check, so a null list still shows the empty
        // screen with only the tips view.
        rootView.setVisibility(View.VISIBLE);
        reset();
        tipsView.setVisibility(is_prepare_interrupt ? View.VISIBLE : View.GONE);
        if (groups_results == null) {
            Logger.e("groups_results 为空");
            return;
        }
        PkResult leftResult, rightResult;
        // Places the current user's group on the left. For example, with results [group 3, group
        // 5] and user.group 5, left is index 1 and right is index 0. In every other case the list
        // order is kept.
        if (user != null && user.group == groups_results.get(1).group_id) {
            leftResult = groups_results.get(1);
            rightResult = groups_results.get(0);
        } else {
            leftResult = groups_results.get(0);
            rightResult = groups_results.get(1);
        }
        if (leftResult == null || rightResult == null) {
            Logger.e("leftResult or rightResult 为空");
            return;
        }

        // The badge, sound and flash are chosen from the left group's point of view by comparing
        // average_score. Equal scores give a draw, and lose and draw share the second flash image.
        if (user == null || !user.isInstructor()) {
            // Kept hidden here; showAnim() makes it visible and scales it in.
            pkResultView.setVisibility(View.GONE);
            if (leftResult.average_score > rightResult.average_score) {
                activity.playSound("5.PK结果赢.mp3");
                GlideUtil.loadImage(activity, R.drawable.wx_pk_success, pkResultView);
                GlideUtil.loadImage(activity, R.drawable.wx_interupt_result_flash, flashView);
            } else if (leftResult.average_score < rightResult.average_score) {
                activity.playSound("5.PK结果输.mp3");
                GlideUtil.loadImage(activity, R.drawable.wx_pk_fail, pkResultView);
                GlideUtil.loadImage(activity, R.drawable.wx_interupt_result_flash2, flashView);
            } else {
                activity.playSound("5.PK结果平.mp3");
                GlideUtil.loadImage(activity, R.drawable.wx_pk_draw, pkResultView);
                GlideUtil.loadImage(activity, R.drawable.wx_interupt_result_flash2, flashView);
            }
            // Finds the current user's entry and takes its list position plus one as the rank. An
            // entry at index 2 shows rank 3, because list order is taken as rank order.
            if (leftResult.rank != null) {
                for (PkResult.Rank rank : leftResult.rank) {
                    if (rank.user_id == activity.welcome.id) {
                        myInfoView.setText(WxUtils.format("我的得分：%d       组内排名：第%d", rank.score, leftResult.rank.indexOf(rank) + 1));
                        break;
                    }
                }
            }
        } else {//讲师
            // Instructors have no personal score, so dashes are shown.
            myInfoView.setText("我的得分：--       组内排名：--");
        }
        // The default icon serves as both placeholder and error image for the group avatar.
        GlideUtil.loadImage(activity, leftResult.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, groupHead1);
        groupTitle1.setText(leftResult.name);
        groupScore1.setText(String.valueOf(leftResult.average_score));
        // Names the group's first-ranked member only when the group's average is positive and that
        // member finished the exercise. The member must also be found in the room data. This local
        // user shadows the field.
        if (leftResult.rank != null && !leftResult.rank.isEmpty() && leftResult.average_score > 0) {
            PkResult.Rank rank = leftResult.rank.get(0);
            if (rank != null && rank.finished_exercise) {
                Room.User user = activity.getRoomData().getUser(rank.user_id);
                if (user != null) {
                    groupInfo1.setText(WxUtils.format("%s 获得本组第一", user.name));
                }
            }
        }

        GlideUtil.loadImage(activity, rightResult.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, groupHead2);
        groupTitle2.setText(rightResult.name);
        groupScore2.setText(String.valueOf(rightResult.average_score));
        if (rightResult.rank != null && !rightResult.rank.isEmpty() && rightResult.average_score > 0) {
            PkResult.Rank rank = rightResult.rank.get(0);
            if (rank != null && rank.finished_exercise) {
                Room.User user = activity.getRoomData().getUser(rank.user_id);
                if (user != null) {
                    groupInfo2.setText(WxUtils.format("%s 获得本组第一", user.name));
                }
            }
        }
        // Instructors get no badge or flash and no me-tag.
        if (user != null && user.isInstructor()) {//讲师
            showResultAnim(false);
        } else {
            showAnim();
        }
    }

    /**
     * Old devices skip the springs: badge, flash and star appear at once and the panels follow
     * immediately. On other devices the badge springs from scale 0 to 1 with stiffness 1200 and
     * damping 0.2, which gives a bouncy overshoot. Only the X spring's end starts the next step.
     * The star then springs in, stiffer at 2500 with damping 0.3, while the flash starts rotating.
     * The panels appear when the star's X spring ends.
     */
    private void showAnim() {
        pkResultView.setVisibility(View.VISIBLE);
        if (activity.isOldDevice()) {
            flashView.setVisibility(View.VISIBLE);
            starView.setVisibility(View.VISIBLE);
            showResultAnim(true);
            rotateFlash();
            return;
        }
        pkResultView.setScaleX(0);
        pkResultView.setScaleY(0);
        SpringAnimation anim2 = new SpringAnimation(pkResultView, SpringAnimation.SCALE_X, 1);
        anim2.getSpring().setStiffness(1200);
        anim2.getSpring().setDampingRatio(0.2f);
        anim2.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                starView.setVisibility(View.VISIBLE);
                starView.setScaleX(0);
                starView.setScaleY(0);
                SpringAnimation  animX = new SpringAnimation(starView, SpringAnimation.SCALE_X, 1);
                animX.getSpring().setStiffness(2500);
                animX.getSpring().setDampingRatio(0.3f);
                animX.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        showResultAnim(true);
                    }
                });

                SpringAnimation animY = new SpringAnimation(starView, SpringAnimation.SCALE_Y, 1);
                animY.getSpring().setStiffness(2500);
                animY.getSpring().setDampingRatio(0.3f);
                animX.start();
                animY.start();
                rotateFlash();
            }
        });
        SpringAnimation anim1 = new SpringAnimation(pkResultView, SpringAnimation.SCALE_Y, 1);
        anim1.getSpring().setStiffness(1200);
        anim1.getSpring().setDampingRatio(0.2f);
        anim2.start();
        anim1.start();
    }

    /**
     * Scales the flash from 0 to 1 over 200 ms. After that it rotates 0 to 360 degrees every 10
     * seconds, linearly and without end. The single-value PropertyValuesHolders animate from the
     * values reset just above. Cancelling the previous rotator stops repeated shows from stacking
     * endless animations.
     */
    private void rotateFlash() {
        flashView.setVisibility(View.VISIBLE);
        flashView.setScaleX(0);
        flashView.setScaleY(0);
        flashView.setRotation(0);
        if (rotateAnim != null) {
            rotateAnim.cancel();
        }
        AnimatorSet set = new AnimatorSet();

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
        ObjectAnimator a1 = ObjectAnimator.ofPropertyValuesHolder(flashView, scaleX, scaleY);
        a1.setDuration(200);

        ObjectAnimator a2 = ObjectAnimator.ofPropertyValuesHolder(flashView, PropertyValuesHolder.ofFloat(View.ROTATION, 360));
        a2.setRepeatCount(ValueAnimator.INFINITE);
        a2.setRepeatMode(ValueAnimator.RESTART);
        a2.setInterpolator(new LinearInterpolator());
        a2.setDuration(10 * DateUtils.SECOND_IN_MILLIS);
        rotateAnim = a2;

        // Sequencing keeps the rotation from starting until the scale-in is complete.
        set.play(a1).before(a2);
        set.start();
    }

    /**
     * beginDelayedTransition records the current GONE state before the visibility changes below.
     * Without that order nothing would animate. Left-panel views slide in from the left,
     * right-panel views from the right, and the personal line from the bottom. On old devices the
     * views simply appear.
     */
    private void showResultAnim(boolean showMeTag) {
        if (!activity.isOldDevice()) {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupBg1));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupBg2));
            transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupHead1));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupHead2));
            transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupTitle1));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupTitle2));

            transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupScoreTitle1));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupScoreTitle2));
            transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupScore1));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupScore2));
            transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(groupInfo1));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(groupInfo2));

            transitionSet.addTransition(new Slide(Gravity.BOTTOM).addTarget(myInfoView));

            // The me-tag is added as a scale target only when it will also be made visible below.
            if (showMeTag) {
                transitionSet.addTransition(new Scale().addTarget(meTagView));
            }
            TransitionManager.beginDelayedTransition(rootView, transitionSet);
        }

        groupBg1.setVisibility(View.VISIBLE);
        groupBg2.setVisibility(View.VISIBLE);
        groupHead1.setVisibility(View.VISIBLE);
        groupHead2.setVisibility(View.VISIBLE);

        groupTitle1.setVisibility(View.VISIBLE);
        groupTitle2.setVisibility(View.VISIBLE);
        groupScoreTitle1.setVisibility(View.VISIBLE);
        groupScoreTitle2.setVisibility(View.VISIBLE);
        groupScore1.setVisibility(View.VISIBLE);
        groupScore2.setVisibility(View.VISIBLE);
        groupInfo1.setVisibility(View.VISIBLE);
        groupInfo2.setVisibility(View.VISIBLE);
        if (showMeTag) {
            meTagView.setVisibility(View.VISIBLE);
        }
        myInfoView.setVisibility(View.VISIBLE);
    }
}
