/*
 * Shows the room's students as a vertical list ranked by correct rate, highest first, and moves
 * key focus through it a page at a time. handleAdapterData refills the shared userList from
 * activity.getRoomData().getStudents(false). It runs when the view is created, when a user joins
 * or leaves, and on some stage changes. The adapter holds that same list instance, so clearing and
 * refilling it in place keeps the adapter in step. When a row gains focus, scrollToNextPage either
 * scrolls and stores its target in the static mTagetIndex, or posts TabFocusEvent(1) and resets
 * mTagetIndex to 0. The scroll listener then moves focus onto a visible row unless mTagetIndex is
 * 0.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.tools.GlideUtil;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.ClassmatesVPEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.TabFocusEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabClassmatesFragment extends BaseFragment {
    private List<Room.User> userList;
    private ClassMatesAdapter adapter;
    private RecyclerView rv_classmates;
    /**
     * Static, so it is shared by every instance. It is written by scrollToNextPage and read by the
     * scroll listener; 0 means focus was handed to the parent and must not be pulled back into the
     * list.
     */
    public static int mTagetIndex;

    public static TabClassmatesFragment newInstance() {
        TabClassmatesFragment f = new TabClassmatesFragment();
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_tab_class_mates, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initData();
    }

    private void findView(View view) {
        rv_classmates = view.findViewById(R.id.rv_classmates);
        // The RecyclerView itself does not take focus, so focus lands on the rows' class_item
        // views, whose listeners drive the paging.
        rv_classmates.setFocusableInTouchMode(false);
        rv_classmates.setFocusable(false);
        rv_classmates.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (rv_classmates!=null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rv_classmates.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    final int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                    final int last = layoutManager.findLastCompletelyVisibleItemPosition();
                    View targetView;
                    // getChildAt indexes attached children, not adapter positions. At either end
                    // of the list the first child is used; otherwise the second is used, since
                    // child 0 may sit only partly on screen above the first fully visible row.
                    if (first == 0 || last == layoutManager.getItemCount() - 1) {
                        targetView = layoutManager.getChildAt(0);
                    } else {
                        targetView = layoutManager.getChildAt(1);
                    }
                    // Skipped when mTagetIndex is 0, so a scroll that follows a hand-off to the
                    // parent does not steal focus back.
                    if (targetView != null && mTagetIndex != 0) {
                        targetView.requestFocus();
                    }
                }
            }
        });
    }

    private void initData() {
        userList = new ArrayList<>();
        adapter = new ClassMatesAdapter(userList);
        // Ids are the positions themselves (see getItemId), so an id belongs to a slot, not to a
        // user, and follows no one through a re-sort.
        adapter.setHasStableIds(true);
        rv_classmates.setLayoutManager(new LinearLayoutManager(activity));
        rv_classmates.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        rv_classmates.setAdapter(adapter);
        handleAdapterData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        if (activity.currentStage == null) {
            return;
        }
        // Once the list is filled, it is only rebuilt during the "视频授课" stage; other stages leave
        // the current ranking as it is.
        if (userList == null || userList.size() == 0 || activity.isCurrentStage("视频授课")) {
            handleAdapterData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassmatesVpChanged(ClassmatesVPEvent event) {
        if (rv_classmates != null && rv_classmates.getAdapter() != null && rv_classmates.getAdapter().getItemCount() > 0) {
            rv_classmates.scrollToPosition(0);
        }
    }

    @Override
    public void onUserJoin(NewEnterEvent evt) {
        handleAdapterData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent evt) {
        handleAdapterData();
    }

    /**
     * Returns without touching the list when there is no room data or no student list, so the last
     * shown rows stay. Otherwise the list is cleared and refilled rather than replaced, because
     * the adapter keeps a reference to this same instance.
     */
    private void handleAdapterData() {
        if (activity == null || activity.getRoomData() == null) {
            return;
        }
        List<Room.User> studentUsers = activity.getRoomData().getStudents(false);
        if (studentUsers == null) {
            return;
        }
        if (userList == null) {
            userList = new ArrayList<>();
        } else {
            userList.clear();
        }
        userList.addAll(studentUsers);
        // Collections.sort is stable, so students with equal rates keep the order getStudents
        // returned them in.
        Collections.sort(userList, new UserOrderComparetor());
        adapter.notifyDataSetChanged();
    }

    /**
     * Descending order: a user with 0.9 gets -1 against one with 0.75 and sorts first, and equal
     * rates compare as 0.
     */
    private class UserOrderComparetor implements Comparator<Room.User> {
        @Override
        public int compare(Room.User lhs, Room.User rhs) {
            if (lhs.correct_rate > rhs.correct_rate) {
                return -1;
            } else if (lhs.correct_rate == rhs.correct_rate) {
                return 0;
            }
            return 1;
        }
    }

    class ClassMatesHolder extends RecyclerView.ViewHolder {
        ConstraintLayout class_item;
        ImageView iv_header;
        TextView tv_name;
        TextView tv_phone_num;
        TextView tv_correct_rate;
        TextView tv_state;
        public ClassMatesHolder(View itemView) {
            super(itemView);
            class_item = itemView.findViewById(R.id.class_item);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone_num = itemView.findViewById(R.id.tv_phone_num);
            tv_correct_rate = itemView.findViewById(R.id.tv_correct_rate);
            tv_state = itemView.findViewById(R.id.tv_state);
        }
    }

    class ClassMatesAdapter extends RecyclerView.Adapter<ClassMatesHolder> {
        private List<Room.User> userList;
        /**
         * Position of the row that last lost focus, or of the last row once it gains focus. The
         * next row to gain focus is compared with it to learn the direction of travel.
         */
        private int lastFocusIndex = 0;
        public ClassMatesAdapter(List<Room.User> userList) {
            this.userList = userList;
        }

        @NonNull
        @Override
        public ClassMatesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_wx_classmates_item, parent, false);
            return new ClassMatesHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ClassMatesHolder holder, int position) {
            // Reads the holder's current adapter position rather than the bound position argument.
            Room.User user = userList.get(holder.getAdapterPosition());
            if (activity != null) {
                GlideUtil.loadCircleImage(activity, holder.iv_header, user.head_img, R.drawable.default_icon, R.drawable.default_icon);
            }
            holder.tv_name.setText(user.name);
            if (user.contacts!=null && user.contacts.size()>0) {
                holder.tv_phone_num.setText(user.contacts.get(0).phone);
            } else {
                holder.tv_phone_num.setText("");
            }
            // correct_rate is a fraction, so 0.8567 becomes 85.67 and is shown with two decimals.
            double rate = user.correct_rate*100;
            holder.tv_correct_rate.setText(WxUtils.format("本课准确率：%.2f%%", rate));
            holder.tv_state.setText(user.living ? "在线":"离线");

            //设置焦点变化监听
            holder.class_item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Pages only on a one-step move. If row 4 loses focus, lastFocusIndex becomes
                    // 4; row 5 then gains focus and the list scrolls down. When the last row gains
                    // focus, lastFocusIndex is first set to that row, so no paging happens there.
                    if (hasFocus) {
                        if (holder.getAdapterPosition() == getItemCount()-1) {
                            lastFocusIndex = holder.getAdapterPosition();
                        }
                        if (holder.getAdapterPosition() != lastFocusIndex) {
                            if (Math.abs(holder.getAdapterPosition() - lastFocusIndex) == 1) {
                                scrollToNextPage(holder.getAdapterPosition() > lastFocusIndex);
                            }
                        }
                    } else {
                        // Recorded on focus loss, which fires before the next row gains focus and
                        // compares against it.
                        lastFocusIndex = holder.getAdapterPosition();
                    }
                }
            });
        }

        /**
         * screenCount is the span of fully visible rows. With first 3, last 7 and 20 items,
         * screenCount is 4: down targets 11, capped at 19, and up targets -1, clamped to 0.
         */
        private void scrollToNextPage(boolean down) {
           if (rv_classmates != null) {
               LinearLayoutManager layoutManager = (LinearLayoutManager) rv_classmates.getLayoutManager();
               int first = layoutManager.findFirstCompletelyVisibleItemPosition();
               int last = layoutManager.findLastCompletelyVisibleItemPosition();
               int screenCount = last - first;
               int maxCount = layoutManager.getItemCount();
               int target;
               if (down) {
                   target = last + screenCount;
                   if (maxCount <= target) {
                       target = maxCount - 1;
                   }
               } else {
                   target = first - screenCount;
                   if (target < 0) {
                       target = 0;
                   }
               }
               // With 5 items, first 0 and last 4, screenCount+1 is 5 ≥ 5, so everything fits and
               // an upward move leaves the list.
               if ((screenCount+1) >= maxCount && !down) { //全部条目在一屏内且向上移动 转移事件给父容器
                   EventBus.getDefault().post(new TabFocusEvent(1));
                   TabClassmatesFragment.mTagetIndex = 0;
               } else if (!down && first == 0){ //第一页 之上事件转移给父容器
                   EventBus.getDefault().post(new TabFocusEvent(1));
                   TabClassmatesFragment.mTagetIndex = 0;
               } else {
                   // The stored non-zero target lets the scroll listener move focus onto a row in
                   // the new page.
                   rv_classmates.scrollToPosition(target);
                   TabClassmatesFragment.mTagetIndex = target;
               }
           }
        }

        @Override
        public int getItemCount() {
            return userList == null ? 0 : userList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
