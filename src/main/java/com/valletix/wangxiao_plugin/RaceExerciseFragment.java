/*
 * Drives the knockout quiz screen of a race. Each race-clock tick from the host activity works out
 * which exercise is live and how many seconds it has left, redraws the countdowns, and swaps in a
 * new exercise when the index changes. The player is in one of three states (knocked out,
 * watching, answering), derived from the revival-card count and whether they joined mid-race. That
 * state decides which panel group is shown, where the player sits in the user grids, and whether
 * answers are posted. Submitting posts JSON race messages through the activity, spends a revival
 * card on a wrong answer and plays a timed revival or knockout overlay, while long-poll messages
 * only refresh the user grids.
 */
package com.valletix.wangxiao_plugin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valletix.wangxiao_base.LabelView;
import com.valletix.wangxiao_plugin.adapter.DisScrollGridLayoutManager;
import com.valletix.wangxiao_plugin.adapter.KnockoutOutAdapter;
import com.valletix.wangxiao_plugin.adapter.KnockoutRestAdapter;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.tools.ViewUtil;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.WangXiaoActivity;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Races;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.LongpollEvent;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.JumpingSizeSpan;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RaceExerciseFragment extends BaseExerciseFragment implements View.OnClickListener {

    private LabelView lb_knockout_title;
    private TextView tv_knockout_playing_time;
    private TextView tv_knockout_wait_time;
    private Group gp_knockout_playing;//抢答阶段展示
    private Group gp_knockout_wait;//等待阶段展示
    private LabelView lb_knockout_lesson_time_count;//课前预习倒计时
    private LabelView lb_knockout_lesson_revival_count;//复活卡数量显示
    private LabelView lb_knockout_rest_count;//剩余人数
    private LabelView lb_knockout_out_count;//淘汰人数
    private RecyclerView rc_knockout_rest;//剩余人
    private RecyclerView rc_knockout_out;//已经淘汰人
    private ConstraintLayout fl_knockout_revival_use;//用复活卡
    private ConstraintLayout fl_knockout_revival_dead;//用完复活卡后
    private ImageView iv_knockout_revival_auto;
    private LabelView lb_knockout_revival_sub;
    private ImageView iv_knockout_revival_knockout;

    private ScrollView exerciseScrollView;
    private ViewGroup exerciseLayout;

    private int secondsUtilFinish;//当前阶段开始倒计时剩余时间
    private int currentIndex;//当前题号，表示第currentIndex+1题
    private int oldIndex = -1;//上一次展示的题号
    private int exerciseTime;//当前题目剩余作答时间 单位s
    private int revivalCount;//当前复活卡数量

    private boolean exerciseSubmitted;//当前题目是否提交答案

    private Exercise currentExercise;//当前题目
    private boolean viewCreated;//防止此界面未被创建时收到消息报错
    private static final int USER_STATE_KNOCKOUT = 1; // 已淘汰
    private static final int USER_STATE_LOOK = 2; // 旁观
    private static final int USER_STATE_REVIVAL = 3; // 参与
    /**
     * Holds one of the USER_STATE_* values and is written only by updateUserState. Until that
     * first runs it is 0, which matches none of them.
     */
    private int user_state;
    private KnockoutRestAdapter restAdapter;
    private KnockoutOutAdapter outAdapter;
    /**
     * Both timers are created anew on each wrong answer, so only the latest instance of each is
     * kept and later cancelled in onDestroy.
     */
    private RxTimerUtil revivalTimer; // 展示复活的动画时间间隔
    private RxTimerUtil knockoutTimer; // 展示被淘汰时间间隔
    private List<Races.User> restUsers = new ArrayList<>(); //剩余用户列表
    private List<Races.User> outUsers = new ArrayList<>(); //出局用户列表

    public RaceExerciseFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_race_execrise, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Races.Race race = getCurrentRace();
        // A race with no exercises cannot be shown, so the user is asked to leave instead.
        if (race != null && race.exercises != null && race.exercises.size()>0) {
            // The order matters: initView loads the countdown and card count that computeExercise
            // and updateUserState read, and user_state must exist before showUserIcon seats the
            // player. viewCreated is set last so tick and long-poll callbacks stay ignored until
            // every view and adapter is ready.
            findView(view);
            initView();
            computeExercise(race, secondsUtilFinish);
            showCurrentExercise(race.exercises, currentIndex);
            updateUserState(true);
            showUserIcon(race);
            viewCreated = true;
        }else{
            showExitDialog();
        }
    }

    //网络未建立
    private void showExitDialog(){
        if (activity != null) {
            // The only button closes the whole activity rather than just the dialog.
            activity.showDialog("提醒", "您的网络不佳，请移至网络良好的地方，并退出教室重新进入哦！", "确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }

    private void initView() {
        setExerciseLayout(exerciseLayout);
        secondsUtilFinish = ((WangXiaoActivity) activity).getRaceCountdown();
        revivalCount = ((WangXiaoActivity) activity).getMyCurrentChance();
        // A negative count (already knocked out) is shown as zero, e.g. -1 displays "×0".
        lb_knockout_lesson_revival_count.setText(WxUtils.format("×%d", revivalCount >= 0 ? revivalCount : 0));

        // Remaining users go in a 4-column grid and eliminated users in a 2-column grid, both with
        // scrolling off. Each receives at most eight users from showUserIcon, so they fill 2 and 4
        // rows.
        DisScrollGridLayoutManager manager = new DisScrollGridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
        manager.setCanScroll(false);
        rc_knockout_rest.setLayoutManager(manager);
        restAdapter = new KnockoutRestAdapter();
        rc_knockout_rest.setAdapter(restAdapter);

        DisScrollGridLayoutManager manager1 = new DisScrollGridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        manager1.setCanScroll(false);
        rc_knockout_out.setLayoutManager(manager1);
        outAdapter = new KnockoutOutAdapter();
        rc_knockout_out.setAdapter(outAdapter);
    }

    private void findView(View view) {
        lb_knockout_title = view.findViewById(R.id.lb_knockout_title);
        tv_knockout_playing_time = view.findViewById(R.id.tv_knockout_playing_time);
        tv_knockout_wait_time = view.findViewById(R.id.tv_knockout_wait_time);
        gp_knockout_playing = view.findViewById(R.id.gp_knockout_playing);
        gp_knockout_wait = view.findViewById(R.id.gp_knockout_wait);
        lb_knockout_lesson_time_count = view.findViewById(R.id.lb_knockout_lesson_time_count);
        lb_knockout_lesson_revival_count = view.findViewById(R.id.lb_knockout_lesson_revival_count);
        lb_knockout_rest_count = view.findViewById(R.id.lb_knockout_rest_count);
        lb_knockout_out_count = view.findViewById(R.id.lb_knockout_out_count);
        rc_knockout_rest = view.findViewById(R.id.rc_knockout_rest);
        rc_knockout_out = view.findViewById(R.id.rc_knockout_out);
        lb_knockout_lesson_time_count.setText(WxUtils.makeTimeString(secondsUtilFinish));

        exerciseScrollView = view.findViewById(R.id.knockout_left_panel);
        exerciseLayout = view.findViewById(R.id.exercise_frame);
        fl_knockout_revival_use = view.findViewById(R.id.fl_knockout_revival_use);
        iv_knockout_revival_auto = view.findViewById(R.id.iv_knockout_revival_auto);
        lb_knockout_revival_sub = view.findViewById(R.id.lb_knockout_revival_sub);
        fl_knockout_revival_dead = view.findViewById(R.id.fl_knockout_revival_dead);
        iv_knockout_revival_knockout = view.findViewById(R.id.iv_knockout_revival_knockout);
        // Clickable overlays consume touches, so the exercise underneath cannot be tapped while a
        // revival or knockout overlay is visible.
        fl_knockout_revival_use.setClickable(true);
        fl_knockout_revival_dead.setClickable(true);

        ImageView iv_knockout_revival_help = view.findViewById(R.id.iv_knockout_revival_help);
        // When activity.isOtt is set the screen uses a flat colour, hides the help icon and takes
        // focus off both grids. Otherwise the back and help icons are wired to onClick.
        if(activity.isOtt){
            view.setBackgroundColor(0xff66bb6a);
            iv_knockout_revival_help.setVisibility(View.GONE);
            rc_knockout_rest.setFocusable(false);
            rc_knockout_out.setFocusable(false);
            rc_knockout_rest.setFocusableInTouchMode(false);
            rc_knockout_out.setFocusableInTouchMode(false);
        }else{
            view.setBackgroundResource(R.drawable.wx_interupt_bg);
            // A clickable root keeps touches from falling through to views behind the fragment.
            view.setClickable(true);

            ImageView iv_knockout_exercise_back = view.findViewById(R.id.iv_knockout_exercise_back);
            iv_knockout_exercise_back.setVisibility(View.VISIBLE);
            iv_knockout_exercise_back.setOnClickListener(this);
            ViewUtil.expandTouchArea(iv_knockout_revival_help, 20);
            iv_knockout_revival_help.setOnClickListener(this);
        }

    }

    private Races.Race getCurrentRace() {
        if (activity != null) {
            return ((WangXiaoActivity) activity).getCurrentRace();
        } else {
            return null;
        }
    }

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int secondsUtilNext) {
        if (!viewCreated){
            return;
        }
        // Only the stage named "课前预习" drives the preview countdown label; ticks for other stages
        // are ignored.
        if (stage.name.equals("课前预习") && lb_knockout_lesson_time_count != null) {
            lb_knockout_lesson_time_count.setText(WxUtils.makeTimeString(secondsUtilNext));
        }
    }

    @Override
    public void onRaceTimeTick(Races.Race race, int secondsUtilFinish) {
        if (!viewCreated){
            return;
        }
        // Kept for the wait-time text built in updateRaceCountdown.
        this.secondsUtilFinish = secondsUtilFinish;
        // exerciseTime still holds the previous tick's value here. So if that tick left one second
        // and nothing was submitted, an empty, incorrect answer is forced before the new position
        // is computed. With an empty answerId no answer message is sent, but an answering player
        // still loses a revival card.
        if (!exerciseSubmitted && exerciseTime == 1) {
            userClicked = true;
            submitExercise(false, "");
        }
        Races.Race currentRace = getCurrentRace();
        if (currentRace != null) {
            // The position is recomputed first, then the countdown is redrawn, then the exercise
            // is swapped; showCurrentExercise does nothing unless the index changed.
            computeExercise(currentRace, secondsUtilFinish);
            updateRaceCountdown();
            showCurrentExercise(currentRace.exercises, currentIndex);
        }
    }

    @Override
    public void onLongpollMessage(LongpollEvent event) {
        if (!viewCreated){
            return;
        }
        Races.Race currentRace = getCurrentRace();
        if (currentRace != null) {
            showUserIcon(currentRace);
        }
    }

    private void showUserIcon(Races.Race currentRace){
        restUsers.clear();
        outUsers.clear();
        // The local player is matched by id and placed by user_state: first in the remaining list
        // when answering, in the eliminated list when knocked out, and in neither when watching.
        // Other users count as eliminated once their chances drop below zero. The local
        // revivalCount is copied into me.chances so the grid shows it.
        for(Races.User user:currentRace.users) {
            if (user.id == currentRace.me.id) {
                currentRace.me.is_me = true;
                currentRace.me.chances = revivalCount;
                if (user_state == USER_STATE_KNOCKOUT) { // 坐到出局位置
                    outUsers.add(currentRace.me);
                } else if (user_state == USER_STATE_REVIVAL){
                    restUsers.add(0, currentRace.me);
                }
            } else if (user.chances<0){
                outUsers.add(user);
            }else{
                restUsers.add(user);
            }
        }
        // The remaining grid shows the first eight, so an answering player at index 0 stays
        // visible. The eliminated grid shows the last eight, e.g. 11 eliminated shows entries 3 to
        // 10.
        restAdapter.setRestUsers(restUsers.size()>8?restUsers.subList(0,8):restUsers); // 只展示八个用户，冗余的隐藏
        outAdapter.setOutUsers(outUsers.size()>8?outUsers.subList(outUsers.size()-8,outUsers.size()):outUsers); // 只展示八个用户，冗余的隐藏
        // Once a list reaches eight, its label switches from the local list size to the race
        // totals. For example, 30 total and 12 failed shows 18 remaining and 12 out.
        int totalRest = currentRace.total_user_count - currentRace.failed_user_count;
        int totalOut = currentRace.failed_user_count;
        if(restUsers.size()<8) {
            lb_knockout_rest_count.setText(String.valueOf(restUsers.size()));
        }else{
            lb_knockout_rest_count.setText(String.valueOf(totalRest));
        }
        if(outUsers.size()<8) {
            lb_knockout_out_count.setText(String.valueOf(outUsers.size()));
        }else{
            lb_knockout_out_count.setText(String.valueOf(totalOut));
        }
    }

    /**
     * Walks the exercises from last to first, adding each max_duration to the time that must
     * remain after it, starting from the result display time. The first exercise whose window
     * reaches secondsUtilFinish becomes current. Example: three exercises of 20,
     * show_result_duration 10 and secondsUtilFinish 45. Exercise 2 only reaches 30, but exercise 1
     * reaches 50, so currentIndex is 1 and exerciseTime is 45-30=15. If secondsUtilFinish is
     * beyond every window, both fields keep their old values; during the result phase exerciseTime
     * goes negative.
     */
    private void computeExercise(Races.Race race, int secondsUtilFinish) {
        int secondsUtilTargetEnd = race.show_result_duration;
        for (int i = race.exercises.size() - 1; i >= 0; i--) {
            Exercise exercise = race.exercises.get(i);
            if (exercise.max_duration + secondsUtilTargetEnd >= secondsUtilFinish) {
                currentIndex = i;
                exerciseTime = secondsUtilFinish - secondsUtilTargetEnd;
                break;
            }
            secondsUtilTargetEnd += exercise.max_duration;
        }
    }

    private void updateRaceCountdown() {
        Races.Race currentRace = getCurrentRace();
        if (currentRace != null) {
            // Answering players see the question number and the per-exercise timer; everyone else
            // sees a wait countdown.
            if (user_state == USER_STATE_REVIVAL) {
                lb_knockout_title.setText(WxUtils.format("第%d题 共%d题", currentIndex + 1, currentRace.exercises.size()));
                // In the last five seconds a tick sound plays and the digit is appended after
                // "00:0" with a jumping size span, e.g. 3 gives "00:03" with the 3 animated.
                // Math.max keeps a negative exerciseTime from being displayed.
                if(exerciseTime>0 && exerciseTime<=5){
                    activity.playSound("05抢红包-倒计时.mp3");
                    Spanny spanny = new Spanny("00:0").append(String.valueOf(exerciseTime),new JumpingSizeSpan(tv_knockout_playing_time,1.8f,500));
                    tv_knockout_playing_time.setText(spanny);
                }else {
                    tv_knockout_playing_time.setText(WxUtils.makeTimeString(Math.max(exerciseTime, 0)));
                }
            } else {
                int raceCount = ((WangXiaoActivity) activity).getRaces().size();
                int currentRaceIndex = ((WangXiaoActivity) activity).getCurrentRaceIndex();
                // Before the last race the wait text counts down the whole remaining race time. In
                // the last race the result display time is subtracted, so the text counts to the
                // end of the final exercise.
                if (currentRaceIndex < raceCount - 1) {
                    tv_knockout_wait_time.setText(WxUtils.format("下场竞答倒计时 %s", WxUtils.makeTimeString(secondsUtilFinish)));
                }else{
                    tv_knockout_wait_time.setText(WxUtils.format("本场竞答结束倒计时 %s", WxUtils.makeTimeString(secondsUtilFinish-currentRace.show_result_duration)));
                }
            }
        }
    }

    private void showCurrentExercise(List<Exercise> exercises, int index) {
        ViewGroup exerciseLayout = getExerciseLayout();
        // Rebuilds only on an index change, and oldIndex starts at -1 so the first call always
        // renders. exerciseSubmitted is reset so the new exercise can be answered or
        // auto-submitted.
        if (exerciseLayout != null && index != oldIndex) {
            resetExercise();
            this.currentExercise = exercises.get(index);
            parseCurrentExercise(this.currentExercise);
            oldIndex = index;
            exerciseSubmitted = false;
        }
    }

    @Override
    protected void showCorrectChoice(ImageView iv) {
        iv.setImageResource(R.drawable.wx_exercise_right);
        iv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void submitExercise(boolean isCorrect, String answerId) {
        // This is set first so onRaceTimeTick does not auto-submit the same exercise again.
        exerciseSubmitted = true;
        // An answer message goes out only with a non-empty answerId and when not watching. speed
        // is the seconds used, e.g. max_duration 20 with 15 left gives 5.
        if (!TextUtils.isEmpty(answerId) && user_state!=USER_STATE_LOOK) {
            JsonObject wsCmd = new JsonObject();
            wsCmd.add("type", new JsonPrimitive("answer"));
            JsonArray data = new JsonArray();
            JsonObject result = new JsonObject();
            result.add("exercise_id", new JsonPrimitive(currentExercise.id));
            result.add("user_answer", new JsonPrimitive(answerId));
            result.add("is_correct", new JsonPrimitive(isCorrect));
            result.add("speed", new JsonPrimitive(currentExercise.max_duration - exerciseTime));
            data.add(result);
            wsCmd.add("data", data);
            ((WangXiaoActivity) activity).postRaceMessage(wsCmd.toString());
            LoggerUtil.e(wsCmd.toString());
        }
        // A wrong answer while answering spends a card and posts the new count. Going from 2 to 1
        // plays the revival overlay, while going from 0 to -1 plays the knockout overlay.
        if (user_state==USER_STATE_REVIVAL && !isCorrect){ // 答错才需要通知
            revivalCount--;
            JsonObject wsCmd = new JsonObject();
            wsCmd.add("type", new JsonPrimitive("fail"));
            JsonObject dataObj = new JsonObject();
            JsonObject user = new JsonObject();
            user.add("chances", new JsonPrimitive(revivalCount));
            Races.Race currentRace = getCurrentRace();
            if (currentRace!=null) {
                // If the race is unavailable, the fail message is sent without a user id.
                user.add("id", new JsonPrimitive(currentRace.me.id));
            }
            dataObj.add("user", user);
            wsCmd.add("data", dataObj);
            ((WangXiaoActivity) activity).postRaceMessage(wsCmd.toString());
            LoggerUtil.e(wsCmd.toString());
            if (revivalCount<0){ // 复活卡数已经不足了
                showKnockoutAnim();
                activity.playSound("01预习-本轮被淘汰.mp3");
            }else{ // 仅仅用掉了一张复活卡
                showRevivalAnim(); // 触发动画
                activity.playSound("01预习-复活.mp3");
            }
        }
    }

    /**
     * Shows the revival overlay with the new remaining count. When the 1000 timer finishes, the
     * overlay hides and the corner label catches up to revivalCount.
     */
    private void showRevivalAnim(){
        fl_knockout_revival_use.setVisibility(View.VISIBLE);
        revivalTimer = new RxTimerUtil();
        revivalTimer.timer(1000, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long aLong) {
            }

            @Override
            public void onFinish() {
                fl_knockout_revival_use.setVisibility(View.GONE);
                lb_knockout_lesson_revival_count.setText(WxUtils.format("×%d", revivalCount));
            }
        });
        TransitionSet set = new TransitionSet();
        // The scale-from-0.2 and fade pair is aimed only at the icon inside the overlay container.
        set.addTransition(new Scale(0.2f).addTarget(iv_knockout_revival_auto));
        set.addTransition(new Fade().addTarget(iv_knockout_revival_auto));
        TransitionManager.beginDelayedTransition(fl_knockout_revival_use,set);
        lb_knockout_revival_sub.setText(WxUtils.format("复活卡-1，还剩%d张", revivalCount));
    }

    /**
     * When the 3000 timer finishes, the overlay hides and updateUserState re-derives the state,
     * which is knocked out because revivalCount is below zero. The grids are then rebuilt, moving
     * the player to the eliminated side.
     */
    private void showKnockoutAnim(){
        fl_knockout_revival_dead.setVisibility(View.VISIBLE);
        knockoutTimer = new RxTimerUtil();
        knockoutTimer.timer(3000, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long aLong) {
            }

            @Override
            public void onFinish() {
                fl_knockout_revival_dead.setVisibility(View.GONE);
                updateUserState(false);
                Races.Race race = getCurrentRace();
                if (race!=null){
                    showUserIcon(race);
                }
            }
        });
        TransitionSet set = new TransitionSet();
        set.addTransition(new Scale(0.2f).addTarget(iv_knockout_revival_knockout));
        set.addTransition(new Fade().addTarget(iv_knockout_revival_knockout));
        TransitionManager.beginDelayedTransition(fl_knockout_revival_dead,set);
    }

    /**
     * Negative cards always mean knocked out. Otherwise the first exercise is always played, while
     * a player entering later watches on the first call (isFirst from onViewCreated) and plays on
     * any later call. me.watching mirrors the result onto the race object, and updateRaceCountdown
     * runs at the end so the newly shown panel has text at once.
     */
    private void updateUserState(boolean isFirst) {
        if (revivalCount<0){
            user_state = USER_STATE_KNOCKOUT; // 被淘汰
        } else {
            if (currentIndex == 0) { // 第一题默认作答
                user_state = USER_STATE_REVIVAL;
            } else { // 中途进入时旁观
                user_state = isFirst ? USER_STATE_LOOK : USER_STATE_REVIVAL;
            }
        }
        Races.Race currentRace = getCurrentRace();
        if (currentRace != null) {
            currentRace.me.watching = user_state == USER_STATE_LOOK ? 1 : 0;
        }
        if (user_state == USER_STATE_REVIVAL) {
            gp_knockout_playing.setVisibility(View.VISIBLE);
            gp_knockout_wait.setVisibility(View.GONE);
        } else {
            gp_knockout_playing.setVisibility(View.GONE);
            gp_knockout_wait.setVisibility(View.VISIBLE);
        }
        updateRaceCountdown();
    }

    /**
     * Counts as scrollable only when the content is taller than the viewport by more than 50 dp,
     * converted to pixels.
     */
    private boolean canScroll() {
        View childAt = exerciseScrollView.getChildAt(0);
        if (childAt != null) {
            int childHeight = childAt.getHeight();
            return exerciseScrollView.getHeight() < childHeight - Utils.dp2px(activity, 50);
        }
        return false;
    }

    @Override
    protected void finishInflate() {
        // Each exercise starts at the top. If the content overflows, the bottom scroll (after 100
        // ms) runs before the top scroll (after 500 ms), so the whole exercise is briefly scrolled
        // through before returning to the top.
        exerciseScrollView.scrollTo(0, 0);
        if (activity != null) {
            if (canScroll()) {
                scrollBottom();
                scrollTop();
            }
        }
    }

    private void scrollTop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exerciseScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 500);
    }

    private void scrollBottom() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exerciseScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id==R.id.iv_knockout_revival_help){
            if (activity instanceof WangXiaoActivity) {
                Races.Rule rule = ((WangXiaoActivity) activity).getRule();
                if (rule != null && rule.items != null) {
                    // The help dialog shows the last rule item, and an empty rule list shows
                    // nothing.
                    List<String> mRules = Arrays.asList(rule.items);
                    if (mRules != null && mRules.size() == 0) {
                        return;
                    }
                    String help = mRules.get(mRules.size() - 1);
                    activity.showContentLeftDialog("什么是复活卡？", help, "我知道了", null);
                }
            }
        }else if (id==R.id.iv_knockout_exercise_back){
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each timer exists only after a wrong answer, so either may still be null.
        if (revivalTimer !=null){
            revivalTimer.cancel();
        }
        if (knockoutTimer !=null){
            knockoutTimer.cancel();
        }
    }
}
