/*
 * Hosts a two-page tab pager, with an answer record page and a class member page, driven by D-pad
 * focus. Focus on a tab title switches the pager to its page and shows the underline indicator,
 * and selecting a page moves focus back onto the matching title, so focus and the current page
 * follow each other. The member tab's title carries live counts that setUserNum rewrites on join,
 * leave and stage events, and a TabFocusEvent lets other code move focus to a tab. The static
 * TabClassmatesFragment.mTagetIndex is shared state: page changes reset it to 0, and the answer
 * tab only switches pages while it is 0.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.ClassmatesVPEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.TabFocusEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.view.CustomSlidingTabLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionsClassmatesFragment extends BaseFragment {
    private static final String TAG = "QuestionsClassmatesFragment";

    QuestionClassmatesPageAdapter pageAdapter;

    private CustomSlidingTabLayout slidingTabLayout;
    private HackyViewPager tabVp;

    private TextView tv_tabTitleView_answer;//答题记录tab
    private TextView tv_tabTitleView_classmates;//班级成员tab
    /**
     * Subscription of the periodic focus logger; onDestroy disposes it.
     */
    private Disposable findViewFocusDisposable;

    public static QuestionsClassmatesFragment newInstance() {
        QuestionsClassmatesFragment fragment = new QuestionsClassmatesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_wx_main_right_tabs, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slidingTabLayout = view.findViewById(R.id.tabs_right);
        tabVp = view.findViewById(R.id.tab_vp_right);
        tabVp.setLocked(true);
        // Keeps both pages alive while they are off screen.
        tabVp.setOffscreenPageLimit(2);
        // The dimension comes in pixels and is converted to sp before it is handed to the tab
        // layout.
        int textsize = activity.getResources().getDimensionPixelSize(R.dimen.school_interrupt_pk_textsize_15sp);
        slidingTabLayout.setTextsize(Utils.px2sp(activity, textsize));
        setUserNum();
        pageAdapter = new QuestionClassmatesPageAdapter(getChildFragmentManager());
        tabVp.setAdapter(pageAdapter);
        slidingTabLayout.setViewPager(tabVp);

        // All of the tab wiring below needs the title views at index 0 and 1, hence the count
        // check.
        if (slidingTabLayout.getTabCount() > 1) {
            tv_tabTitleView_answer = slidingTabLayout.getTitleView(0);//答题记录
            tv_tabTitleView_classmates = slidingTabLayout.getTitleView(1);//班级成员
            tv_tabTitleView_answer.setFocusable(true);
            tv_tabTitleView_answer.setFocusableInTouchMode(true);
            tv_tabTitleView_classmates.setFocusable(true);
            tv_tabTitleView_classmates.setFocusableInTouchMode(true);
            tv_tabTitleView_answer.setNextFocusDownId(R.id.ll_order_answer_order);
            // Pointing right focus at the tab itself keeps the D-pad from leaving the member tab
            // to the right.
            tv_tabTitleView_classmates.setNextFocusRightId(tv_tabTitleView_classmates.getId());

            tabVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each page change posts ClassmatesVPEvent and resets the shared index before
                    // focus moves to the title of the selected page.
                    EventBus.getDefault().post(new ClassmatesVPEvent());
                    TabClassmatesFragment.mTagetIndex = 0;//tab切换默认重置
                    if (position == 1) {//高亮班级成员
                        tv_tabTitleView_classmates.requestFocus();
                    } else {//默认高亮答题记录
                        tv_tabTitleView_answer.requestFocus();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The answer tab's left focus target is decided once, here. It is the exercise
            // review's close button when that fragment is showing and the full-screen button
            // otherwise, and it is not updated when that fragment later appears or disappears.
            if (pageAdapter != null && pageAdapter.getCount() > 1) {
                TabAnswerRecordFragment answerFragment = (TabAnswerRecordFragment) pageAdapter.getItem(0);
             if(answerFragment.getExerciseReviewFragment()!=null&&answerFragment.getExerciseReviewFragment().isVisible()){//该Fragment不为空，且已经显示在屏幕上
                 tv_tabTitleView_answer.setNextFocusLeftId(R.id.btn_close_exercise);
            }else {
                 tv_tabTitleView_answer.setNextFocusLeftId(R.id.live_action_fullscreen);
                }
            }

            tv_tabTitleView_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // While mTagetIndex is nonzero, focus on the answer tab neither switches to
                    // page 0 nor shows the underline; losing focus always hides the indicator.
                    if (hasFocus && tabVp != null && tabVp.getAdapter() != null && tabVp.getAdapter().getCount() > 0) {
                        if (TabClassmatesFragment.mTagetIndex == 0) {
                            tabVp.setCurrentItem(0);
                            slidingTabLayout.setIndicatorHeight(3);//显示下划线
                        }
                    } else {
                        slidingTabLayout.setIndicatorHeight(0);//隐藏下划线
                    }

                }

            });

            tv_tabTitleView_classmates.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Switching to the member page needs at least two pages in the adapter.
                    if (hasFocus && tabVp != null && tabVp.getAdapter() != null && tabVp.getAdapter().getCount() > 1) {
                        tabVp.setCurrentItem(1);
                        slidingTabLayout.setIndicatorHeight(3);
                    } else {

                        slidingTabLayout.setIndicatorHeight(0);//隐藏下划线
                    }

                }

            });
        }
    }

    private void findViewFocus() {
        // Every 5 s, on the computation scheduler that interval uses by default, logs the
        // currently focused view. Exceptions such as a missing activity are caught so the timer
        // keeps running.
        findViewFocusDisposable = Observable.interval(5, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                try {
                    View findFocus = getWxActivity().getWindow().getDecorView().findFocus();
                    if (findFocus != null) {
                        Log.e("wzp", "当前焦点在：" + findFocus.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 切换tab，某种事件抛发，需单独handle
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabFocusEvent(TabFocusEvent event) {
        // Index 0 and 1 focus the answer tab and the member tab. Any other index, or a title view
        // not yet created, is ignored. Focusing a title then switches the page through its focus
        // listener.
        if (event != null) {
            switch (event.index) {
                case 0:
                    if (tv_tabTitleView_answer != null)
                        tv_tabTitleView_answer.requestFocus();
                    break;
                case 1:
                    if (tv_tabTitleView_classmates != null)
                        tv_tabTitleView_classmates.requestFocus();
                    break;
            }
        }
    }


    @Override
    public void onUserJoin(NewEnterEvent event) {
        setUserNum();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        setUserNum();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        // The title refresh is skipped when no stage is set and while the member title text
        // contains a backslash.
        if (activity.currentStage != null) {
            if (slidingTabLayout != null
                    && slidingTabLayout.getTabCount() > 0
                    && slidingTabLayout.getTitleView(1) != null
                    && slidingTabLayout.getTitleView(1).getText() != null
                    && !slidingTabLayout.getTitleView(1).getText().toString().contains("\\")
                    ) {
                setUserNum();
            }

        }
    }

    /**
     * Writes only into the second tab's title. Without an activity, room data or that title view
     * it returns with nothing changed. The two counts come from getStudents called with true and
     * with false.
     */
    private void setUserNum() {
        if (activity != null && activity.getRoomData() != null) {
            Room roomData = activity.getRoomData();
            List<Room.User> students = roomData.getStudents(true);
            List<Room.User> visitors = roomData.getStudents(false);
            // A null list counts as 0. Example: 3 students in the room out of 12 give
            // "班级成员（3/12）".
            int studentsSize = students == null ? 0 : students.size();
            int visitorsSize = visitors == null ? 0 : visitors.size();
            String title = WxUtils.format("班级成员（%d/%d）", studentsSize, visitorsSize);
            if (slidingTabLayout != null
                    && slidingTabLayout.getTabCount() > 0
                    && slidingTabLayout.getTitleView(1) != null) {
                slidingTabLayout.getTitleView(1).setText(title);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the focus logger only if it was started and is still active.
        if (findViewFocusDisposable != null && !findViewFocusDisposable.isDisposed()) {
            findViewFocusDisposable.dispose();
        }

    }
}
