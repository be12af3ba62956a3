/*
 * Shows the lesson title, teacher name and avatar, a countdown to class start and how many
 * students are present, all read from the activity's room data. fillData rebuilds every label from
 * activity.getRoomData() once the views are bound and again on each room change, join and leave,
 * while the countdown is rewritten on each stage tick.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "课程准备中" stage for students: the lesson and its teacher, the time left until class starts
 * and how many classmates are in the room.
 */
public class PrepareFragment extends BaseFragment {
    private ImageView teacherHead;
    private TextView titleView;
    private TextView teacherView;
    private TextView timeView;
    private TextView numberView;

    public static PrepareFragment newInstance() {
        return new PrepareFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_prepare, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        teacherHead = view.findViewById(R.id.prepare_teacher_head);
        titleView = view.findViewById(R.id.prepare_title);
        teacherView = view.findViewById(R.id.prepare_teacher);
        timeView = view.findViewById(R.id.prepare_time);
        numberView = view.findViewById(R.id.prepare_number);
        // Events that arrive before the views exist return early in fillData, so this first fill
        // catches up with the room as it is now.
        fillData();
    }

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int timeLeft) {
        // Ticks that come before onViewCreated has bound timeView are dropped; the next tick fills
        // it in.
        if (timeView != null) {
            timeView.setText(WxUtils.format("距离上课还有 %s", WxUtils.makeTimeString(timeLeft)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        fillData();
    }

    @Override
    public void onUserJoin(NewEnterEvent event) {
        fillData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        fillData();
    }

    private void fillData() {
        Room room = activity == null ? null : activity.getRoomData();
        // titleView stands for all five views, since they are bound together in onViewCreated.
        if (titleView == null || room == null) {
            return;
        }
        // Without a lesson, the title, teacher and avatar keep their previous content, but the
        // count below is still refreshed.
        if (room.lesson != null) {
            titleView.setText(room.lesson.lesson_name);
            teacherView.setText(WxUtils.format("授课老师：%s", room.lesson.teacher_name == null ? "--" : room.lesson.teacher_name));
            GlideUtil.loadCircleImage(activity, teacherHead, room.lesson.teacher_head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        }
        // The count is rebuilt from scratch each time, so joins and leaves need no bookkeeping;
        // e.g. two living students out of three, plus a teacher, gives 2.
        int count = 0;
        if (room.users != null) {
            for (Room.User user : room.users) {
                if (user.isStudent() && user.living) {
                    count++;
                }
            }
        }
        numberView.setText(WxUtils.format("已进入教室：%d人", count));
    }
}
