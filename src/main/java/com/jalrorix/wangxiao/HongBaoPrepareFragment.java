/*
 * Shows one frame for all three red-packet stages and redraws it whenever the stage changes or a
 * result arrives. showStage picks the title from the activity's current stage and calls showResult
 * only in the result stage. showResult rebuilds the user's own line and the ranked list from the
 * activity's room data. The stage timer writes the time left through onStageTimeTick.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.HongBaoResultEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The live frame through the red-packet stages ("抢红包准备", "抢红包中", "抢红包结果"): what is about
 * to happen with the time left, and in the result stage how many packets each student caught,
 * the user's own line first.
 */
public class HongBaoPrepareFragment extends BaseFragment {
    private TextView titleView;
    private TextView timeView;
    private TextView myResultView;
    private LinearLayout resultList;

    public static HongBaoPrepareFragment newInstance() {
        return new HongBaoPrepareFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_hongbao_prepare, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.hongbao_prepare_title);
        timeView = view.findViewById(R.id.hongbao_prepare_time);
        myResultView = view.findViewById(R.id.hongbao_prepare_my_result);
        resultList = view.findViewById(R.id.hongbao_prepare_result_list);
        // The stage may have changed before the views existed, so the frame is drawn from the
        // current stage as soon as they do.
        showStage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        showStage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHongBaoResult(HongBaoResultEvent event) {
        showResult();
    }

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int timeLeft) {
        // Ticks can arrive before onViewCreated, while timeView is still null.
        if (timeView != null) {
            timeView.setText(WxUtils.makeTimeString(timeLeft));
        }
    }

    private void showStage() {
        // Events can arrive before the views exist or after the fragment is detached; both cases
        // are skipped.
        if (activity == null || titleView == null) {
            return;
        }
        if (activity.isCurrentStage(WangXiaoActivity.STAGE_HONGBAO_RESULT)) {
            titleView.setText("抢红包结果");
            showResult();
        } else {
            // Any stage other than the running and result stages shows the prepare text.
            titleView.setText(activity.isCurrentStage(WangXiaoActivity.STAGE_HONGBAO_ING) ? "抢红包中" : "抢红包马上开始，请做好准备");
            myResultView.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        }
    }

    private void showResult() {
        Room room = activity == null ? null : activity.getRoomData();
        // resultList is checked because a result event can arrive before the views exist.
        if (room == null || room.users == null || resultList == null) {
            return;
        }
        // With no welcome data, or the user missing from the room, me stays null and the user is
        // told they had no right to take part.
        Room.User me = activity.welcome == null ? null : room.getUser(activity.welcome.id);
        myResultView.setVisibility(View.VISIBLE);
        if (me == null || !me.allowed_to_hong_bao) {
            myResultView.setText("本轮你没有抢红包资格");
        } else {
            // Example: 3 packets with title "x" gives "你抢到了3个红包，x". An empty title drops the comma
            // and the title.
            myResultView.setText(WxUtils.format("你抢到了%d个红包%s", me.hong_bao_count,
                    TextUtils.isEmpty(me.hong_bao_title) ? "" : "，" + me.hong_bao_title));
        }
        List<Room.User> users = new ArrayList<>();
        for (Room.User user : room.users) {
            if (user.isStudent()) {
                users.add(user);
            }
        }
        // Sorts by count, highest first. Collections.sort is stable, so students with equal counts
        // keep their order from the room list. Example: counts 2, 5, 1 become 5, 2, 1.
        Collections.sort(users, new Comparator<Room.User>() {
            @Override
            public int compare(Room.User u1, Room.User u2) {
                return u2.hong_bao_count - u1.hong_bao_count;
            }
        });
        // showResult can run for both the stage change and the result event, so old lines are
        // cleared first to avoid duplicates.
        resultList.removeAllViews();
        resultList.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < users.size(); i++) {
            Room.User user = users.get(i);
            TextView line = (TextView) inflater.inflate(R.layout.wx_item_hongbao_result, resultList, false);
            // Ranks start at 1 and follow list order, so tied counts still get different numbers.
            line.setText(WxUtils.format("%d. %s  %d个", i + 1, user.name, user.hong_bao_count));
            resultList.addView(line);
        }
    }
}
