/*
 * Drives the competition screen of a live quiz. Race state, rules, results and statistics come
 * from the hosting WangXiaoActivity and are shown in labels, an avatar grid and two RecyclerViews.
 * Timer callbacks update the countdowns and call refreshData, which updates the counts and,
 * through updateResult, the previous race's winner list. Long-poll messages and race changes feed
 * showUsersHeader, which gathers participants into the users field and puts their avatars into
 * grid slots. When overall statistics arrive, onGetRaceStatistics switches to a result view that
 * is inflated on first use, and its share button is throttled by shareRace and a delayed
 * MSG_SHAREABLE message. findView must run before initData, because initData and most later calls
 * write to the views it binds.
 */
package com.valletix.wangxiao_plugin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valletix.wangxiao_base.HeadGridView;
import com.valletix.wangxiao_base.LabelView;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.tools.ViewUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Spanny;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.BaseFragment;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.WangXiaoActivity;
import com.jalrorix.wangxiao.bean.Races;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.LongpollEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class CompetitionFragment extends BaseFragment {

    /**
     * Message.what value that turns sharing back on; it is posted 1000 ms after each share.
     */
    private static final int MSG_SHAREABLE = 100;
    private LabelView interruptTitle;
    private LabelView interruptTimer;
    private LabelView tvResurgenceNum;

    private LabelView joinNum;
    private LabelView scoreText2;
    private LabelView tvLessonTime;
    private LabelView tvCompeteIntro;

    private HeadGridView headerViewContainer;
    private RecyclerView raceInfoList;
    private RecyclerView raceList;
    private ViewStub resultViewStub;
    private ImageView ivQuestion2;

    private Group leftGroup;
    private Group timerGroup;
    private Group allFailGroup;
    private View resultView;
    private LabelView raceResultTitle;
    private LabelView resultTitle;
    private LabelView raceNum;
    private LabelView successNum;
    private LabelView scoreNum;
    private ImageView ivJoin;
    private ImageView ivPreview;
    private ImageView header;

    /**
     * Set once updateResult has shown a result, so later ticks don't rebind the same list. It is
     * cleared when getRaceState returns 3 in onRaceTimeTick.
     */
    private boolean resultUpdate;
    /**
     * Set during a showUsersHeader pass once the current user has been met in the list. It decides
     * whether other users are shifted one slot right and whether the user's own avatar needs a
     * separate load after the loop.
     */
    private boolean showMyHeader;
    /**
     * Number of avatar slots filled by the previous showUsersHeader pass, used to blank the slots
     * the new pass no longer fills.
     */
    private int headerCount;
    /**
     * Last resurgence count shown by setResurgenceNum. Starting at -1 means the first call differs
     * from any count of zero or more.
     */
    private int chance = -1;
    private boolean shareRace = true;//限制分享的频率,防手抖
    /**
     * The current user's summary, built in onGetRaceStatistics and passed to shareRaceImage. It
     * stays null until statistics with "my_statistics" or "me" arrive, and the share click does
     * nothing while it is null.
     */
    @Nullable
    private Races.Winner winner;

    private Races.Race currentRace;//当前的竞赛
    private boolean raceChange;//当前竞赛发生改变

    /**
     * Participants gathered across updates for the current race. The list is cleared only when
     * raceChange is set, so avatars build up rather than being replaced on each message.
     */
    private List<Races.User> users = new ArrayList<>();

    private ResultAdapter resultAdapter;
    private InfoAdapter infoAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_competition, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because initData writes to them straight away.
        findView(view);
        initData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only this message is handled here, and every message is still passed on to the base
        // class.
        if (msg.what == MSG_SHAREABLE){
            shareRace = true;
        }
        return super.handleMessage(msg);
    }

    private void findView(View v){
        interruptTitle = v.findViewById(R.id.interupt_title);
        interruptTimer = v.findViewById(R.id.interupt_timer);
        tvResurgenceNum = v.findViewById(R.id.tvResurgenceNum);
        ImageView ivQuestion1 = v.findViewById(R.id.ivQuestion1);
        ivQuestion2 = v.findViewById(R.id.ivQuestion2);
        joinNum = v.findViewById(R.id.joinNum);
        scoreText2 = v.findViewById(R.id.scoreText2);
        headerViewContainer = v.findViewById(R.id.headerContainer);
        tvLessonTime = v.findViewById(R.id.tv_time);
        tvCompeteIntro = v.findViewById(R.id.tvCompeteIntro);
        raceInfoList = v.findViewById(R.id.raceInfoList);
        raceList = v.findViewById(R.id.raceList);
        allFailGroup = v.findViewById(R.id.allFailGroup);
        leftGroup = v.findViewById(R.id.group1);
        raceResultTitle = v.findViewById(R.id.result_title);
        resultViewStub = v.findViewById(R.id.race_result_vs);

        timerGroup = v.findViewById(R.id.timerGroup);

        // In isOtt mode the screen gets a plain background and no help icons or avatar grid, and
        // both lists are made non-focusable so focus navigation skips them.
        if (activity.isOtt){
            v.setBackgroundColor(0xff666b6a);
            ivQuestion1.setVisibility(View.GONE);
            ivQuestion2.setVisibility(View.GONE);
            headerViewContainer.setVisibility(View.GONE);
            raceInfoList.setFocusable(false);
            raceInfoList.setFocusableInTouchMode(false);
            raceList.setFocusable(false);
            raceList.setFocusableInTouchMode(false);
        } else {
            v.setBackgroundResource(R.drawable.wx_interupt_bg);
            // The small help icon gets a larger touch area through ViewUtil.
            ViewUtil.expandTouchArea(ivQuestion1, 30);
            ivQuestion1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first help icon shows only the last rule item in a dialog. It does
                    // nothing when the rule or its items are null or the list is empty. For items
                    // [a, b, c] the dialog shows c.
                    if (activity instanceof WangXiaoActivity) {
                        final Races.Rule rule = ((WangXiaoActivity) activity).getRule();
                        if (rule == null || rule.items == null)
                            return;
                        List<String> items = Arrays.asList(rule.items);
                        if (items.size() == 0)
                            return;
                        String lastItem = items.get(items.size() - 1);
                        activity.showContentLeftDialog("什么是复活卡？", lastItem, "我知道了", null);
                    }
                }
            });

            ViewUtil.expandTouchArea(ivQuestion2, 30);
            ivQuestion2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof WangXiaoActivity) {
                        final Races.Rule rule = ((WangXiaoActivity) activity).getRule();
                        if (rule == null || rule.items == null)
                            return;
                        List<String> items = Arrays.asList(rule.items);
                        // Unlike the first icon, this one still opens the dialog with an empty
                        // body when the items list is empty, as long as the title is set.
                        if (rule.title == null)
                            return;
                        StringBuilder stringBuilder = new StringBuilder();
                        // Joins every item except the last, which belongs to the first icon's
                        // dialog, with newlines. The break at size-2 avoids a trailing newline.
                        // For [a, b, c] the body is "a\nb", and for a single item it is empty.
                        for (int i = 0; i < items.size() - 1; i++) {
                            stringBuilder.append(items.get(i));
                            if (i == items.size() - 2) {
                                break;
                            }
                            stringBuilder.append("\n");
                        }
                        activity.showContentLeftDialog(rule.title, stringBuilder.toString(), "我知道了", null);
                    }
                }
            });
        }
    }

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int remainSeconds) {
        // Guards against a tick that arrives before findView has bound the label.
        if (tvLessonTime != null) {
            tvLessonTime.setText(WxUtils.makeTimeString(remainSeconds));
        }
    }

    @Override
    public void onRaceTimeTick(Races.Race race, int remainSeconds) {
        // A different race id means a new race. The title is renumbered, and raceChange tells the
        // next showUsersHeader to start a fresh avatar list. setRaceIndex reads the index from the
        // activity, so calling it before currentRace is assigned is fine.
        if (currentRace == null || currentRace.id != race.id){
            setRaceIndex();
            currentRace = race;
            raceChange = true;
        }
        if (activity instanceof WangXiaoActivity) {
            WangXiaoActivity activity = (WangXiaoActivity) this.activity;
            int raceState = activity.getRaceState();

            // Only states 1 and 3 are handled here; any other value leaves the screen unchanged.
            switch (raceState) {
                case 1:
                    // Seconds left before the exercise part begins: the total remaining minus the
                    // exercise and result-display durations. With 40 left, 20 exercise and 10
                    // result seconds, time is 10 and no overlay shows. At 35 left, time is 5 and
                    // showCountDownTime(5) is called.
                    int time = (remainSeconds - race.exercise_duration - race.show_result_duration);
                    if (time <= 5) {
                        activity.showCountDownTime(time);
                    }
                    if (interruptTimer != null) {
                        interruptTimer.setText(WxUtils.makeTimeString(time));
                        // Each tick in this state also refreshes the counts and the result list.
                        refreshData();
                    }
                    break;
                case 3:
                    // Lets updateResult show one result again for the next race.
                    resultUpdate = false;
                    break;
            }
        }
    }

    private void initResult(){
        // ViewStub.inflate works only once, because the stub is replaced by its layout. The
        // inflated view and its children are kept and reused on later calls, while the listeners
        // below are set again on each call.
        if (resultView == null){
            resultView = resultViewStub.inflate();

            header = resultView.findViewById(R.id.header);
            resultTitle = resultView.findViewById(R.id.resultTitle);
            raceNum = resultView.findViewById(R.id.raceNum);
            successNum = resultView.findViewById(R.id.successNum);
            scoreNum = resultView.findViewById(R.id.scoreNum);
            ivJoin = resultView.findViewById(R.id.ivJoin);
            ivPreview = resultView.findViewById(R.id.ivPreview);
        }
        // In isOtt mode the share button, avatar and title are hidden. The preview button is
        // re-anchored between two guidelines and made focusable so it can still be reached.
        if (activity.isOtt){
            ivJoin.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            resultTitle.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ivPreview.getLayoutParams();
            params.leftToLeft = R.id.v_guideline3;
            params.rightToRight = R.id.v_guideline5;
            ivPreview.setLayoutParams(params);
            ivPreview.setFocusable(true);
        } else {
            ivJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A share is ignored until MSG_SHAREABLE, posted 1000 ms after the last share,
                    // sets shareRace back to true in handleMessage. This stops rapid repeat taps.
                    if (!shareRace)
                        return;
                    if (winner != null && activity instanceof WangXiaoActivity) {
                        ((WangXiaoActivity) activity).shareRaceImage(winner);
                        shareRace = false;
                        handler.sendEmptyMessageDelayed(MSG_SHAREABLE, 1000);
                    }
                }
            });
        }

        // Preview obeys the same throttle but never starts one itself.
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shareRace)
                    return;
                if (activity instanceof WangXiaoActivity){
                    ((WangXiaoActivity) activity).showPreview();
                }
            }
        });
    }

    @Override
    public void onGetRaceStatistics(String json) {
        LoggerUtil.d("收到竞答总结果：" + json);

        // resultViewStub is only set by findView, so statistics that arrive before the view exists
        // are dropped.
        if (resultViewStub == null)
            return;

        // Same hiding as in initData when there is no current race: the intro, avatar grid and
        // timer give way to the result title and result view.
        leftGroup.setVisibility(View.GONE);
        headerViewContainer.setVisibility(View.GONE);
        ivQuestion2.setVisibility(View.GONE);
        initResult();
        raceInfoList.setVisibility(View.GONE);
        timerGroup.setVisibility(View.INVISIBLE);
        raceResultTitle.setVisibility(View.VISIBLE);
        // Every key is optional, and a missing key leaves its label unchanged. A Winner is created
        // only when "my_statistics" or "me" is present; otherwise winner stays null and sharing
        // stays off.
        JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
        Races.Winner winner = null;
        if (jsonObject.has("my_statistics")) {
            winner = new Races.Winner();
            JsonObject myStatistics = jsonObject.get("my_statistics").getAsJsonObject();
            if (myStatistics.has("entered_race")){
                int enterRace = myStatistics.get("entered_race").getAsInt();
                raceNum.setText(String.valueOf(enterRace));
            }
            if (myStatistics.has("win_race")){
                int winRace = myStatistics.get("win_race").getAsInt();
                successNum.setText(String.valueOf(winRace));
            }
            if (myStatistics.has("reward")){
                // The score is stored both in the label and on winner.reward, so the shared image
                // carries it.
                JsonObject reward = myStatistics.get("reward").getAsJsonObject();
                if (reward.has("score")) {
                    int scoreValue = reward.get("score").getAsInt();
                    winner.reward = new Races.Reward();
                    winner.reward.score = scoreValue;
                    scoreNum.setText(String.valueOf(scoreValue));
                }
            }
        }
        if (jsonObject.has("me")) {
            if (winner == null) winner = new Races.Winner();
            JsonObject me = jsonObject.get("me").getAsJsonObject();
            if (me.has("id")){
                winner.id = me.get("id").getAsLong();
            }
            if (me.has("thumbnail")){
                winner.thumbnail = me.get("thumbnail").getAsString();
                GlideUtil.loadImage(getContext(), winner.thumbnail, R.drawable.wx_default_icon, R.drawable.wx_default_icon, false,1, header);
            }
            if (me.has("class_name")){
                winner.class_name = me.get("class_name").getAsString();
            }
            if (me.has("chances")){
                // This local variable shadows the field. The label is set here directly, and
                // setResurgenceNum below may overwrite it when a race index exists and the
                // activity's count differs from the field.
                int chance = me.get("chances").getAsInt();
                tvResurgenceNum.setText(WxUtils.format("×%d", chance));
            }
            if (me.has("name")){
                String name = me.get("name").getAsString();
                winner.name = name;
                resultTitle.setText(WxUtils.format("%s的竞答成绩", name));
            }
        }

        this.winner = winner;
        setResurgenceNum();

        // Shows the last stored race result, if there is one, under the statistics.
        Races.Result[] results = ((WangXiaoActivity) activity).getRaceResults();
        if (results != null && results.length > 0) {
            showResult(results[results.length - 1]);
        }
    }

    @Override
    public void onGetRaceResult(Races.Result result) {
        showResult(result);
    }

    private void initData() {
        if (activity instanceof WangXiaoActivity) {
            int currentRaceIndex = ((WangXiaoActivity) activity).getCurrentRaceIndex();
            // An index of -1 shows the final result layout at once instead of the rule intro and
            // avatar grid.
            if (currentRaceIndex == -1) {
                leftGroup.setVisibility(View.GONE);
                headerViewContainer.setVisibility(View.GONE);
                ivQuestion2.setVisibility(View.GONE);
                initResult();
                raceInfoList.setVisibility(View.GONE);
                timerGroup.setVisibility(View.INVISIBLE);
                raceResultTitle.setVisibility(View.VISIBLE);
            } else {
                setRaceIndex();
                Races.Rule rule = ((WangXiaoActivity) activity).getRule();
                tvCompeteIntro.setText(rule.title);
                // The full item list goes into raceInfoList, including the last item that the
                // first help icon shows on its own.
                setRaceInfo(Arrays.asList(rule.items));
                Races.Race race = ((WangXiaoActivity) activity).getCurrentRace();
                showUsersHeader(race.users, race);
            }
            // Runs in both branches so the counts and any stored result appear at once.
            refreshData();
        }
    }

    @Override
    public void onLongpollMessage(LongpollEvent message) {
        if (activity instanceof WangXiaoActivity) {
            WangXiaoActivity activity = (WangXiaoActivity) this.activity;
            int currentRaceIndex = activity.getCurrentRaceIndex();
            LoggerUtil.d("onLongpollMessage, raceState = " + activity.getRaceState());
            // Each long-poll message re-reads the current race's users; showUsersHeader returns
            // early if none of them are new.
            if (currentRaceIndex != -1) {
                Races.Race race = activity.getCurrentRace();
                showUsersHeader(race.users, race);
            }
        }
    }

    private void setRaceIndex(){
        if (activity instanceof WangXiaoActivity && interruptTitle != null) {
            int currentRaceIndex = ((WangXiaoActivity) activity).getCurrentRaceIndex();
            // The index is zero-based, so index 2 is shown as race 3.
            interruptTitle.setText(WxUtils.format("第%d场竞答倒计时", currentRaceIndex + 1));
        }
    }

    private void setResurgenceNum() {
        if (activity instanceof WangXiaoActivity) {
            int currentRaceIndex = ((WangXiaoActivity) activity).getCurrentRaceIndex();
            // The label is updated only while a race is current and the count has changed.
            // Negative counts are shown as 0; for example, -2 is shown as ×0.
            if (currentRaceIndex != -1) {
                int myCurrentChance = ((WangXiaoActivity) activity).getMyCurrentChance();
                if (chance != myCurrentChance) {
                    chance = myCurrentChance;
                    if (chance < 0) {
                        chance = 0;
                    }
                    tvResurgenceNum.setText(WxUtils.format("×%d", chance));
                }
            }
        }
    }

    private void refreshData() {
        setResurgenceNum();

        int currentRaceIndex = ((WangXiaoActivity) activity).getCurrentRaceIndex();
        // The participant count and reward score are taken from the current race only when an
        // index exists. updateResult then decides whether a past result is shown.
        if (currentRaceIndex != -1) {
            Races.Race race = ((WangXiaoActivity) activity).getCurrentRace();
            joinNum.setText(String.valueOf(race.total_user_count));
            scoreText2.setText(String.valueOf(race.reward_score));
        }
        updateResult(currentRaceIndex);
    }

    private void updateResult(int currentRaceIndex) {
        // The first race, index 0, has no earlier result, so the rule list stays visible.
        if (currentRaceIndex == 0) {
            return;
        }
        raceInfoList.setVisibility(View.GONE);
        Races.Result[] results = ((WangXiaoActivity) activity).getRaceResults();
        if (results != null && results.length > 0) {
            // -1, meaning no current race, maps to the last stored result.
            if (currentRaceIndex == -1) {
                currentRaceIndex = results.length;
            }
            // Index n shows results[n-1], the race before the current one; at index 2 with 3
            // results, results[1] is shown. resultUpdate limits this to once per race, and an
            // index past the stored count shows nothing.
            if (currentRaceIndex <= results.length && !resultUpdate) {
                resultUpdate = true;
                showResult(results[currentRaceIndex - 1]);
            }
        }
    }

    private void showResult(Races.Result result) {
        // A missing or empty winner list shows the all-fail group in place of both lists.
        if (result != null && result.winners != null && result.winners.size() != 0) {
            tvCompeteIntro.setVisibility(View.VISIBLE);
            allFailGroup.setVisibility(View.GONE);
            raceList.setVisibility(View.VISIBLE);
            tvCompeteIntro.setText("上轮胜利者名单公示");
            setRaceResult(result);
        } else {
            raceList.setVisibility(View.GONE);
            raceInfoList.setVisibility(View.GONE);
            tvCompeteIntro.setVisibility(View.GONE);
            allFailGroup.setVisibility(View.VISIBLE);
        }
    }

    public void showUsersHeader(List<Races.User> users, Races.Race race) {
        // The avatar grid is hidden in isOtt mode, so nothing is loaded.
        if (activity.isOtt)
            return;

        if (users == null || users.size() == 0) return;

        if (headerViewContainer ==  null)
            return;

        int oldUserCount = headerViewContainer.getSize();
        // A grid with no slots has nothing to fill.
        if (oldUserCount == 0) return;

        final List<Races.User> contentUsers = new ArrayList<>();

        // On a new race, the gathered list and the filled-slot count are reset and the grid is
        // cleared. Otherwise, only users not already held (by List.contains, so by equals) are
        // added, and if none are new the grid is left as it is.
        if (raceChange){
            raceChange = false;
            this.users.clear();
            this.users.addAll(users);
            headerCount = 0;
            headerViewContainer.resetAllViews();
        } else {
            boolean newUser = false;
            for (Races.User user : users) {
                if (!this.users.contains(user)) {
                    this.users.add(user);
                    newUser = true;
                }
            }
            if (!newUser){
                //新列表中没有新用户
                return;
            }
        }

        contentUsers.addAll(this.users);
        final long myUserId = race.me.id;
        // No more users are drawn than there are slots.
        int userCount = Math.min(oldUserCount, contentUsers.size());

        showMyHeader = false;

        // Whether the current user is among the participants decides the layout: if so, slot 0 is
        // kept for them and the others are shifted.
        boolean contains = false;
        for (Races.User user: this.users){
            if (user.id == myUserId){
                contains = true;
                break;
            }
        }

        for (int i = 0; i < userCount; i++) {
            final Races.User user = contentUsers.get(i);
            if (contains){
                //本人在用户列表中
                final int finalI = i;
                // Before the current user is met, others go to slot i+1, so at the last slot that
                // would overflow the grid. The loop stops there, and the user is loaded into slot
                // 0 after it. With 4 slots and [A, B, C, me, D], A, B and C fill slots 1–3 and the
                // loop stops at i=3.
                if (!showMyHeader && i == oldUserCount - 1){
                    break;
                }

                if (myUserId == user.id){
                    showMyHeader = true;
                }
                // Once the current user has been found, later users go back to slot i. With 4
                // slots and [A, me, B]: A goes to slot 1, me to slot 0, and B to slot 2.
                final int slotIndex = showMyHeader ? finalI : finalI + 1;

                GlideUtil.loadDrawable(getContext(), user.thumbnail, R.drawable.wx_default_icon,
                        R.drawable.wx_default_icon, false, 1, new GlideUtil.Callback() {
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // The current user always goes to slot 0 with the "me" corner badge,
                        // whatever slotIndex is.
                        if (myUserId == user.id) {
                            headerViewContainer.showImageAtIndex(0, drawable);
                            headerViewContainer.showCornerViewAtIndex(0, R.drawable.wx_rank_me);

                        } else {
                            // The slot is worked out from showMyHeader as it was when the load
                            // was started, not when the callback runs.
                            headerViewContainer.showImageAtIndex(slotIndex, drawable);
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable drawable) {
                        if (myUserId == user.id) {
                            headerViewContainer.showImageAtIndex(0, drawable);
                            headerViewContainer.showCornerViewAtIndex(0, R.drawable.wx_rank_me);

                        } else {
                            headerViewContainer.showImageAtIndex(slotIndex, drawable);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        Logger.d("showUsersHeader，头像加载失败，" + user.thumbnail);
                        if (myUserId == user.id) {
                            headerViewContainer.showImageAtIndex(0, drawable);
                            headerViewContainer.showCornerViewAtIndex(0, R.drawable.wx_rank_me);
                        } else {
                            headerViewContainer.showImageAtIndex(slotIndex, drawable);
                        }
                    }
                });
            } else {
                // When the current user isn't in the list, user i simply goes to slot i.
                final int finalI = i;
                GlideUtil.loadDrawable(getContext(), user.thumbnail, R.drawable.wx_default_icon,
                        R.drawable.wx_default_icon, false, 1, new GlideUtil.Callback() {
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        headerViewContainer.showImageAtIndex(finalI, drawable);
                    }

                    @Override
                    public void onResourceReady(Drawable drawable) {
                        headerViewContainer.showImageAtIndex(finalI, drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        Logger.d("showUsersHeader，头像加载失败，" + user.thumbnail);
                        headerViewContainer.showImageAtIndex(finalI, drawable);
                    }
                });
            }
        }

        // Covers the case where the loop stopped before reaching the current user: that avatar is
        // loaded from the activity's current race into slot 0.
        if (!showMyHeader && contains && activity instanceof WangXiaoActivity) {
            final Races.Race currentRace = ((WangXiaoActivity) activity).getCurrentRace();
            if (currentRace != null && currentRace.me != null) {
                GlideUtil.loadDrawable(getContext(), currentRace.me.thumbnail, R.drawable.wx_default_icon,
                        R.drawable.wx_default_icon, false, 1, new GlideUtil.Callback() {
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        headerViewContainer.showImageAtIndex(0, drawable);
                        headerViewContainer.showCornerViewAtIndex(0, R.drawable.wx_rank_me);
                    }

                    @Override
                    public void onResourceReady(Drawable drawable) {
                        headerViewContainer.showImageAtIndex(0, drawable);
                        headerViewContainer.showCornerViewAtIndex(0, R.drawable.wx_rank_me);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        Logger.d("showUsersHeader，头像加载失败，" + currentRace.me.thumbnail);
                        headerViewContainer.showImageAtIndex(0, drawable);
                        headerViewContainer.showCornerViewAtIndex(0, R.drawable.wx_rank_me);
                    }
                });
            }
        }

        // Slots filled in the last pass but not in this one are blanked with resource 0. For
        // example, headerCount 5 and userCount 3 blank slots 3 and 4.
        if (userCount < headerCount) {
            int offset = headerCount - userCount;
            for (int i = 0; i < offset; i++) {
                headerViewContainer.showImageAtIndex(userCount + i, 0);
            }
        }
        this.headerCount = userCount;
    }

    public void setRaceInfo(List<String> infos){
        if (infos == null || infos.size() == 0)
            return;
        // The layout manager and adapter are created on first use. Later calls put the new list
        // into the existing adapter and refresh every row.
        if (raceInfoList.getLayoutManager() == null){
            raceInfoList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        }
        if (raceInfoList.getAdapter() == null){
            infoAdapter = new InfoAdapter(infos);
            raceInfoList.setAdapter(infoAdapter);
        } else {
            infoAdapter.infos = infos;
            infoAdapter.notifyDataSetChanged();
        }
    }

    public void setRaceResult(Races.Result result) {
        if (result == null || result.winners == null || result.winners.size() == 0)
            return;
        Races.Winner temp = null;
        // If the current user is among the winners, that entry is moved to the front. This changes
        // the list inside the Result that was passed in.
        for (ListIterator<Races.Winner> iterator = result.winners.listIterator(); iterator.hasNext();){
            final Races.Winner winner = iterator.next();
            if (winner.id == result.me.id){
                iterator.remove();
                temp = winner;
                break;
            }
        }
        if (temp!=null){
            result.winners.add(0, temp);
        }

        if (raceList.getLayoutManager() == null){
            raceList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        // Same pattern as setRaceInfo: the adapter is created once, then given the new result and
        // refreshed.
        if (raceList.getAdapter() == null) {
            resultAdapter = new ResultAdapter(result);
            raceList.setAdapter(resultAdapter);
        } else {
            resultAdapter.result = result;
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row 0 is a heading, and rows 1..n map to winners 0..n-1.
     */
    class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        Races.Result result;
        final int TYPE_HEAD = 0;
        final int TYPE_CONTENT = 1;

        ResultAdapter(Races.Result result){
            this.result = result;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_wx_result_head, parent, false);
                return new HeadHolder(view);
            }else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_wx_result_item, parent, false);
                return new ResultHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position == 0){
                // The heading's per-person credit is read from the first winner's reward. After
                // setRaceResult, that may be the current user's entry.
                Races.Winner winner = result.winners.get(0);
                HeadHolder headHolder = (HeadHolder) holder;
                headHolder.headTitle.setText(WxUtils.format("以下学员每人获得%d学分", winner.reward.score));
            }else {
                Races.Winner winner = result.winners.get(position -1);
                ResultHolder resultHolder = (ResultHolder) holder;
                if (activity instanceof WangXiaoActivity && winner != null) {
                    resultHolder.resultClass.setText(winner.class_name);
                    resultHolder.resultName.setText(winner.name);
                    GlideUtil.loadImage(getContext(), winner.thumbnail,
                            R.drawable.wx_default_icon, R.drawable.wx_default_icon, false, 1, resultHolder.ivResultHeader);
                    // The current user's row gets the "me" ring image; all others get the standard
                    // ring.
                    if (result.me != null && winner.id == result.me.id) {
                        GlideUtil.loadImage(getContext(), Integer.valueOf(R.drawable.wx_rank_me), resultHolder.headerStroke);
                    } else {
                        GlideUtil.loadImage(getContext(), Integer.valueOf(R.drawable.wx_fenzu_header_stroke), resultHolder.headerStroke);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Winners plus one for the heading, so an empty winner list still gives one row.
            return result.winners.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0){
                return TYPE_HEAD;
            } else {
                return TYPE_CONTENT;
            }
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder{

        LabelView headTitle;

        HeadHolder(View view){
            super(view);
            headTitle = view.findViewById(R.id.head_title);
        }
    }

    class ResultHolder extends RecyclerView.ViewHolder{

        ResultHolder(View view){
            super(view);
            ivResultHeader = view.findViewById(R.id.ivResultHeader);
            resultName = view.findViewById(R.id.resultName);
            resultClass = view.findViewById(R.id.resultClass);
            headerStroke = view.findViewById(R.id.ivHeaderStroke);
        }

        ImageView ivResultHeader;
        LabelView resultName;
        LabelView resultClass;
        ImageView headerStroke;
    }

    class InfoHolder extends RecyclerView.ViewHolder{
        TextView tvInfo;

        InfoHolder(View view){
            super(view);
            tvInfo = view.findViewById(R.id.tvInfo);
        }
    }

    class InfoAdapter extends RecyclerView.Adapter<InfoHolder>{

        List<String> infos;

        InfoAdapter(List<String> infos){
            this.infos = infos;
        }

        @NonNull
        @Override
        public InfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_info_item, parent, false);
            return new InfoHolder(layout);
        }

        @Override
        public void onBindViewHolder(@NonNull InfoHolder holder, int position) {
            String info = infos.get(position);
            // Each info line gets a bullet with a 3 dp gap.
            Spanny sInfo = new Spanny(info, new BulletSpan(Utils.dp2px(activity, 3)));
            holder.tvInfo.setText(sInfo);
        }

        @Override
        public int getItemCount() {
            // One row per info string.
            return infos.size();
        }
    }
}
