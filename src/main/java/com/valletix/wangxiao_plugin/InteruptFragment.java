/*
 * Runs a timed quiz screen during an interruption stage. It animates its panels in, steps through
 * a list of exercises one at a time, and then replaces the exercise area with a results layout.
 * Two head grids show the room's two groups, and getTopGroup puts the local user's group on top.
 * Finish events fill in corner badges, completion counts and per-group result lists. Stage timer
 * ticks drive the countdown text and, near zero, submit a pending read-aloud score. The answer
 * flags and total time build up across exercises so the big-class finish view can summarise them.
 */
package com.valletix.wangxiao_plugin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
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
import java.util.List;

public class InteruptFragment extends BaseExerciseFragment {

    private ViewGroup rootView;
    private TextView interuptTimerView;
    private LabelView interuptTitleView;
    private View interuptTimerIcon;
    private ScrollView exerciseScrollView;
    /**
     * Set through setExerciseList; currentIndex points into it, and getCurrentExercise reads it
     * without a null or range check.
     */
    private List<Exercise> exerciseList;
    private int currentIndex;
    /**
     * Restarted by every resetExercise, so submitExercise measures time from when the current
     * exercise was loaded.
     */
    private long currentStartTime;
    /**
     * Latch that lets showExercise run only once, even though both the transition end and a timer
     * call it.
     */
    private boolean exerciseShow;
    /**
     * Latest non-exception read-aloud result. resetExercise clears it, and submitAudioScore does
     * nothing while it is null.
     */
    private EvalResult evalResult;

    /**
     * Members of each group in display order. A user's position in these lists is their slot in
     * interuptGroup1 or interuptGroup2, which is why badges look up indexOf.
     */
    private List<Room.User> topUsers = new ArrayList<>();
    private List<Room.User> bottomUsers = new ArrayList<>();
    /**
     * The users from topUsers or bottomUsers who have reported a finish. Their sizes are the
     * "finished" numerator in the group counters.
     */
    private List<Room.User> topFinishUsers = new ArrayList<>();
    private List<Room.User> bottomFinishUsers = new ArrayList<>();

    protected View rightPanel;
    protected View timerBg;
    protected ImageView interuptVs;

    protected LabelView interuptGroup1Title;
    protected ImageView interuptGroup1Head;
    protected LabelView interuptGroup1Number;

    protected LabelView interuptGroup2Title;
    protected ImageView interuptGroup2Head;
    protected LabelView interuptGroup2Number;

    private UserResultAdapter myGroupResultAdapter;
    private UserResultAdapter elseGroupResultAdapter;
    /**
     * Filled as FinishExerciseEvents arrive, even before the adapters exist. showFinishLayout
     * hands these same lists to the adapters.
     */
    private List<UserResultInfo> myGroupResultInfos = new ArrayList<>();
    private List<UserResultInfo> elseGroupResultInfos = new ArrayList<>();
    private LinearLayoutManager myGroupLayoutManager;
    private LinearLayoutManager elseGroupLayoutManager;

    protected HeadGridView interuptGroup1;
    protected HeadGridView interuptGroup2;

    /**
     * Resolved once by getTopGroup. They stay null until it runs, and every method that compares
     * group ids calls it first.
     */
    private Room.Group topGroup;
    private Room.Group bottomGroup;

    /**
     * Set by submitExercise and never cleared, so they describe all answers given in this
     * fragment. getResultByScore reads them.
     */
    private boolean hasTrue, hasFalse;
    /**
     * Running total in milliseconds of the time spent on every submitted exercise.
     */
    private long consumeTime;
    /**
     * Set by showFinishLayout so the finish layout is built at most once and later finish checks
     * are skipped.
     */
    private boolean isFinished;

    private View interruptContentLayout;
    /**
     * Hook that nextExercise calls for a negative index; it does nothing here.
     */
    protected void noPrevExercise() {
    }

    @Keep
    public void setExerciseList(List<Exercise> exerciseList) {
        this.exerciseList = exerciseList;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    protected void setTimerText(CharSequence text) {
        interuptTimerView.setText(text);
    }

    /**
     * Each tick of the interruption stage updates the countdown. For 5 seconds or fewer it shows
     * "00:0" followed by the digit with a jumping size span, for example 4 becomes "00:04" with a
     * pulsing 4. Larger values go through WxUtils.makeTimeString.
     */
    @Keep
    @Override
    public void onStageTimeTick(Schedule.Stage stage, int wholeSecond) {
        super.onStageTimeTick(stage, wholeSecond);
        if (activity == null) {
            return;
        }
        if (activity.isCurrentStage("中断答题中")) {
            if (interuptTimerView != null) {
                if (wholeSecond <= 5) {
                    setTimerText(new Spanny("00:0").append(String.valueOf(wholeSecond),
                            new JumpingSizeSpan(interuptTimerView, 1.8f, 500)));
                    // At 1 second or less, a pending audio score is submitted automatically. The
                    // submit button is disabled first, so the following tick sees it disabled and
                    // does not submit again.
                    if (wholeSecond <= 1 && getAudioScoreSubmitView() != null && getAudioScoreSubmitView().isEnabled()) {
                        if (evalResult != null) {
                            getAudioScoreSubmitView().setEnabled(false);
                            submitAudioScore();
                        }
                    }
                } else {
                    setTimerText(WxUtils.makeTimeString(wholeSecond));
                }
            }
            // Every tick during this stage forces fullscreen when screen mode is 0 and hides the
            // status bar.
            if (activity.getScreenMode() == 0) {
                activity.changeFullscreen();
            }
            activity.showStatusBar(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
        // Stops the player and clears the pending audio result when the fragment is destroyed.
        resetExercise();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_interupt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (ViewGroup) view.findViewById(R.id.interupt_root_layout);
        // A clickable root consumes taps on empty areas, so they do not pass through to views
        // behind this fragment.
        rootView.setClickable(true);
        interuptTimerView = (TextView) view.findViewById(R.id.interupt_timer);
        interuptTimerIcon = view.findViewById(R.id.interupt_left_space);
        interuptTitleView = (LabelView) view.findViewById(R.id.interupt_title);
        interuptVs = (ImageView) view.findViewById(R.id.interupt_vs);
        exerciseScrollView = (ScrollView) view.findViewById(R.id.exercise_frame_bg);
        ViewGroup exerciseLayout = (ViewGroup) view.findViewById(R.id.exercise_frame);
        // Big classes hide the whole right-panel group; showExercise also skips showRightPanel for
        // them.
        if (activity.isBigClass) {
            Group rightPanel = (Group) view.findViewById(R.id.gp_right_panel);
            rightPanel.setVisibility(View.GONE);
        }
        setExerciseLayout(exerciseLayout);
        View back = view.findViewById(R.id.interupt_back);
        View screenCutBtn = view.findViewById(R.id.screenShot);
        // OTT mode shows neither back nor screenshot button. Otherwise back is always shown, and
        // the screenshot button only when interruptCut is set.
        if (activity.isOtt) {
            back.setVisibility(View.GONE);
            screenCutBtn.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressed();
                }
            });

            if (activity.interruptCut) {
                screenCutBtn.setVisibility(View.VISIBLE);
                screenCutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            activity.onScreenCut();
                        }
                    }
                });
            }
        }

        interuptGroup1 = (HeadGridView) view.findViewById(R.id.wx_interrupt_group1);
        interuptGroup2 = (HeadGridView) view.findViewById(R.id.wx_interrupt_group2);

        // The room size is clamped to 10..18 and split over two grids, rounding up. For example 7
        // users gives 10 and 5 slots each, 11 gives (11+1)/2 = 6, and 25 gives 18 and 9. A count
        // of 0 leaves the grid sizes unchanged.
        int maxSize = activity.getRoomUserCount();
        if (maxSize != 0) {
            if (maxSize < 10) {
                maxSize = 10;
            }
            if (maxSize > 18) {
                maxSize = 18;
            }
            maxSize = (maxSize + 1) / 2;
            interuptGroup1.setSize(maxSize);
            interuptGroup2.setSize(maxSize);
        }

        rightPanel = view.findViewById(R.id.user_frame_bg);
        timerBg = view.findViewById(R.id.interupt_timer_bg);

        interuptGroup1Head = (ImageView) view.findViewById(R.id.group1_header);
        interuptGroup1Title = (LabelView) view.findViewById(R.id.group1_title);
        interuptGroup1Number = (LabelView) view.findViewById(R.id.group1_number);

        interuptGroup2Head = (ImageView) view.findViewById(R.id.group2_header);
        interuptGroup2Title = (LabelView) view.findViewById(R.id.group2_title);
        interuptGroup2Number = (LabelView) view.findViewById(R.id.group2_number);

        interruptContentLayout = view.findViewById(R.id.interruptContentLayout);
        // OTT layout widens the timer background to 210dp, enlarges the timer text and uses a
        // solid green background instead of the drawable.
        if (activity.isOtt) {
            ViewGroup.LayoutParams timerParams = timerBg.getLayoutParams();
            timerParams.width = Utils.dp2px(activity, 210);
            timerBg.setLayoutParams(timerParams);
            interuptTimerView.setTextSize(18);
            interruptContentLayout.setBackgroundColor(0xFF66BB6A);
        } else {
            interruptContentLayout.setBackgroundResource(R.drawable.wx_interupt_bg);
        }
        // Starts the entrance animation after 300 ms. The null check covers a fragment that lost
        // its activity in the meantime.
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
        // Outside OTT, any current guide is hidden and the answer guide is shown on the top grid 2
        // s later. Failures there are printed and ignored.
        if (!activity.isOtt) {
            GuideHelper.hideGuide();

            delayHandle(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {

                }

                @Override
                public void onFinish() {
                    try {
                        GuideHelper.showSpecialWxGuide(getActivity(), interuptGroup1, GuideInfo.ANSWER_RIGHT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Rebuilds both groups from the room data. The four lists are cleared and users are split by
     * group id; users of any other group are dropped. Each group is sorted by Room.User's natural
     * order, and each sorted position gets an avatar and a stroke corner. The finished lists stay
     * empty, so the counters read 0 out of the group size until finish events arrive.
     */
    protected void showRightPanel() {
        Room roomData = activity.getRoomData();
        List<Room.User> users = roomData.users;
        LoggerUtil.d("showRightPanel: " + users);
        getTopGroup();
        topUsers.clear();
        bottomUsers.clear();
        topFinishUsers.clear();
        bottomFinishUsers.clear();
        for (Room.User user : users) {
            if (user.group == topGroup.id) {
                topUsers.add(user);
            } else if(user.group == bottomGroup.id) {
                bottomUsers.add(user);
            }
        }
        Collections.sort(topUsers);
        Collections.sort(bottomUsers);

        LoggerUtil.d("showRightPanel: topUsers = " + topUsers + ", bottomUsers = " + bottomUsers);

        for (int i = 0; i < topUsers.size(); i++) {
            final Room.User user = topUsers.get(i);
            final int index = i;
            // index is copied into a final local because the avatar arrives later in the callback,
            // after the loop has moved on.
            GlideUtil.loadDrawable(activity, user.head_img,
                    R.drawable.wx_default_icon,
                    R.drawable.wx_default_icon,
                    false, 1,
                    new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            interuptGroup1.showImageAtIndex(index, drawable);
                        }
                    });
            interuptGroup1.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
        }
        for (int i = 0; i < bottomUsers.size(); i++) {
            final Room.User user = bottomUsers.get(i);
            final int index = i;
            GlideUtil.loadDrawable(activity, user.head_img,
                    R.drawable.wx_default_icon,
                    R.drawable.wx_default_icon,
                    false, 1,
                    new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            interuptGroup2.showImageAtIndex(index, drawable);
                        }
                    });
            interuptGroup2.showCornerViewAtIndex(i, R.drawable.wx_fenzu_header_stroke);
        }
        GlideUtil.loadImage(activity, topGroup.img,
                R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1,
                interuptGroup1Head);
        interuptGroup1Title.setText(topGroup.name);
        interuptGroup1Number.setText(WxUtils.format("已完成：%d/%d人", topFinishUsers.size(),
                topUsers.size()));

        GlideUtil.loadImage(activity, bottomGroup.img,
                R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1,
                interuptGroup2Head);
        interuptGroup2Title.setText(bottomGroup.name);
        interuptGroup2Number.setText(WxUtils.format("已完成：%d/%d人", bottomFinishUsers.size(),
                bottomUsers.size()));
    }

    /**
     * On newer devices, slides the exercise area, right panel, timer and VS image in from their
     * edges, and fades the smaller views in 150 ms later. The exercise then appears when the
     * transition ends or after 1 s, whichever comes first; exerciseShow makes the second call a
     * no-op. On old devices the views appear at once with no animation.
     */
    private void showExerciseAnim() {
        if (!activity.isOldDevice()) {
            TransitionSet set = new TransitionSet();
            set.addTransition(new Slide(Gravity.LEFT)
                    .addTarget(exerciseScrollView));
            set.addTransition(new Slide(Gravity.RIGHT)
                    .addTarget(rightPanel));
            set.addTransition(new Slide(Gravity.TOP)
                    .addTarget(timerBg));
            set.addTransition(new Slide(Gravity.RIGHT)
                    .addTarget(interuptVs));

            set.addTransition(new Fade()
                    .addTarget(interuptTimerView)
                    .setStartDelay(150));
            set.addTransition(new Fade()
                    .addTarget(interuptTimerIcon)
                    .setStartDelay(150));
            set.addTransition(new Fade()
                    .addTarget(interuptTitleView)
                    .setStartDelay(150));
            set.addTransition(new Fade()
                    .addTarget(interuptGroup1)
                    .setStartDelay(150));
            set.addTransition(new Fade()
                    .addTarget(interuptGroup2)
                    .setStartDelay(150));

            set.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    showExercise();
                }
            });
            // beginDelayedTransition records the current state and animates the changes made
            // afterwards, so it must come before the visibility changes below.
            TransitionManager.beginDelayedTransition(rootView, set);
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
     * The latch is set before the activity check, so a call made while detached still uses up the
     * single chance. On old devices the right panel is filled 2 s after the exercise appears;
     * otherwise it is filled immediately.
     */
    protected void showExercise() {
        if (exerciseShow) {//已经显示题目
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
        if (activity.isOldDevice()) {
            new RxTimerUtil().timer(2000, new RxTimerUtil.IRxNext() {
                @Override
                public void onTick(Long number) {
                }

                @Override
                public void onFinish() {
                    if (activity != null) {
                        showRightPanel();
                    }
                }
            });
        } else {
            showRightPanel();
        }

    }

    /**
     * The index shown is 1-based: currentIndex 2 in a list of 5 shows "第3题 共5题".
     */
    protected void updateExerciseIndex() {
        if (interuptTitleView != null) {
            interuptTitleView.setText(WxUtils.format("第%d题 共%d题", (currentIndex + 1),
                    exerciseList.size()));
        }
    }

    /**
     * Always resets to the top first. When the content overflows by more than 50dp, it either
     * jumps to the bottom after 500 ms when scrollBottom is set, or scrolls down at 100 ms and
     * back to the top at 500 ms.
     */
    @Override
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
     * The content counts as scrollable only if it is more than 50dp taller than the viewport. For
     * example, at 3x density that margin is 150px, so an 800px viewport with 900px content gives
     * 800 < 750, which is false.
     */
    private boolean canScroll() {
        View childView = exerciseScrollView.getChildAt(0);
        if (childView != null) {
            int childHeight = childView.getHeight();
            return exerciseScrollView.getHeight() < childHeight - Utils.dp2px(activity, 50);
        }
        return false;
    }

    /**
     * resetExercise runs before the range checks, so audio stops and the timer restarts even when
     * there is no exercise to show. A null list or an index past the end leads to the finish path.
     * A negative index calls noPrevExercise instead.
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
        currentIndex = index;
        updateExerciseIndex();
        parseCurrentExercise(getCurrentExercise());
    }

    /**
     * For a school instructor with no students, the flow skips ahead two stages from the current
     * stage index instead of showing results. Otherwise the groups are resolved, because
     * showFinishLayout reads topGroup and bottomGroup.
     */
    protected void noNextExercise() {
        if (activity == null || isFinished) {
            return;
        }
        if (activity.isSchoolInstructor && activity.noStudent()) {
            getWxActivity().enterStage(activity.getCurrentStage().index + 2);
            return;
        }
        getTopGroup();
        showFinishLayout();
    }

    /**
     * Chooses one of two finish layouts. Non-big-class users and instructors get the standard
     * layout; instructors see a status title with both group names, and others see a message to
     * wait for the rest. Big-class students get a summary with a result icon, text and total time.
     */
    private void showFinishLayout() {
        if (activity == null || isFinished) {
            return;
        }
        isFinished = true;
        ViewGroup finishLayout;
        if (!activity.isBigClass || activity.isSchoolInstructor) {
            finishLayout = addExerciseView(R.layout.layout_wx_interupt_finish_exercises);
            TextView text2 = (TextView) finishLayout.findViewById(R.id.text2);
            if (activity.isSchoolInstructor) {
                TextView text1 = (TextView) finishLayout.findViewById(R.id.text1);
                text1.setText("答题情况");
                text2.setVisibility(View.GONE);

                TextView groupTextLeft = (TextView) finishLayout.findViewById(R.id.tv_group_left);
                TextView groupTextRight = (TextView) finishLayout.findViewById(R.id.tv_group_right);
                if (activity.isSchoolInstructor) {
                    groupTextLeft.setText(topGroup.name);
                    groupTextRight.setText(bottomGroup.name);
                }
            } else {
                text2.setText("你的作答速度很快！请等待所有\n同学作答完毕后计算团队总分！");
            }
        } else {
            finishLayout = addExerciseView(R.layout.interupt_finish_exercises_big_class);

            ImageView ivResult = (ImageView) finishLayout.findViewById(R.id.wx_interrupt_iv_result);
            TextView tvResult = (TextView) finishLayout.findViewById(R.id.wx_interrupt_tv_result);
            TextView tvTime = (TextView) finishLayout.findViewById(R.id.wx_interrupt_tv_time);
            int result = getResultByScore();
            ivResult.setImageResource(result == 0 ? R.drawable.wx_interrupt_icon_true
                    : (result == 1 ? R.drawable.wx_interrupt_icon_false : R.drawable.wx_interrupt_icon_tf));
            tvResult.setText(result == 0 ? "回答正确"
                    : (result == 1 ? "回答错误" : "部分正确"));
            // consumeTime is formatted to one decimal in seconds, so 12345 ms shows as "耗时:
            // 12.3s".
            tvTime.setText(Utils.format("耗时: %s", new DecimalFormat("0.0").format(consumeTime / 1000f) + "s"));

        }
        // Sizes the finish layout to the scroll view's inner height so it fills the visible
        // exercise area.
        int minTopHeight = exerciseScrollView.getHeight() - exerciseScrollView.getPaddingTop() - exerciseScrollView.getPaddingBottom();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                minTopHeight);
        finishLayout.setLayoutParams(params);

        RecyclerView rvMyGroupList = (RecyclerView) finishLayout.findViewById(R.id.list_group_my);
        rvMyGroupList.setHasFixedSize(true);
        RecyclerView rvElseGroupList = (RecyclerView) finishLayout.findViewById(R.id.list_group_else);
        rvElseGroupList.setHasFixedSize(true);

        activity.playSound("03热身PK-答题完毕.mp3");

        // The 300 ms slide-from-top is started before the old views are removed and the finish
        // layout is added, so that swap is what animates.
        TransitionSet set = new TransitionSet();
        set.addTransition(new Slide(Gravity.TOP)
                .addTarget(finishLayout));
        set.setDuration(300);
        TransitionManager.beginDelayedTransition(getExerciseLayout(), set);

        myGroupLayoutManager = new LinearLayoutManager(activity);
        elseGroupLayoutManager = new LinearLayoutManager(activity);

        rvMyGroupList.setLayoutManager(myGroupLayoutManager);
        rvElseGroupList.setLayoutManager(elseGroupLayoutManager);

        myGroupResultAdapter = new UserResultAdapter(activity);
        elseGroupResultAdapter = new UserResultAdapter(activity);

        // The adapters take the result lists collected so far; updateUserResultInfo keeps
        // appending to them after this point.
        myGroupResultAdapter.setUserResultInfos(myGroupResultInfos);
        elseGroupResultAdapter.setUserResultInfos(elseGroupResultInfos);
        rvMyGroupList.setAdapter(myGroupResultAdapter);
        rvElseGroupList.setAdapter(elseGroupResultAdapter);

        // Counts users who have not finished yet. For example, 5 top users and 4 bottom users with
        // 3 and 2 finished gives 4, so the background music starts; it plays only when at least 2
        // remain.
        int unfinish = topUsers.size() + bottomUsers.size() - topFinishUsers.size() - bottomFinishUsers.size();
        if (unfinish >= 2 && activity instanceof WangXiaoActivity) {
            ((WangXiaoActivity) activity).playStageBgMusic("学员翻牌中");
        }

        getExerciseLayout().removeAllViews();
        getExerciseLayout().addView(finishLayout);
    }
    /**
     * @return 0代表全部正确，1代表全部错误，2代表部分正确
     */
    private int getResultByScore() {
        // Both flags set gives 2, only correct answers gives 0, and any other case gives 1,
        // including when nothing was submitted.
        return (hasFalse && hasTrue) ? 2 : (hasTrue ? 0 : 1);
    }

    @Override
    protected void resetExercise() {
        super.resetExercise();
        if (activity != null) {
            // Stops media playback so audio from the previous exercise does not continue into the
            // next one.
            activity.getExoUtil().stop();
        }
        evalResult = null;
        currentStartTime = System.currentTimeMillis();
    }

    @Override
    protected void submitExercise(boolean correct, String result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Exercise exercise = getCurrentExercise();
        int score = correct ? exercise.score : 0;
        long timeConsume = System.currentTimeMillis() - currentStartTime;
        activity.submitExercise(exercise, correct, result, score, timeConsume);
        if (correct) {
            hasTrue = true;
        } else {
            hasFalse = true;
        }
        consumeTime += timeConsume;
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
     * Uses the best attempt recorded in scoreMap. Only a strictly higher score replaces the
     * current best, so ties keep the earlier key, and all zeros leave index 0 with score 0. For
     * example, {0:45, 1:72} chooses index 1 and score 72, which is at least 60 and so counts as
     * correct. The chosen index is saved in preferences under the exercise id, evalResult is
     * uploaded, and the quiz moves to the next exercise.
     */
    @Override
    protected void submitAudioScore() {
        if (evalResult == null) {
            return;
        }
        int highestAudioScore = 0;
        int index = 0;
        for (Integer i : scoreMap.keySet()) {
            if (scoreMap.get(i) > highestAudioScore) {
                highestAudioScore = scoreMap.get(i);
                index = i;
            }
        }
        LoggerUtil.d("highestAudioScore: " + highestAudioScore);
        HashMap<String, String> map = PreferenceUtil.getAudioIndex(activity);
        // The stored map can be absent, so a new one is started; the entry for this exercise id is
        // overwritten if present.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(String.valueOf(getCurrentExercise().id), String.valueOf(index));
        PreferenceUtil.setAudioIndex(activity, map);
        activity.uploadToOssAndServer(evalResult,
                getCurrentExercise().id);
        submitExercise(highestAudioScore >= 60, String.valueOf(highestAudioScore));
        exerciseCompleted();
    }

    private void backPressed() {
        activity.onBackPressed();
    }

    /**
     * Returns null when there are no exercises, which makes the engine callbacks below ignore
     * their events.
     */
    private String getCurrentExerciseType() {
        return (exerciseList == null || exerciseList.isEmpty()) ? null : exerciseList.get(currentIndex).type;
    }

    protected Exercise getCurrentExercise() {
        return exerciseList.get(currentIndex);
    }

    /**
     * Handles engine start-up only for the read-aloud exercise type. Success enables the record
     * button; failure shows an error tip and leaves the button as it was.
     */
    @Keep
    @Override
    public void handleEngineInit(final boolean success) {
        if (!"朗读题".equals(getCurrentExerciseType())) {
            return;
        }
        if (getAudioScoreTipsView() == null || getAudioScoreBtn() == null) {
            return;
        }
        if (success) {
            getAudioScoreTipsView().setText("长按话筒，开始录音");
            getAudioScoreBtn().setEnabled(true);
        } else {
            getAudioScoreTipsView().setText("引擎初始化失败");
        }
    }

    /**
     * The record button is re-enabled for every result. An "exception" result stops here and keeps
     * any earlier evalResult. Otherwise the score is stored under the current evaluationIndex and
     * shown truncated, so 59.7 displays as 59. Feedback has three tiers: 0, below 60, and 60 or
     * more, and 60 is also where the circle turns from red to green.
     */
    @Keep
    @Override
    public void handleEngineResult(final EvalResult result) {
        if (!"朗读题".equals(getCurrentExerciseType())) {
            return;
        }
        if (getAudioScoreTipsView() == null || getAudioScoreBtn() == null) {
            return;
        }
        getAudioScoreBtn().setEnabled(true);
        getAudioScoreTipsView().setText("长按话筒，开始录音");
        if (result.result_type.equals("exception")) {
            return;
        }
        evalResult = result;
        getAudioScorePlayView().setVisibility(View.VISIBLE);
        getAudioScoreResultView().setVisibility(View.VISIBLE);
        getAudioScoreSubmitView().setEnabled(true);
        scoreMap.put(evaluationIndex, (int) result.score);
        getAudioScoreResultTxtView().setText(String.valueOf((int)result.score));
        final String gradeInfo;
        if (result.score == 0) {
            gradeInfo = "请大声朗读，如多次0分请尝试退出教室或重启APP后再进入";
        } else if (result.score < 60) {
            gradeInfo = "分数偏低，请在安静的环境下朗读，或听原声后准确发音哦！";
        } else {
            gradeInfo = "朗读分数越高得分越高！请在倒计时之内提交哦！";
        }
        getAudioScoreInfoView().setText(gradeInfo);
        getAudioScoreResultView().setBackgroundResource(result.score >= 60 ?
                R.drawable.wx_audio_score_circle_green_bg : R.drawable.wx_audio_score_circle_red_bg);
        // Scrolls down so the newly shown score and submit controls come into view.
        scrollBottom(100);
    }

    /**
     * Passes each volume level to the voice line, but only while a read-aloud exercise is current.
     */
    @Keep
    @Override
    public void handleEngineVolume(int volume) {
        if (!"朗读题".equals(getCurrentExerciseType())) {
            return;
        }
        if (getAudioScoreVoiceLine() == null) {
            return;
        }
        getAudioScoreVoiceLine().setVolume(volume);
        getAudioScoreVoiceLine().run();
    }

    /**
     * Routes a result to the list of the matching group and ignores any other group id. The
     * adapter exists only after the finish layout is built. Once it does, the list is refreshed
     * and scrolled so the newest entry is at the top of the view.
     */
    private void updateUserResultInfo(UserResultInfo userResultInfo, long group) {
        if (group == topGroup.id) {
            myGroupResultInfos.add(userResultInfo);
            if (myGroupResultAdapter != null) {
                myGroupResultAdapter.setUserResultInfos(myGroupResultInfos);
                myGroupLayoutManager.scrollToPositionWithOffset(myGroupResultAdapter.getItemCount() - 1, 0);
            }
        } else if (group == bottomGroup.id) {
            elseGroupResultInfos.add(userResultInfo);
            if (elseGroupResultAdapter != null) {
                elseGroupResultAdapter.setUserResultInfos(elseGroupResultInfos);
                elseGroupLayoutManager.scrollToPositionWithOffset(elseGroupResultAdapter.getItemCount() - 1, 0);
            }
        }
    }

    /**
     * Runs only while topGroup is null, and expects the room to have at least two groups. If the
     * local user belongs to groups[1], that group goes on top; in every other case, including an
     * unknown user, groups[0] goes on top.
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

    /**
     * Reacts to a user finishing. When that user is the local user, or the viewer is an
     * instructor, the finish layout is built 300 ms later; showFinishLayout's own isFinished check
     * stops a second build. A result row is always added. Only in small classes does the grid also
     * change: a living user who is not yet listed is appended to the next slot, and a first finish
     * adds a badge at that user's slot.
     */
    @Keep
    @Override
    public void handleEvent(FinishExerciseEvent event) {
        final Room.User user = activity.getRoomData().getUser(event.user_id);
        getTopGroup();
        if (!isFinished && (event.user_id == activity.welcome.id || activity.isSchoolInstructor)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFinishLayout();
                }
            }, 300);

        }
        // The correct rate becomes 0 (all right), 1 (all wrong) or 2 (partly right);
        // getResultByRate shows the thresholds.
        int result = getResultByRate(event.correct_rate);
        final UserResultInfo userResultInfo = new UserResultInfo();
        userResultInfo.headImage = user.head_img;
        userResultInfo.userName = user.name;
        userResultInfo.consumeTime = event.time_consume;
        userResultInfo.result = result;
        updateUserResultInfo(userResultInfo, user.group);

        // Result sounds play only after this viewer's own finish layout is showing, and never for
        // instructors. The throttled call limits how many play in quick succession.
        if (isFinished && !activity.isSchoolInstructor) {
            String audioPath = result == 0 ? "02中断答题正确.mp3" : "02中断答题错误.mp3";
            activity.playSoundThrottle(audioPath);
        }

        if (activity.isBigClass) {
            return;
        }
        // The default icon serves as both placeholder and error image while a late user's avatar
        // loads.
        Drawable answerDrawable = getContext().getResources().getDrawable(R.drawable.wx_default_icon);
        final int resResult;
        if (result == 0) {
            resResult = R.drawable.wx_interupt_right;
        } else if (result == 1) {
            resResult = R.drawable.wx_interupt_wrong;
        } else {
            resResult = R.drawable.wx_interupt_half_wrong;
        }
        if (user.group == bottomGroup.id) {
            if (!bottomUsers.contains(user) && user.living) {
                bottomUsers.add(user);
                GlideUtil.loadDrawable(activity, user.head_img,
                        answerDrawable,
                        answerDrawable,
                        false, 1,
                        new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(Drawable drawable) {
                                // The slot is looked up with indexOf when the avatar arrives, so
                                // it matches the position the user was given in the list.
                                interuptGroup2.showImageAtIndex(bottomUsers.indexOf(user), drawable);
                            }
                        });
            }
            if (!bottomFinishUsers.contains(user) && user.living) {
                bottomFinishUsers.add(user);
                interuptGroup2.showCornerViewAtIndex(bottomUsers.indexOf(user), resResult);
            }
            interuptGroup2Number.setText(WxUtils.format("已完成：%d/%d人", bottomFinishUsers.size(),
                    bottomUsers.size()));
        } else if (user.group == topGroup.id) {
            if (!topUsers.contains(user) && user.living) {
                topUsers.add(user);
                GlideUtil.loadDrawable(activity, user.head_img,
                        answerDrawable,
                        answerDrawable,
                        false, 1,
                        new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(Drawable drawable) {
                                interuptGroup1.showImageAtIndex(topUsers.indexOf(user), drawable);
                            }
                        });
            }
            if (!topFinishUsers.contains(user) && user.living) {
                topFinishUsers.add(user);
                interuptGroup1.showCornerViewAtIndex(topUsers.indexOf(user), resResult);
            }
            interuptGroup1Number.setText(WxUtils.format("已完成：%d/%d人", topFinishUsers.size(),
                    topUsers.size()));
        }
    }

    /**
     * Adds a living newcomer to their group's grid and counter if they are not listed yet. No
     * badge is added, because they have not finished. Big classes ignore joins because they have
     * no grids.
     */
    @Keep
    @Override
    public void onUserJoin(final NewEnterEvent event) {
        LoggerUtil.i("onUserJoin: " + event.user);
        if(activity.isBigClass){
            return;
        }
        Drawable answerDrawable = getContext().getResources().getDrawable(R.drawable.wx_default_icon);
        getTopGroup();
        if (event.user.living) {
            if (event.user.group == topGroup.id) {
                if (!topUsers.contains(event.user)) {
                    topUsers.add(event.user);
                    GlideUtil.loadDrawable(activity, event.user.head_img,
                            answerDrawable,
                            answerDrawable,
                            false, 1,
                            new GlideUtil.Callback() {
                                @Override
                                public void onResourceReady(Drawable drawable) {
                                    interuptGroup1.showImageAtIndex(topUsers.indexOf(event.user), drawable);
                                }
                            });
                    if (interuptGroup1Number != null) {
                        interuptGroup1Number.setText(WxUtils.format("已完成：%d/%d人", topFinishUsers.size(),
                                topUsers.size()));
                    }
                }
            } else if (event.user.group == bottomGroup.id) {
                if (!bottomUsers.contains(event.user)) {
                    bottomUsers.add(event.user);
                    GlideUtil.loadDrawable(activity, event.user.head_img,
                            answerDrawable,
                            answerDrawable,
                            false, 1,
                            new GlideUtil.Callback() {
                                @Override
                                public void onResourceReady(Drawable drawable) {
                                    interuptGroup2.showImageAtIndex(bottomUsers.indexOf(event.user), drawable);
                                }
                            });
                    if (interuptGroup2Number != null) {
                        interuptGroup2Number.setText(WxUtils.format("已完成：%d/%d人", bottomFinishUsers.size(),
                                bottomUsers.size()));
                    }
                }
            }
        }
    }

    @Keep
    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
    }

    /**
     * A rate of 1 or more gives 0, 0 or less gives 1, and anything between gives 2. For example,
     * 0.5 gives 2 and 1.2 gives 0.
     */
    private int getResultByRate(float rate) {
        return rate >= 1f ? 0 : rate <= 0f ? 1 : 2;
    }

    /**
     * Takes a snapshot of the content area through the drawing cache. It copies the cache into a
     * new Bitmap and then turns caching off again, so the returned image is separate from the
     * cache.
     */
    @Keep
    @Override
    public Bitmap getScreenShot(){
        interruptContentLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(interruptContentLayout.getDrawingCache());
        interruptContentLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
