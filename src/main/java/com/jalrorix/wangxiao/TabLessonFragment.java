/*
 * Fills the lesson tab from activity.getRoomData(): the teacher's avatar, name and flower count,
 * the class and lesson names, the lesson id, the instructor and AI instructor cards, and the
 * number of live students. fillData repaints all of it on view creation, on RoomEvent and on
 * ReceiveFlowerEvent, while join and leave events only recount the students. Clicks on the three
 * buttons are debounced: viewClick locks them, and a delayed MSG_VIEW_CLICK handled in
 * handleMessage clears the lock one second later.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.detect.DetectionActivity;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.ReceiveFlowerEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabLessonFragment extends BaseFragment implements View.OnClickListener {
    /**
     * What code of the delayed message that releases the click lock.
     */
    private static final int MSG_VIEW_CLICK = 123;
    private ImageView headView;
    private TextView titleView;
    private TextView liveNumber;
    private TextView liveInfo;
    private TextView liveTeacher;
    private TextView liveFlower;
    private TextView liveId;
    /**
     * True from an accepted click until MSG_VIEW_CLICK arrives one second later; every click in
     * between is dropped.
     */
    private boolean viewClick;
    private View zhujiaoRootLayout;
    private View zhujiaoLayout;
    private View aiZhujiaoLayout;
    private ImageView zhujiaoHeadView;
    private ImageView aiZhujiaoHeadView;
    private TextView zhujiaoNameView;
    private TextView aiZhujiaoNameView;
    private TextView zhujiaoFlowerView;
    private TextView aiZhujiaoFlowerView;

    public static TabLessonFragment newInstance() {
        TabLessonFragment f = new TabLessonFragment();
        return f;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_VIEW_CLICK) {
            viewClick = false;
            return true;
        }
        // Any other message is passed on to the base class.
        return super.handleMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        fillData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_tab_lesson, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        fillData();
    }

    private void findView(View view) {
        headView = view.findViewById(R.id.live_head);
        titleView = view.findViewById(R.id.live_title);
        // TextView marquee scrolling only runs while the view is selected, so this enables it if
        // the layout uses marquee ellipsizing.
        titleView.setSelected(true);
        liveNumber = view.findViewById(R.id.live_number);
        liveInfo = view.findViewById(R.id.live_info);
        liveTeacher = view.findViewById(R.id.live_teacher);
        liveFlower = view.findViewById(R.id.live_flower);
        liveId = view.findViewById(R.id.live_id);
        zhujiaoRootLayout = view.findViewById(R.id.zhujiaoRootLayout);
        zhujiaoLayout = view.findViewById(R.id.zhujiao_layout);
        aiZhujiaoLayout = view.findViewById(R.id.zhujiao_ai_layout);
        zhujiaoHeadView = view.findViewById(R.id.live_zhujiao_head);
        zhujiaoNameView = view.findViewById(R.id.live_zhujiao_title);
        zhujiaoFlowerView = view.findViewById(R.id.live_zhujiao_flower);
        aiZhujiaoHeadView = view.findViewById(R.id.live_aizhujiao_head);
        aiZhujiaoNameView = view.findViewById(R.id.live_aizhujiao_title);
        aiZhujiaoFlowerView = view.findViewById(R.id.live_aizhujiao_flower);
        View keFuBtn = view.findViewById(R.id.wx_lesson_kefu);
        View deviceBtn = view.findViewById(R.id.wx_lesson_device);
        keFuBtn.setOnClickListener(this);
        deviceBtn.setOnClickListener(this);
        view.findViewById(R.id.wx_change_line).setOnClickListener(this);

        // The teacher avatar opens showZhuJiaoDetail(3), the instructor card 1, and the AI
        // instructor card 0.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWxActivity().showZhuJiaoDetail(3);
            }
        });

    }

    private void fillData() {
        Room roomData = activity.getRoomData();
        // Nothing is painted until both the room and its lesson exist, so views keep their layout
        // defaults until then.
        if (roomData == null || roomData.lesson == null) {
            return;
        }

        // One option set is reused for all three avatars: a placeholder while loading, disk
        // caching of the source data, no animation, and a circular crop.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .circleCrop();
        Glide.with(this).load(roomData.lesson.teacher_head_img).apply(options).into(headView);
        liveInfo.setText(roomData.cls.class_name);
        titleView.setText(roomData.lesson.lesson_name);
        liveId.setText(WxUtils.format("课堂ID：%d", roomData.lesson.id));
        liveTeacher.setText(WxUtils.format("授课老师：%s", roomData.lesson.teacher_name));

        Room.User teacher = roomData.getUser(roomData.lesson.teacher_id);
        // Shows 0 flowers when the teacher is not among the room's users.
        int teacherGiveCount = teacher != null ? teacher.flower_count : 0;
        liveFlower.setText(WxUtils.format("鲜花：%d朵", teacherGiveCount));
        Room.User zhujiao = roomData.getUser(roomData.lesson.instructor_id);
        // The instructor card is filled, and its click listener set, only when the instructor is
        // found among the room's users.
        if (zhujiao != null) {
            Glide.with(this).load(roomData.lesson.instructor_head_img).apply(options).into(zhujiaoHeadView);
            zhujiaoNameView.setText(WxUtils.format("%s", roomData.lesson.instructor_name));
            int giveCount = zhujiao != null ? zhujiao.flower_count : 0;
            zhujiaoFlowerView.setText("鲜花：" + Utils.formatCount(activity, giveCount) + "朵");

            zhujiaoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWxActivity().showZhuJiaoDetail(1);
                }
            });
        }
        Room.User aiZJ = roomData.getUser(roomData.lesson.AI_instructor_id);
        // Same rule for the AI instructor, looked up by AI_instructor_id.
        if (aiZJ != null) {
            Glide.with(this).load(roomData.lesson.AI_instructor_head_img).apply(options).into(aiZhujiaoHeadView);
            aiZhujiaoNameView.setText(WxUtils.format("%s", roomData.lesson.AI_instructor_name));
            int giveCount = aiZJ != null ? aiZJ.flower_count : 0;
            aiZhujiaoFlowerView.setText("鲜花：" + Utils.formatCount(activity, giveCount) + "朵");

            aiZhujiaoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWxActivity().showZhuJiaoDetail(0);
                }
            });
        }

        // The shared container is hidden only when neither the instructor nor the AI instructor is
        // in the room.
        if (zhujiao == null && aiZJ == null) {
            zhujiaoRootLayout.setVisibility(View.GONE);
        } else {
            zhujiaoRootLayout.setVisibility(View.VISIBLE);
        }

        // Counts users who are both students and living; for example, 6 students of whom 4 are
        // living show "上课人数：4".
        List<Room.User> students = new ArrayList<>();
        for (Room.User user : roomData.users) {
            if (user.isStudent() && user.living) {
                students.add(user);
            }
        }
        liveNumber.setText(WxUtils.format("上课人数：%d", students.size()));
    }

    @Override
    public void onClick(View v) {
        if (activity == null) {
            return;
        }
        if (viewClick) {
            return;
        }
        // The lock is taken before dispatch, so for one second a click on any of the three buttons
        // is ignored, not only a repeat of this one.
        viewClick = true;
        handler.sendEmptyMessageDelayed(MSG_VIEW_CLICK, 1000);
        if (v.getId() == R.id.wx_lesson_kefu) {
            activity.connectKeFu();
        } else if (v.getId() == R.id.wx_lesson_device) {
            // The camera is stopped before DetectionActivity is started.
            getWxActivity().stopCamera();
            startActivity(new Intent(getActivity(), DetectionActivity.class));
        } else if (v.getId() == R.id.wx_change_line) {
            getWxActivity().changeLine();
        }
    }

    /**
     * Recounts only the live students, using the same rule as fillData; the other fields are left
     * as they are.
     */
    @Override
    public void onUserJoin(NewEnterEvent evt) {
        Room roomData = activity.getRoomData();
        if (roomData == null) {
            return;
        }
        List<Room.User> students = new ArrayList<>();
        for (Room.User user : roomData.users) {
            if (user.isStudent() && user.living) {
                students.add(user);
            }
        }
        liveNumber.setText(WxUtils.format("上课人数：%d", students.size()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent evt) {
        Room roomData = activity.getRoomData();
        if (roomData == null) {
            return;
        }
        List<Room.User> students = new ArrayList<>();
        for (Room.User user : roomData.users) {
            if (user.isStudent() && user.living) {
                students.add(user);
            }
        }
        liveNumber.setText(WxUtils.format("上课人数：%d", students.size()));
    }

    /**
     * Repaints the whole tab so the teacher's and instructors' flower counts pick up the new
     * totals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveFlower(ReceiveFlowerEvent evt) {
        fillData();
    }

    /**
     * Returns the teacher avatar view, which is null until onViewCreated has run findView.
     */
    public View getTeacherView() {
        return headView;
    }
}
