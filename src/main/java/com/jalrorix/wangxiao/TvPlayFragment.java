/*
 * Shows the lesson name and the current stage's countdown where the video would be. The title is
 * filled once the views are found and again on every RoomEvent that EventBus delivers on the main
 * thread. The time line is rewritten on each onStageTimeTick. Both paths check their views for
 * null, so calls that come before onViewCreated change nothing.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Stands in the video frame when the class plays no video on this device ("hasVideo" false): the
 * lesson is watched on the classroom screen, so this shows the lesson and the time left in the
 * current stage.
 */
public class TvPlayFragment extends BaseFragment {
    private TextView titleView;
    private TextView timeView;

    public static TvPlayFragment newInstance() {
        return new TvPlayFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_tv_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_play_title);
        timeView = view.findViewById(R.id.tv_play_time);
        fillTitle();
    }

    /**
     * Whatever the event carries, it only rereads the room from the activity, so the title follows
     * any reload of the room data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        fillTitle();
    }

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int timeLeft) {
        // The stage's display_name wins when set, else its name: a stage with a null display_name
        // and the name "热身" shows "热身", two spaces, then the time text for timeLeft.
        if (timeView != null && stage != null) {
            timeView.setText(WxUtils.format("%s  %s", stage.display_name == null ? stage.name : stage.display_name,
                    WxUtils.makeTimeString(timeLeft)));
        }
    }

    private void fillTitle() {
        // activity is null once the fragment is detached; a missing room or lesson leaves the
        // title as the layout has it.
        Room room = activity == null ? null : activity.getRoomData();
        if (titleView != null && room != null && room.lesson != null) {
            titleView.setText(room.lesson.lesson_name);
        }
    }
}
