/*
 * Runs a timed quiz round in which two groups of users answer a list of exercises, then shows a
 * result panel. After the view is created, a 300 ms timer starts an entry animation. The exercises
 * are then shown one at a time through nextExercise, and a side panel lists each group's members
 * with their avatars. Exercises move forward when an answer or a recorded audio score is
 * submitted. When the list runs out or a finish event for this user arrives, showFinishLayout
 * swaps the exercise area for a summary. Server-side FinishExerciseEvent and NewEnterEvent
 * callbacks update the member lists, the per-user result lists and the completion counts.
 */
package com.valletix.wangxiao_plugin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valletix.wangxiao_base.HeadGridView;
import com.valletix.wangxiao_base.LabelView;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.WangXiaoActivity;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.UserResultInfo;
import com.jalrorix.wangxiao.event.FinishExerciseEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.JumpingSizeSpan;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for one interrupt round: tracks the current exercise, local answer outcomes and timing,
 * plus the two groups' member and finished lists that feed both the side panel and the finish
 * summary.
 */
public class InteruptFragmentNew extends BaseExerciseFragmentNew {

    /**
     * Played once when the finish summary appears.
     */
    private static final String AUDIO_RESULT1 = "03热身PK-答题完毕.mp3";
    /**
     * Played after finishing for a result code other than 0 (wrong or partly right).
     */
    private static final String AUDIO_RESULT2 = "02中断答题错误.mp3";
    /**
     * Played after finishing for result code 0 (all correct).
     */
    private static final String AUDIO_RESULT3 = "02中断答题正确.mp3";
    private LabelView interuptTitleView;
    private ViewGroup rootView;
    protected HeadGridView interuptGroup1;
    protected HeadGridView interuptGroup2;
    protected ImageView interuptVs;
    protected View timerBg;
    protected View rightPanel;
    private TextView interuptTimerView;
    private View interuptTimerIcon;
    /**
     * 用户第一次开始答一道题的时间，里面包括语音听题时间、分析题目
     * 时间，思考时间和答题时间
     */
    private long currentStartTime;
    protected ImageView interuptGroup1Head;
    protected LabelView interuptGroup1Title;
    protected LabelView interuptGroup1Number;
    protected ImageView interuptGroup2Head;
    protected LabelView interuptGroup2Title;
    protected LabelView interuptGroup2Number;
    /**
     * Zero-based position in exerciseList; shown to the user as currentIndex + 1.
     */
    private int currentIndex;
    private List<Exercise> exerciseList;
    private EvalResult evalResult;
    TextView tvConsumeTime;
    private TextView tvLeftCompleteNum;
    private TextView tvRightCompleteNum;
    /**
     * Sum in milliseconds of the per-exercise times passed to submitExercise; only the big-class
     * summary shows it.
     */
    private long consumeTime;
    /**
     * Set once any submitted answer is right; together with hasFalse it decides the local result
     * code in getResultByScore.
     */
    private boolean hasTrue;
    private boolean hasFalse;
    /**
     * Latched by showExercise so the first exercise is loaded only once, even though both a
     * transition end and a timer can call it.
     */
    private boolean exerciseShow;
    private ScrollView exerciseScrollView;
    /**
     * Time reported by the server for this user's own finish event; 0 means none has arrived yet,
     * and the summary then leaves the time label empty.
     */
    private long serverConsumeTime;
    /**
     * 所有答题结束弹窗显示状态。
     */
    private boolean isFinished;
    private View interruptContentLayout;
    /**
     * Members of the viewer's own group (topGroup) who are on the panel, in the order of their
     * avatar slots in interuptGroup1.
     */
    private List<Room.User> topUsers = new ArrayList<>();
    private List<Room.User> bottomUsers = new ArrayList<>();
    /**
     * Members of topGroup with a finish event recorded in this round; its size is the numerator of
     * the "completed" counts.
     */
    private List<Room.User> topFinishUsers = new ArrayList<>();
    private List<Room.User> bottomFinishUsers = new ArrayList<>();
    /**
     * Resolved lazily by getTopGroup: topGroup is the viewer's group, and bottomGroup is the other
     * of the room's first two groups.
     */
    private Room.Group topGroup;
    private Room.Group bottomGroup;
    private LinearLayoutManager myGroupLayoutManager;
    private LinearLayoutManager elseGroupLayoutManager;
    private UserResultAdapter myGroupResultAdapter;
    private UserResultAdapter elseGroupResultAdapter;
    /**
     * Per-user result rows fed to the two result lists of the finish summary; rows are added by
     * updateUserResultInfo even before the adapters exist.
     */
    private List<UserResultInfo> myGroupResultInfos = new ArrayList<>();
    private List<UserResultInfo> elseGroupResultInfos = new ArrayList<>();
    /**
     * Result code from the server for this user (0 right, 1 wrong, 2 partial); -1 means none yet,
     * so the local code is used instead.
     */
    private int serverResult = -1;

    /**
     * Called when the index runs past the list. It returns early once the summary is up, so a
     * repeated call shows it only once.
     */
    protected void noNextExercise() {
        if (activity == null || isFinished) {
            return;
        }
        // An instructor with no students has no one to wait for, so the code jumps two stages past
        // the current one instead of showing the summary.
        if (activity.isSchoolInstructor && activity.noStudent()) {
            getWxActivity().enterStage(activity.getCurrentStage().index + 2);
            return;
        }
        // The group fields must be resolved before showFinishLayout reads topGroup and
        // bottomGroup.
        getTopGroup();
        showFinishLayout();
    }

    protected void noPrevExercise() {

    }

    /**
     * Resets the scroll to the top. If the content overflows, it either settles at the bottom
     * (when scrollBottom is set) or briefly scrolls down at 100 ms and back up at 500 ms, so the
     * hidden part is glimpsed once.
     */
    protected void finishInflate() {
        exerciseScrollView.scrollTo(0, 0);
        if (activity != null && canScroll()) {
            if (scrollBottom) {
                scrollBottom(500);
            } else {
                scrollBottom(100);
                scrollTop(500);
            }
        }
    }

    /**
     * Posts on the shared handler, so the scroll runs after layout has given the scroll view its
     * final child height.
     */
    private void scrollTop(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exerciseScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, delay);
    }

    private void scrollBottom(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exerciseScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, delay);
    }

    /**
     * True only when the content is more than 50 dp taller than the viewport. For example, a 600
     * px viewport, 700 px content and a 50 dp value of 150 px give 600 < 550, which is false. An
     * empty scroll view also gives false.
     */
    private boolean canScroll() {
        View childAt = exerciseScrollView.getChildAt(0);
        if (childAt != null) {
            int childHeight = childAt.getHeight();
            return exerciseScrollView.getHeight() < childHeight - Utils.dp2px(activity, 50);
        }

        return false;
    }

    /**
     * Every call first resets the per-exercise state (audio, eval result, start time). Because the
     * upper bound is checked first, a null list or index >= size routes to noNextExercise, and a
     * negative index routes to noPrevExercise.
     */
    protected void nextExercise(int index) {
        resetExercise();
        if (exerciseList == null || index > exerciseList.size() - 1) {
            noNextExercise();
            return;
        }
        if (index < 0) {
            noPrevExercise();
            return;
        }
        // The index is stored before updateExerciseIndex and getCurrentExercise read it.
        currentIndex = index;
        updateExerciseIndex();
        parseCurrentExercise(getCurrentExercise());
    }

    @Keep
    public void setExerciseList(List<Exercise> list) {
        exerciseList = list;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Rebuilds both member lists from the room data. Users whose group matches neither resolved
     * group are dropped. The finished lists are cleared, so the counts restart at 0/N. Sorting
     * uses Room.User's natural order, and slot i in each HeadGridView shows the i-th sorted user.
     */
    protected void showRightPanel() {
        List<Room.User> users = activity.getRoomData().users;
        LoggerUtil.d("showRightPanel: " + users);
        getTopGroup();
        topUsers.clear();
        bottomUsers.clear();
        topFinishUsers.clear();
        bottomFinishUsers.clear();
        for (Room.User user : users) {
            if (user.group == topGroup.id) {
                topUsers.add(user);
            } else if (user.group == bottomGroup.id) {
                bottomUsers.add(user);
            }
        }
        Collections.sort(topUsers);
        Collections.sort(bottomUsers);
        LoggerUtil.d("showRightPanel: topUsers = " + topUsers + ", bottomUsers = " + bottomUsers);
        for (int i = 0; i < topUsers.size(); i++) {
            Room.User user = topUsers.get(i);
            // A final copy of i is captured, because the avatar callback may arrive after the loop
            // has moved on.
            final int index = i;
            GlideUtil.loadDrawable(activity, user.head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, new GlideUtil.Callback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    interuptGroup1.showImageAtIndex(index, resource);
                }
            });
            // Marks the slot as occupied with the plain stroke; handleEvent later replaces it with
            // a right, wrong or partial flag.
            interuptGroup1.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
        }
        for (int i = 0; i < bottomUsers.size(); i++) {
            Room.User user = bottomUsers.get(i);
            final int index = i;
            GlideUtil.loadDrawable(activity, user.head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, new GlideUtil.Callback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    interuptGroup2.showImageAtIndex(index, resource);
                }
            });
            interuptGroup2.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
        }
        GlideUtil.loadImage(activity, topGroup.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, interuptGroup1Head);
        interuptGroup1Title.setText(topGroup.name);
        interuptGroup1Number.setText(WxUtils.format("已完成：%d/%d人", topFinishUsers.size(), topUsers.size()));
        GlideUtil.loadImage(activity, bottomGroup.img, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, interuptGroup2Head);
        interuptGroup2Title.setText(bottomGroup.name);
        interuptGroup2Number.setText(WxUtils.format("已完成：%d/%d人", bottomFinishUsers.size(), bottomUsers.size()));
    }

    @Keep
    @Override
    public void onStageTimeTick(Schedule.Stage stage, int leftTime) {
        super.onStageTimeTick(stage, leftTime);
        if (activity == null) {
            return;
        }
        if (activity.isCurrentStage("中断答题中")) {
            if (interuptTimerView != null) {
                // For 5 seconds or fewer, the timer is built as the fixed prefix plus one jumping
                // digit. For example, leftTime 3 renders as 00:03 with the 3 animated at 1.8x for
                // 500 ms.
                if (leftTime <= 5) {
                    Spanny spanny = new Spanny("00:0")
                            .append(String.valueOf(leftTime), new JumpingSizeSpan(interuptTimerView, 1.8f, 500));
                    setTimerText(spanny);
                    // With one second left, a pending audio score is submitted automatically. The
                    // submit button is disabled first, so a user tap in the same moment cannot
                    // submit twice.
                    if (leftTime <= 1) {
                        if (getAudioScoreSubmitView() != null && getAudioScoreSubmitView().isEnabled()) {
                            if (evalResult != null) {
                                getAudioScoreSubmitView().setEnabled(false);
                                submitAudioScore();
                            }
                        }
                    }
                } else {
                    setTimerText(WxUtils.makeTimeString(leftTime));
                }
            }
            if (activity.getScreenMode() == 0) {
                activity.changeFullscreen();
            }
            activity.showStatusBar(false);
        }
    }

    protected void setTimerText(CharSequence string) {
        interuptTimerView.setText(string);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetExercise();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_interupt_new, container, false);
    }

    /**
     * Binds the views, hides the right panel group and back/screenshot controls as the device type
     * requires, sizes the avatar grids, and after 300 ms starts the entry animation.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.interupt_root_layout);
        rootView.setClickable(true);
        interuptTimerView = view.findViewById(R.id.interupt_timer);
        interuptTimerIcon = view.findViewById(R.id.interupt_left_space);
        interuptTitleView = view.findViewById(R.id.interupt_title);
        interuptVs = view.findViewById(R.id.interupt_vs);
        exerciseScrollView = view.findViewById(R.id.exercise_frame_bg);
        final ViewGroup exerciseLayout = view.findViewById(R.id.exercise_frame);
        final Group rightPanelGroup = view.findViewById(R.id.gp_right_panel);
        rightPanelGroup.setVisibility(View.GONE);
        setExerciseLayout(exerciseLayout);
        final View interupt_back = view.findViewById(R.id.interupt_back);
        View screenShot = view.findViewById(R.id.screenShot);
        if (activity.isOtt) {
            interupt_back.setVisibility(View.GONE);
            screenShot.setVisibility(View.GONE);
        } else {
            interupt_back.setVisibility(View.VISIBLE);
            interupt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressed();
                }
            });
            // The screenshot button appears only when the activity enables interrupt screenshots;
            // otherwise it keeps its layout visibility.
            if (activity.interruptCut) {
                screenShot.setVisibility(View.VISIBLE);
                screenShot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            activity.onScreenCut();
                        }
                    }
                });
            }
        }

        interuptGroup1 = view.findViewById(R.id.wx_interrupt_group1);
        interuptGroup2 = view.findViewById(R.id.wx_interrupt_group2);
        // Each grid gets half the room size, clamped and rounded up. For example, 7 users clamp to
        // 10 and give 5 slots; 15 give (15+1)/2 = 8; 25 clamp to 18 and give 9. A count of 0
        // leaves the grid's own size.
        int userCount = activity.getRoomUserCount();
        if (userCount != 0) {
            if (userCount < 10) {
                userCount = 10;
            } else if (userCount > 18) {
                userCount = 18;
            }
            userCount = (userCount + 1) / 2;
            interuptGroup1.setSize(userCount);
            interuptGroup2.setSize(userCount);
        }

        rightPanel = view.findViewById(R.id.user_frame_bg);
        timerBg = view.findViewById(R.id.interupt_timer_bg);
        interuptGroup1Head = view.findViewById(R.id.group1_header);
        interuptGroup1Title = view.findViewById(R.id.group1_title);
        interuptGroup1Number = view.findViewById(R.id.group1_number);
        interuptGroup2Head = view.findViewById(R.id.group2_header);
        interuptGroup2Title = view.findViewById(R.id.group2_title);
        interuptGroup2Number = view.findViewById(R.id.group2_number);
        interruptContentLayout = view.findViewById(R.id.interruptContentLayout);

        if (activity.isOtt) {
            ViewGroup.LayoutParams params = timerBg.getLayoutParams();
            params.width = Utils.dp2px(activity, 210);
            timerBg.setLayoutParams(params);
            interuptTimerView.setTextSize(18);
            interruptContentLayout.setBackgroundColor(0xff66bb6a);
        } else {
            // On tablets, the timer background and icon switch to fixed aspect ratios, and the
            // icon height becomes 4% of the parent.
            if (Utils.isTablet(activity)) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) timerBg.getLayoutParams();
                params.dimensionRatio = "385:53";
                timerBg.setLayoutParams(params);
                params = (ConstraintLayout.LayoutParams) interuptTimerIcon.getLayoutParams();
                params.dimensionRatio = "31:34";
                params.matchConstraintPercentHeight = 0.04f;
                interuptTimerIcon.setLayoutParams(params);
            }
            interruptContentLayout.setBackgroundResource(R.drawable.wx_interupt_bg);
        }


        // The 300 ms delay lets the fresh layout settle before the entry transition begins; the
        // null check covers the fragment being detached in the meantime.
        new RxTimerUtil().timer(300, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long number) {

            }

            @Override
            public void onFinish() {
                if (activity == null) {
                    return;
                }
                showExerciseAnim();
            }
        });
    }

    /**
     * On newer devices, beginDelayedTransition is called before the views are made visible, so
     * those visibility changes are what the slides and fades animate. Old devices skip the
     * animation and show the exercise right away.
     */
    private void showExerciseAnim() {
        if (!activity.isOldDevice()) {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(exerciseScrollView));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(rightPanel));
            transitionSet.addTransition(new Slide(Gravity.TOP).addTarget(timerBg));
            transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(interuptVs));
            transitionSet.addTransition(new Fade().addTarget(interuptTimerView).setStartDelay(150));
            transitionSet.addTransition(new Fade().addTarget(interuptTimerIcon).setStartDelay(150));
            transitionSet.addTransition(new Fade().addTarget(interuptTitleView).setStartDelay(150));
            transitionSet.addTransition(new Fade().addTarget(interuptGroup1).setStartDelay(150));
            transitionSet.addTransition(new Fade().addTarget(interuptGroup2).setStartDelay(150));
            // The end listener and the 1000 ms timer below both call showExercise; the
            // exerciseShow latch keeps only the first call.
            transitionSet.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    showExercise();
                }
            });
            TransitionManager.beginDelayedTransition(rootView, transitionSet);
        }
        exerciseScrollView.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        timerBg.setVisibility(View.VISIBLE);
        interuptVs.setVisibility(View.VISIBLE);
        interuptTimerView.setVisibility(View.VISIBLE);
        interuptTimerIcon.setVisibility(View.VISIBLE);
        interuptTitleView.setVisibility(View.VISIBLE);
        interuptGroup1.setVisibility(View.VISIBLE);
        interuptGroup2.setVisibility(View.VISIBLE);
        if (activity.isOldDevice()) {
            showExercise();
        } else {
            new RxTimerUtil().timer(1000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {

                }

                @Override
                public void onFinish() {
                    showExercise();
                }
            });
        }
    }

    /**
     * Loads the current exercise, then fills the member panel, except in big classes. The latch is
     * set before the activity check, so a call made while detached is not retried later.
     */
    protected void showExercise() {
        if (exerciseShow) {
            return;
        }
        exerciseShow = true;
        if (activity == null) {
            return;
        }
        nextExercise(currentIndex);
        if (activity.isBigClass) {
            return;
        }
        // On old devices the panel fill is delayed by 2000 ms, so it does not compete with loading
        // the exercise.
        if (activity.isOldDevice()) {
            new RxTimerUtil().timer(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {

                }

                @Override
                public void onFinish() {
                    if (activity == null) {
                        return;
                    }
                    showRightPanel();
                }
            });
        } else {
            showRightPanel();
        }
    }

    /**
     * Shows a 1-based position. For example, currentIndex 0 in a list of 5 reads as question 1 of
     * 5.
     */
    protected void updateExerciseIndex() {
        if (interuptTitleView != null) {
            interuptTitleView.setText(WxUtils.format("第%d题 共%d题", currentIndex + 1, exerciseList.size()));
        }
    }

    /**
     * 显示答题结束弹窗
     */
    private void showFinishLayout() {
        // Builds the summary once (isFinished latches). Big-class students get a simple layout
        // with the local result and local time. Everyone else gets the two-group layout, where the
        // server result, when present, overrides the local one.
        if (activity == null || isFinished) {
            return;
        }
        isFinished = true;
        ViewGroup resultView;
        if (activity.isBigClass && !activity.isSchoolInstructor) {
            resultView = addResultView(R.layout.interupt_finish_exercises_big_class);
            ImageView ivResult = resultView.findViewById(R.id.wx_interrupt_iv_result);
            TextView tvResult = resultView.findViewById(R.id.wx_interrupt_tv_result);
            TextView tvTime = resultView.findViewById(R.id.wx_interrupt_tv_time);
            int score = getResultByScore();
            // Result codes map to icon and text in the same way in both layouts: 0 right, 1 wrong,
            // anything else partial.
            ivResult.setImageResource(score == 0 ? R.drawable.wx_interrupt_icon_true : (score == 1 ? R.drawable.wx_interrupt_icon_false : R.drawable.wx_interrupt_icon_tf));
            tvResult.setText(score == 0 ? "回答正确" : (score == 1 ? "回答错误" : "部分正确"));
            // Milliseconds are shown as seconds with one decimal. For example, a consumeTime of
            // 12340 becomes 12.34 and is shown as 12.3s.
            tvTime.setText(Utils.format("耗时: %s", new DecimalFormat("0.0").format(consumeTime / 1000f) + "s"));
        } else {
            resultView = addResultView(R.layout.layout_wx_interupt_finish_exercises_new);
            tvLeftCompleteNum = resultView.findViewById(R.id.tv_left_complete_num);
            tvRightCompleteNum = resultView.findViewById(R.id.tv_right_complete_num);
            ImageView ivGroupLeft = resultView.findViewById(R.id.iv_group_left);
            ImageView ivGroupRight = resultView.findViewById(R.id.iv_group_right);
            ImageView ivResult = resultView.findViewById(R.id.iv_result);
            TextView tvResult = resultView.findViewById(R.id.tv_result);
            tvConsumeTime = resultView.findViewById(R.id.tv_time);
            TextView tvGroupNameLeft = resultView.findViewById(R.id.tv_group_name_left);
            TextView tvGroupNameRight = resultView.findViewById(R.id.tv_group_name_right);
            int score = getResultByScore();
            if (serverResult != -1) {
                score = serverResult;
            }
            ivResult.setImageResource(score == 0 ? R.drawable.wx_interrupt_icon_true : (score == 1 ? R.drawable.wx_interrupt_icon_false : R.drawable.wx_interrupt_icon_tf));
            tvResult.setText(score == 0 ? "回答正确" : (score == 1 ? "回答错误" : "部分正确"));
            // When the server time has not arrived yet, the label stays empty;
            // updateUserResultInfo fills it once serverConsumeTime is set.
            if (serverConsumeTime != 0) {
                String consumeTime = new DecimalFormat("0.0").format(serverConsumeTime / 1000f) + "s";
                tvConsumeTime.setText(Utils.format("耗时: %s", consumeTime));
            }
            tvLeftCompleteNum.setText("已完成: " + topFinishUsers.size() + "/" + topUsers.size());
            tvRightCompleteNum.setText("已完成: " + bottomFinishUsers.size() + "/" + bottomUsers.size());
            tvGroupNameLeft.setText(topGroup.name);
            tvGroupNameRight.setText(bottomGroup.name);
            GlideUtil.loadImage(resultView.getContext(), topGroup.img, ivGroupLeft);
            GlideUtil.loadImage(resultView.getContext(), bottomGroup.img, ivGroupRight);
            TextView toast = resultView.findViewById(R.id.text2);
            if (activity.isSchoolInstructor) {
                toast.setVisibility(View.GONE);
            } else {
                toast.setText("您已答题完毕，请等待其他同学作答完毕后计算团队总分！");
            }
        }
        // The summary takes the scroll view's inner height, so it fills exactly the area that held
        // the exercise.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, exerciseScrollView.getHeight() - exerciseScrollView.getPaddingTop() - exerciseScrollView.getPaddingBottom());
        resultView.setLayoutParams(params);
        // Both summary layouts must contain these two lists, because they are used without a null
        // check.
        RecyclerView groupMy = resultView.findViewById(R.id.list_group_my);
        groupMy.setHasFixedSize(true);
        RecyclerView groupElse = resultView.findViewById(R.id.list_group_else);
        groupElse.setHasFixedSize(true);

        activity.playSound(AUDIO_RESULT1);

        // The transition is begun before the views are removed and added below, so the swap is
        // what slides in from the top.
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new Slide(Gravity.TOP).addTarget(resultView));
        transitionSet.setDuration(300);
        TransitionManager.beginDelayedTransition(getExerciseLayout(), transitionSet);

        myGroupLayoutManager = new LinearLayoutManager(activity);
        elseGroupLayoutManager = new LinearLayoutManager(activity);
        groupMy.setLayoutManager(myGroupLayoutManager);
        groupElse.setLayoutManager(elseGroupLayoutManager);
        myGroupResultAdapter = new UserResultAdapter(activity);
        elseGroupResultAdapter = new UserResultAdapter(activity);
        // The lists gathered before the summary existed are shown at once; later results reach the
        // adapters through updateUserResultInfo.
        myGroupResultAdapter.setUserResultInfos(myGroupResultInfos);
        elseGroupResultAdapter.setUserResultInfos(elseGroupResultInfos);
        groupMy.setAdapter(myGroupResultAdapter);
        groupElse.setAdapter(elseGroupResultAdapter);

        // Background music starts only when at least two members are still unfinished. For
        // example, 6+5 members with 3+2 finished leave 6.
        if ((topUsers.size() + bottomUsers.size() - topFinishUsers.size() - bottomFinishUsers.size()) >= 2 && activity instanceof WangXiaoActivity) {
            ((WangXiaoActivity) activity).playStageBgMusic("学员翻牌中");
        }
        getExerciseLayout().removeAllViews();
        getExerciseLayout().addView(resultView);
    }

    /**
     * Local result code: 2 when there were both right and wrong answers, 0 when all answers were
     * right, and 1 otherwise. "Otherwise" includes the case where no answer was submitted at all.
     */
    private int getResultByScore() {
        return hasFalse && hasTrue ? 2 : hasTrue ? 0 : 1;
    }

    @Override
    protected void resetExercise() {
        super.resetExercise();
        if (activity != null) {
            activity.getExoUtil().stop();
        }
        evalResult = null;
        currentStartTime = System.currentTimeMillis();
    }

    @Override
    protected void submitExercise(boolean right, String answer) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Exercise exercise = getCurrentExercise();
        int score = right ? exercise.score : 0;
        long time = System.currentTimeMillis() - currentStartTime;
        activity.submitExercise(exercise, right, answer, score, time);
        if (right) {
            hasTrue = true;
        } else {
            hasFalse = true;
        }
        consumeTime += time;
    }

    @Override
    protected void exerciseCompleted() {
        nextExercise(currentIndex + 1);
    }

    @Override
    protected void startAudioScore(Exercise exercise) {
        super.startAudioScore(exercise);
    }

    @Override
    protected void stopAudioScore() {
        super.stopAudioScore();
    }

    /**
     * Submits the best of the recorded attempts. Only a score strictly greater than the current
     * best wins, so ties keep the first key iterated, and all-zero scores pick index 0. For
     * example, {0:45, 1:72, 2:68} gives index 1 and score 72, which counts as right because 72 >=
     * 60.
     */
    @Override
    protected void submitAudioScore() {
        if (evalResult == null) {
            return;
        }
        int highestAudioScoreIndex = 0;
        int highestAudioScore = 0;
        Iterator<Integer> iterator = scoreMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            if (scoreMap.get(key) > highestAudioScore) {
                highestAudioScoreIndex = key;
                highestAudioScore = scoreMap.get(key);
            }
        }
        LoggerUtil.d("highestAudioScore: " + highestAudioScore);
        // Keeps a stored map from exercise id to the best attempt index. The map is read, updated
        // and written back, so entries for other exercises are kept.
        HashMap<String, String> ids = PreferenceUtil.getAudioIndex(activity);
        if (ids == null) {
            ids = new HashMap<>();
        }
        ids.put(String.valueOf(getCurrentExercise().id), String.valueOf(highestAudioScoreIndex));
        PreferenceUtil.setAudioIndex(activity, ids);
        activity.uploadToOssAndServer(evalResult, getCurrentExercise().id);
        // The answer sent is the best score as text; submitting before exerciseCompleted ensures
        // the current exercise is the one recorded before the index moves on.
        submitExercise(highestAudioScore >= 60, String.valueOf(highestAudioScore));
        exerciseCompleted();
    }

    private void backPressed() {
        activity.onBackPressed();
    }

    /**
     * Returns null for a null or empty list, so the engine callbacks below quietly ignore events
     * when there is nothing to show.
     */
    private String getCurrentExerciseType() {
        if (exerciseList == null || exerciseList.isEmpty()) {
            return null;
        } else {
            return exerciseList.get(currentIndex).type;
        }
    }

    /**
     * Assumes a non-empty list and an in-range index; callers reach it only after nextExercise has
     * checked the bounds.
     */
    protected Exercise getCurrentExercise() {
        return exerciseList.get(currentIndex);
    }

    @Keep
    @Override
    public void handleEngineInit(boolean succ) {
        if (!"朗读题".equals(getCurrentExerciseType())) {
            return;
        }
        if (getAudioScoreTipsView() == null || getAudioScoreBtn() == null) {
            return;
        }
        if (succ) {
            getAudioScoreTipsView().setText("点击话筒，开始录音");
            getAudioScoreBtn().setEnabled(true);
        } else {
            getAudioScoreTipsView().setText("引擎初始化失败");
        }
    }

    @Override
    @Keep
    public void handleEngineResult(EvalResult result) {
        if (!"朗读题".equals(getCurrentExerciseType())) {
            return;
        }
        if (getAudioScoreTipsView() == null || getAudioScoreBtn() == null) {
            return;
        }
        getAudioScoreBtn().setEnabled(true);
        getAudioScoreTipsView().setText("点击话筒，开始录音");
        if (!result.result_type.equals("exception")) {
            evalResult = result;
            getAudioScorePlayView().setVisibility(View.VISIBLE);
            getAudioScoreResultView().setVisibility(View.VISIBLE);
            getAudioScoreSubmitView().setEnabled(true);
            scoreMap.put(evaluationIndex, (int) result.score);
            getAudioScoreResultTxtView().setText(String.valueOf((int) result.score));
            String info;
            // Three tip bands: exactly 0, below 60, and 60 or more. The same 60 threshold picks
            // the green or red badge and decides right or wrong on submit.
            if (result.score == 0) {
                info = "请大声朗读，如多次0分请尝试退出教室或重启APP后再进入";
            } else if (result.score < 60f) {
                info = "分数偏低，请在安静的环境下朗读，或听原声后准确发音哦！";
            } else {
                info = "朗读分数越高得分越高！请在倒计时之内提交哦！";
            }
            getAudioScoreInfoView().setText(info);
            getAudioScoreResultView().setBackgroundResource(result.score >= 60 ? R.drawable.wx_audio_score_circle_green_bg : R.drawable.wx_audio_score_circle_red_bg);
            // Scrolls down after the result views appear, so the new score is in view.
            scrollBottom(100);
        }
    }

    @Override
    @Keep
    public void handleEngineVolume(int volume) {
        if (!"朗读题".equals(getCurrentExerciseType())) {
            return;
        }
        if (getAudioScoreVoiceLine() == null) {
            return;
        }
    }

    /**
     * Appends a row to the list of whichever resolved group matches, and scrolls that list to its
     * newest row. A group matching neither side is not listed, though the counts still refresh.
     */
    private void updateUserResultInfo(UserResultInfo result, long group) {
        if (group == topGroup.id) {
            myGroupResultInfos.add(result);
            if (myGroupResultAdapter != null) {
                myGroupResultAdapter.setUserResultInfos(myGroupResultInfos);
                myGroupLayoutManager.scrollToPositionWithOffset(myGroupResultAdapter.getItemCount() - 1, 0);
            }
        } else if (group == bottomGroup.id) {
            elseGroupResultInfos.add(result);
            if (elseGroupResultAdapter != null) {
                elseGroupResultAdapter.setUserResultInfos(elseGroupResultInfos);
                elseGroupLayoutManager.scrollToPositionWithOffset(elseGroupResultAdapter.getItemCount() - 1, 0);
            }
        }
        // These labels exist only in the two-group summary; before showFinishLayout, and in the
        // big-class layout, the reference is null and the update is skipped.
        if (tvLeftCompleteNum != null) {
            tvLeftCompleteNum.setText(WxUtils.format("已完成：%d/%d人", topFinishUsers.size(), topUsers.size()));
            tvRightCompleteNum.setText(WxUtils.format("已完成：%d/%d人", bottomFinishUsers.size(), bottomUsers.size()));
        }
        // Fills the time only if the summary was built before the server time arrived, so a value
        // already shown is not rewritten.
        if (tvConsumeTime != null && TextUtils.isEmpty(tvConsumeTime.getText()) && serverConsumeTime != 0) {
            String consumeTime = new DecimalFormat("0.0").format(serverConsumeTime / 1000f) + "s";
            tvConsumeTime.setText(Utils.format("耗时: %s", consumeTime));
        }
    }

    /**
     * Resolves the two sides once. The top side is the viewer's group when the viewer is in the
     * second group; otherwise, including when the viewer is not found, the first group is on top.
     * The room must hold at least two groups.
     */
    private void getTopGroup() {
        List<Room.Group> groups = activity.getRoomData().groups;
        if (topGroup == null) {
            Room.User user = activity.getRoomData().getUser(activity.welcome.id);
            if (user != null && user.group == groups.get(1).id) {
                topGroup = groups.get(1);
                bottomGroup = groups.get(0);
            } else {
                topGroup = groups.get(0);
                bottomGroup = groups.get(1);
            }
        }
    }

    @Override
    @Keep
    public void handleEvent(FinishExerciseEvent event) {
        Room.User user = activity.getRoomData().getUser(event.user_id);
        getTopGroup();
        if (!isFinished && (event.user_id == activity.welcome.id || activity.isSchoolInstructor)) {
            // The deferred run reads serverResult and serverConsumeTime, which this method sets
            // further down for the viewer's own report.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFinishLayout();
                }
            }, 300);
        }

        // Maps the reported rate to the result code: 1.0 or more gives 0, 0 or less gives 1, and
        // anything between, such as 0.5, gives 2.
        int score = getResultByRate(event.correct_rate);
        UserResultInfo result = new UserResultInfo();
        result.headImage = user.head_img;
        result.userName = user.name;
        result.consumeTime = event.time_consume;
        result.result = score;
        if (event.user_id == activity.welcome.id) {
            serverResult = score;
            serverConsumeTime = event.time_consume;
        }

        // The right/wrong sound plays only once the summary is up and the viewer is not an
        // instructor, and it goes through the throttled player since many reports can arrive
        // together.
        if (isFinished && !activity.isSchoolInstructor) {
            String audioName = score == 0 ? AUDIO_RESULT3 : AUDIO_RESULT2;
            activity.playSoundThrottle(audioName);
        }
        if (!activity.isBigClass) {
            Drawable defaultDrawable = getContext().getResources().getDrawable(R.drawable.wx_default_icon);
            int flag = score == 0 ? R.drawable.wx_interupt_right : (score == 1 ? R.drawable.wx_interupt_wrong : R.drawable.wx_interupt_half_wrong);
            if (user.group == bottomGroup.id) {
                // A member not yet on the panel is added and given the next slot; only living
                // members count. The slot index is looked up when the avatar arrives, so it stays
                // correct for that user.
                if (!bottomUsers.contains(user) && user.living) {
                    bottomUsers.add(user);
                    GlideUtil.loadDrawable(activity, user.head_img, defaultDrawable, defaultDrawable, false, 1, new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            interuptGroup2.showImageAtIndex(bottomUsers.indexOf(user), resource);
                        }
                    });
                }
                // Each member counts as finished at most once; a repeated report neither changes
                // the flag nor raises the count.
                if (!bottomFinishUsers.contains(user) && user.living) {
                    bottomFinishUsers.add(user);
                    interuptGroup2.showCornerViewAtIndex(bottomUsers.indexOf(user), flag);
                }
                interuptGroup2Number.setText(WxUtils.format("已完成：%d/%d人", bottomFinishUsers.size(), bottomUsers.size()));
            } else if (user.group == topGroup.id) {
                if (!topUsers.contains(user) && user.living) {
                    topUsers.add(user);
                    GlideUtil.loadDrawable(activity, user.head_img, defaultDrawable, defaultDrawable, false, 1, new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            interuptGroup1.showImageAtIndex(topUsers.indexOf(user), resource);
                        }
                    });
                }
                if (!topFinishUsers.contains(user) && user.living) {
                    topFinishUsers.add(user);
                    interuptGroup1.showCornerViewAtIndex(topUsers.indexOf(user), flag);
                }
                interuptGroup1Number.setText(WxUtils.format("已完成：%d/%d人", topFinishUsers.size(), topUsers.size()));
            }
        }
        updateUserResultInfo(result, user.group);
    }

    @Override
    @Keep
    public void onUserJoin(final NewEnterEvent event) {
        LoggerUtil.i("onUserJoin: " + event.user);
        if (activity.isBigClass) {
            return;
        }
        Drawable defaultDrawable = getContext().getResources().getDrawable(R.drawable.wx_default_icon);
        getTopGroup();
        if (event.user.living) {
            if (event.user.group == topGroup.id) {
                if (!topUsers.contains(event.user)) {
                    topUsers.add(event.user);
                    GlideUtil.loadDrawable(activity, event.user.head_img, defaultDrawable, defaultDrawable, false, 1, new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            interuptGroup1.showImageAtIndex(topUsers.indexOf(event.user), resource);
                        }
                    });
                    // The count label may be null if the view is not yet bound, so it is checked
                    // before use.
                    if (interuptGroup1Number != null) {
                        interuptGroup1Number.setText(WxUtils.format("已完成：%d/%d人", topFinishUsers.size(), topUsers.size()));
                    }
                }
            } else if (event.user.group == bottomGroup.id) {
                if (!bottomUsers.contains(event.user)) {
                    bottomUsers.add(event.user);
                    GlideUtil.loadDrawable(activity, event.user.head_img, defaultDrawable, defaultDrawable, false, 1, new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            interuptGroup2.showImageAtIndex(bottomUsers.indexOf(event.user), resource);
                        }
                    });
                    if (interuptGroup2Number != null) {
                        interuptGroup2Number.setText(WxUtils.format("已完成：%d/%d人", bottomFinishUsers.size(), bottomUsers.size()));
                    }
                }
            }
        }
    }

    @Override
    @Keep
    public void playStateChange(boolean ready, int ms) {
        super.playStateChange(ready, ms);
    }

    @Override
    @Keep
    public Bitmap getScreenShot() {
        interruptContentLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(interruptContentLayout.getDrawingCache());
        interruptContentLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Rates are compared with inclusive bounds, so values above 1 count as right and negative
     * values count as wrong.
     */
    private int getResultByRate(float rate) {
        return rate >= 1f ? 0 : rate <= 0f ? 1 : 2;
    }
}
