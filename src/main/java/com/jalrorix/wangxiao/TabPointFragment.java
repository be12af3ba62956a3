/*
 * Fills the portrait points page in fillData, from the activity's room data. fillData runs when
 * the view is created and again on each room, group-assignment, user-leave and user-join event. It
 * writes the current user's score and rank, then a versus line for two groups or a placeholder. It
 * then rebuilds the list of students whose living flag is set, sorted by score from high to low,
 * for the four-column grid. Tapping a student opens the activity's user detail, and the
 * score-problem icon opens the score explanation.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The points page of the portrait tab bar: the user's own score and rank in the group, the two
 * groups' scores once the class is grouped, and the students in the room ordered by score. The
 * "?" next to the score shows the activity's score explanation.
 */
public class TabPointFragment extends BaseFragment {
    private ScrollView scrollView;
    private TextView myInfoView;
    private ImageView scoreProblemView;
    private TextView groupInfoView;
    private RecyclerView gridView;
    /**
     * Rebuilt by fillData; the inner adapter reads it by position.
     */
    private final List<Room.User> students = new ArrayList<>();
    private UserAdapter adapter;

    public static TabPointFragment newInstance() {
        return new TabPointFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_tab_point, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.tab_point_scroll);
        myInfoView = view.findViewById(R.id.tab_point_my_info);
        groupInfoView = view.findViewById(R.id.tab_point_group_info);
        scoreProblemView = view.findViewById(R.id.tab_point_score_problem);
        scoreProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WangXiaoActivity wx = getWxActivity();
                if (wx != null) {
                    wx.showScoreExplain();
                }
            }
        });
        gridView = view.findViewById(R.id.tab_point_grid);
        gridView.setLayoutManager(new GridLayoutManager(activity, 4));
        // The grid sits inside the ScrollView, so its own nested scrolling is off and the page
        // scrolls as one.
        gridView.setNestedScrollingEnabled(false);
        adapter = new UserAdapter();
        gridView.setAdapter(adapter);
        fillData();
    }

    /**
     * Scrolls the page back to its top.
     */
    public void scrollStart() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * The grid of classmates, which is what shows before the groups are formed.
     */
    public View getGridGroupNotStartView() {
        return gridView;
    }

    public View getScoreProblemView() {
        return scoreProblemView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        fillData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupAssigned(AsignGroupEvent event) {
        fillData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        fillData();
    }

    @Override
    public void onUserJoin(NewEnterEvent event) {
        fillData();
    }

    private void fillData() {
        // Events can arrive before onViewCreated. Until the adapter exists the views are not
        // bound, so nothing is filled.
        if (activity == null || adapter == null) {
            return;
        }
        Room room = activity.getRoomData();
        if (room == null) {
            return;
        }
        Room.User me = activity.welcome == null ? null : room.getUser(activity.welcome.id);
        // A rank of -1 shows dashes. Otherwise the rank is shown plus one, so rank_in_group 0
        // appears as 1.
        if (me == null || me.rank_in_group == -1) {
            myInfoView.setText("答题得分：--  组内排名：--");
        } else {
            myInfoView.setText(WxUtils.format("答题得分：%d分  组内排名：%d", me.current_score, me.rank_in_group + 1));
        }
        // Only exactly two groups give the versus line, e.g. groups A at 30 and B at 25 give "A
        // 30分  VS  B 25分". Zero, one or more than two groups show the placeholder.
        if (room.groups != null && room.groups.size() == 2) {
            Room.Group group1 = room.groups.get(0);
            Room.Group group2 = room.groups.get(1);
            groupInfoView.setText(WxUtils.format("%s %d分  VS  %s %d分", group1.name, group1.score, group2.name, group2.score));
        } else {
            groupInfoView.setText("分组未开始");
        }
        students.clear();
        if (room.users != null) {
            for (Room.User user : room.users) {
                // Teachers, assistants and users whose living flag is false are left out.
                if (user.isStudent() && user.living) {
                    students.add(user);
                }
            }
        }
        Collections.sort(students, new Comparator<Room.User>() {
            @Override
            public int compare(Room.User u1, Room.User u2) {
                // The arguments are swapped to get descending order: scores 80 and 95 sort as 95,
                // then 80. Ties keep room order, since the sort is stable.
                return Long.compare(u2.current_score, u1.current_score);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private class UserAdapter extends RecyclerView.Adapter<UserHolder> {

        @NonNull
        @Override
        public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wx_item_tab_point_user, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UserHolder holder, int position) {
            final Room.User user = students.get(position);
            holder.name.setText(user.name);
            holder.score.setText(WxUtils.format("%d分", user.current_score));
            GlideUtil.loadCircleImage(activity, holder.head, user.head_img, R.drawable.wx_default_icon, R.drawable.wx_default_icon);
            // The listener captures this row's user, so each rebind points it at the student now
            // shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WangXiaoActivity wx = getWxActivity();
                    if (wx != null) {
                        wx.showUserDetail(user);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return students.size();
        }
    }

    private static class UserHolder extends RecyclerView.ViewHolder {
        ImageView head;
        TextView name;
        TextView score;

        UserHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.tab_point_user_head);
            name = itemView.findViewById(R.id.tab_point_user_name);
            score = itemView.findViewById(R.id.tab_point_user_score);
        }
    }
}
