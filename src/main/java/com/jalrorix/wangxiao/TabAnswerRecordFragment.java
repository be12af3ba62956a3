/*
 * Shows a D-pad navigable list of the exercises reached so far in the lesson schedule, each with
 * its correct rate, sortable by answer order or by correct rate, and opens a review panel for a
 * chosen row. On the first stage change event, getAllExerciseData builds allExercisesData on an io
 * thread from every schedule stage holding exercises, and getCurrentExercise picks the exercise
 * that marks the cutoff. addExerciseData then copies allExercisesData up to that exercise into
 * exercisesData, which is the list the adapter displays, merges rates from rateList, sorts by
 * orderType and refreshes. Focusing a sort button switches orderType and re-sorts. Clicking a row
 * shows the review fragment inside contentView, and hiding it sends focus back to that row through
 * the adapter's clickItemIndex and setFocus flags.
 */
package com.jalrorix.wangxiao;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valletix.wangxiao_plugin.ExerciseReviewFragment;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.ExerciseCorrectRate;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.ClassmatesVPEvent;
import com.jalrorix.wangxiao.event.ExerciseCorrectRateEvent;
import com.jalrorix.wangxiao.event.KeHouTabFocusEvent;
import com.jalrorix.wangxiao.event.OnKeyDownBackEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joor.Reflect;

public class TabAnswerRecordFragment extends BaseFragment {
    private LinearLayout ll_order_collect_rate;
    private LinearLayout ll_order_answer_order;
    private ImageView iv_icon_answer_order;
    private ImageView iv_icon_collect_rate;
    private TextView tv_order_answer;
    private TextView tv_order_collect_rate;
    private RecyclerView rv_answer_record;
    private ImageView iv_close;

    private ViewGroup contentView;
    private LinearLayoutManager layoutManager;

    /**
     * Rows currently shown; the adapter holds this same list object, so addExerciseData clears and
     * refills it in place; giving this field another list would leave the adapter showing the old
     * one.
     */
    private List<ExerciseReview.ExerciseReviewBean> exercisesData;
    private AnswerRecordAdapter adapter;
    /**
     * Sort modes, compared by value with orderType: 1 sorts ascending by index, 2 sorts ascending
     * by correct_rate_total.
     */
    private static int ORDER_TYPE_ANSWER_POSITIVE = 1;      //内容的正序排序
    private static int ORDER_TYPE_CORRECT_RATE_POSITIVE = 2;//正确率正序排序
    /**
     * Active sort mode; changed only when a sort button gains focus, and reapplied each time
     * addExerciseData rebuilds the rows.
     */
    private int orderType = ORDER_TYPE_ANSWER_POSITIVE;
    /**
     * Latest per-exercise rates from ExerciseCorrectRateEvent; while null, rows keep whatever
     * correct_rate_total they already hold.
     */
    private List<ExerciseCorrectRate> rateList;
    /**
     * Created on the first row click and reused afterwards; its methods are reached by name
     * through jOOR reflection.
     */
    private BaseFragment exerciseReviewFragment;
    /**
     * Every exercise in the schedule, one per stage with exercises, numbered from 1; exercisesData
     * is built as a prefix of it cut at currentExercise.
     */
    private List<ExerciseReview.ExerciseReviewBean> allExercisesData;
    /**
     * Subscription of the background schedule parse, kept so onDestroy can dispose it.
     */
    private Disposable exerciseDisposable;
    public static final String EXERCISE_REVIEW_FRAGMENT_TAG = "ExerciseReviewFragmentTag";
    /**
     * Cutoff exercise: rows are shown up to and including this one, and while it is null
     * addExerciseData adds no rows.
     */
    private Exercise currentExercise;
    /**
     * Scroll view taken from the review fragment and linked with iv_close for up and down focus.
     */
    private ScrollView exerciseScrollView;

    public static TabAnswerRecordFragment newInstance(){
        return new TabAnswerRecordFragment();
    }


    /**
     * 如果有练习查看的弹窗，关闭弹窗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyDownBack(OnKeyDownBackEvent event) {
        // Runs on every back-key event, whether or not the review is open; hiding also posts the
        // event that shows the exercise tabs again.
        hideReviewExerciseFragemtn();
    }

    /**
     * 每个练习的正确率
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExerciseCorrectRate(ExerciseCorrectRateEvent event) {
        if (event != null) {
            // The rates are stored and applied to the shown rows right away.
            rateList = event.rateList;
            if (adapter != null) {
                // Rebuild only once initData has created the adapter; before that the rates wait
                // in rateList for the next rebuild.
                addExerciseData();
            }
        }
    }

    /**
     * 滑动到顶部
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassmatesVpChanged(ClassmatesVPEvent event) {
        // Scrolls only when the list has rows, so an empty list is left alone.
        if (rv_answer_record != null && rv_answer_record.getAdapter() != null && rv_answer_record.getAdapter().getItemCount() > 0) {
            rv_answer_record.scrollToPosition(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the background parse so its onNext is not delivered to this fragment after
        // destruction.
        if (exerciseDisposable != null && !exerciseDisposable.isDisposed()) {
            exerciseDisposable.dispose();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wx_tab_answer_record, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must run before initData, which sets up rv_answer_record found here.
        findView(view);
        initData();
    }

    private void findView(View view) {
        rv_answer_record = view.findViewById(R.id.rv_answer_record);
        ll_order_answer_order = view.findViewById(R.id.ll_order_answer_order);
        ll_order_collect_rate = view.findViewById(R.id.ll_order_collect_rate);

        iv_icon_answer_order = view.findViewById(R.id.iv_icon_answer_order);
        iv_icon_collect_rate = view.findViewById(R.id.iv_icon_collect_rate);
        tv_order_answer = view.findViewById(R.id.tv_order_answer);
        tv_order_collect_rate = view.findViewById(R.id.tv_order_collect_rate);

        //焦点右移时停留在正确率排序按钮上
        ll_order_collect_rate.setNextFocusRightId(ll_order_collect_rate.getId());
        // Down from the answer-order button goes to a row's answer_item id, so focus can enter the
        // list even though the RecyclerView itself takes no focus; the rate button's right-focus
        // points at itself so D-pad right stays on it.
        ll_order_answer_order.setNextFocusDownId(R.id.answer_item);

        //练习查看弹窗，顶部关闭按钮
        if (getWxActivity() != null) {
            // The review panel is inflated once from the activity's exercise_analyse_frame and
            // kept hidden; if getWxActivity() returns null here, contentView and iv_close stay
            // null and row clicks show nothing.
            contentView = (ViewGroup) getWxActivity().exercise_analyse_frame.inflate();
            contentView.setVisibility(View.GONE);
            iv_close = contentView.findViewById(R.id.btn_close_exercise);
            iv_close.setVisibility(View.VISIBLE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideReviewExerciseFragemtn();
                }
            });
        }

        // The list itself takes no focus, so D-pad moves land on the row items directly.
        rv_answer_record.setFocusable(false);
        rv_answer_record.setFocusableInTouchMode(false);

        // Focusing a sort button is what selects its order; no click handler is set, so moving
        // focus across the bar re-sorts the list.
        ll_order_answer_order.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                handleAnswerOrderFocus(b);
            }
        });
        ll_order_collect_rate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                handleCorrectRateFocus(b);
            }
        });
    }

    private void initData() {
        exercisesData = new ArrayList<>();
        // The adapter gets the same list object that addExerciseData later clears and refills.
        adapter = new AnswerRecordAdapter(exercisesData);
        layoutManager = new LinearLayoutManager(this.activity);
        rv_answer_record.setLayoutManager(layoutManager);
        rv_answer_record.addItemDecoration(new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL));
        rv_answer_record.setAdapter(adapter);
    }

    /**
     * 按照答题顺序排列
     */
    private void handleAnswerOrderFocus(boolean focus) {
        // Highlights this button and greys the other, since only one order is active at a time.
        if (focus) {
            tv_order_answer.setTextColor(ContextCompat.getColor(activity, R.color.dialog_success_text_color));
            iv_icon_answer_order.setImageResource(R.drawable.icon_answer_positive_order_blue);

            tv_order_collect_rate.setTextColor(ContextCompat.getColor(activity, R.color.actionbar_subtitle_color));
            iv_icon_collect_rate.setImageResource(R.drawable.icon_rate_positive_order_gray);
            // Re-sorts only when the mode actually changes, so focus moving back and forth between
            // the button and the list does not re-sort and rebind each time.
            if (orderType != ORDER_TYPE_ANSWER_POSITIVE) {
                orderByAnswer();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            orderType = ORDER_TYPE_ANSWER_POSITIVE;
        } else {
            // Losing focus only greys the button; orderType stays, and a focused row re-highlights
            // the active button.
            tv_order_answer.setTextColor(ContextCompat.getColor(activity, R.color.actionbar_subtitle_color));
            iv_icon_answer_order.setImageResource(R.drawable.icon_answer_positive_order_gray);
        }
    }

    /**
     * 按照正确率排列
     */
    private void handleCorrectRateFocus(boolean focus) {
        if (focus) {
            tv_order_collect_rate.setTextColor(ContextCompat.getColor(activity, R.color.dialog_success_text_color));
            iv_icon_collect_rate.setImageResource(R.drawable.icon_rate_positive_order_blue);

            tv_order_answer.setTextColor(ContextCompat.getColor(activity, R.color.actionbar_subtitle_color));
            iv_icon_answer_order.setImageResource(R.drawable.icon_answer_positive_order_gray);

            // As for answer order: sort and rebind only when switching from the other mode.
            if (orderType != ORDER_TYPE_CORRECT_RATE_POSITIVE) {
                orderByCorrectRate();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }


            orderType = ORDER_TYPE_CORRECT_RATE_POSITIVE;
        } else {
            tv_order_collect_rate.setTextColor(ContextCompat.getColor(activity, R.color.actionbar_subtitle_color));
            iv_icon_collect_rate.setImageResource(R.drawable.icon_rate_positive_order_gray);
        }
    }


    class AnswerHolder extends RecyclerView.ViewHolder {
        ConstraintLayout answer_item;
        TextView tv_answer_index;
        TextView tv_answer_title;
        TextView tv_collect_rate;
        ImageView iv_focus_icon;

        public AnswerHolder(View itemView) {
            super(itemView);
            answer_item = itemView.findViewById(R.id.answer_item);
            tv_answer_index = itemView.findViewById(R.id.tv_answer_index);
            tv_answer_title = itemView.findViewById(R.id.tv_answer_title);
            tv_collect_rate = itemView.findViewById(R.id.tv_collect_rate);
            iv_focus_icon = itemView.findViewById(R.id.iv_focus_icon);
        }
    }

    /**
     * Binds exercisesData rows and remembers which row opened the review so focus can be restored
     * to it afterwards.
     */
    class AnswerRecordAdapter extends RecyclerView.Adapter<AnswerHolder> {
        private List<ExerciseReview.ExerciseReviewBean> exercisesData;
        /**
         * Adapter position of the row that opened the review, or -1 when none is pending.
         */
        private int clickItemIndex = -1;
        /**
         * When true, the next bind of the clicked row requests focus, then both flags reset, so
         * focus is restored once.
         */
        private boolean setFocus;

        public AnswerRecordAdapter(List<ExerciseReview.ExerciseReviewBean> exercisesData) {
            this.exercisesData = exercisesData;
        }

        @NonNull
        @Override
        public AnswerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.layout_wx_answer_record_item, parent, false);
            return new AnswerHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull final AnswerHolder holder, final int position) {
            //从练习查看回来焦点
            if (setFocus && clickItemIndex != -1 && clickItemIndex == holder.getAdapterPosition()) {
                // hideReviewExerciseFragemtn sets the flag and scrolls to clickItemIndex so this
                // row gets rebound; resetting afterwards stops later binds from pulling focus back
                // here.
                holder.answer_item.requestFocus();
                setFocus = false;
                clickItemIndex = -1;
            }

            ExerciseReview.ExerciseReviewBean exerciseReviewBean = exercisesData.get(position);
            holder.tv_answer_index.setText(exerciseReviewBean.index + "");
            // Right-focus points at the row itself, keeping D-pad right inside the list.
            holder.answer_item.setNextFocusRightId(holder.answer_item.getId());
            if (exerciseReviewBean.content != null && exerciseReviewBean.content.question != null && exerciseReviewBean.content.question.text != null)
                holder.tv_answer_title.setText(exerciseReviewBean.content.question.text);
            // correct_rate_total is a fraction: 0.8765 is multiplied to 87.65 and formatted with
            // two decimals, and %% adds the literal percent sign.
            holder.tv_collect_rate.setText(WxUtils.format("正确率%.2f%%", exerciseReviewBean.correct_rate_total * 100));

            holder.answer_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the position before opening the review so hideReviewExerciseFragemtn
                    // can scroll back and refocus this row.
                    clickItemIndex = holder.getAdapterPosition();
                    showReviewExerciseFragment(holder.getAdapterPosition());
                }
            });

            holder.answer_item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        holder.iv_focus_icon.setVisibility(View.VISIBLE);
                        holder.tv_answer_title.setTextColor(ContextCompat.getColor(activity, R.color.dialog_success_text_color));
                        holder.tv_answer_index.setTextColor(ContextCompat.getColor(activity, R.color.dialog_success_text_color));
                        holder.tv_answer_index.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_bg_blue));

                        // Only the first row links up-focus to the active sort button; other rows
                        // clear it so up moves within the list. position is the bind-time value,
                        // and each re-sort here is followed by notifyDataSetChanged, which rebinds
                        // every row.
                        if (orderType == ORDER_TYPE_ANSWER_POSITIVE && activity != null) {
                            if (position == 0) {
                                holder.answer_item.setNextFocusUpId(R.id.ll_order_answer_order);
                            } else {
                                holder.answer_item.setNextFocusUpId(View.NO_ID);
                            }
                            // Moving focus from the button into the list greyed it; this restores
                            // the highlight, comparing against a ColorStateList of the highlight
                            // color so the views are reset only when not already highlighted.
                            if (!ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dialog_success_text_color)).equals(tv_order_answer.getTextColors())) {
                                tv_order_answer.setTextColor(ContextCompat.getColor(activity, R.color.dialog_success_text_color));
                                iv_icon_answer_order.setImageResource(R.drawable.icon_answer_positive_order_blue);
                            }
                        } else if (orderType == ORDER_TYPE_CORRECT_RATE_POSITIVE && activity != null) {
                            if (position == 0) {
                                holder.answer_item.setNextFocusUpId(R.id.ll_order_collect_rate);
                            } else {
                                holder.answer_item.setNextFocusUpId(View.NO_ID);
                            }

                            if (!ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dialog_success_text_color)).equals(tv_order_collect_rate.getTextColors())) {
                                tv_order_collect_rate.setTextColor(ContextCompat.getColor(activity, R.color.dialog_success_text_color));
                                iv_icon_collect_rate.setImageResource(R.drawable.icon_rate_positive_order_blue);
                            }

                        }
                    } else {
                        // An unfocused row returns to grey text, the plain circle and a hidden
                        // focus icon.
                        holder.iv_focus_icon.setVisibility(View.INVISIBLE);
                        holder.tv_answer_title.setTextColor(ContextCompat.getColor(activity, R.color.actionbar_subtitle_color));
                        holder.tv_answer_index.setTextColor(ContextCompat.getColor(activity, R.color.actionbar_subtitle_color));
                        holder.tv_answer_index.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_bg));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts zero when no list was given.
            return exercisesData == null ? 0 : exercisesData.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so after a re-sort an id follows the slot, not the exercise.
            return position;
        }

        public int getClickItemIndex() {
            return clickItemIndex;
        }

        public void setSetFocus(boolean setFocus) {
            this.setFocus = setFocus;
        }
    }


    /**
     * 按照答题顺序升序排列
     */
    private class AnswerOrderComparetor implements Comparator<ExerciseReview.ExerciseReviewBean> {

        @Override
        public int compare(ExerciseReview.ExerciseReviewBean exerciseReviewBean, ExerciseReview.ExerciseReviewBean exerciseReviewBean1) {
            // Ascending by index; equal indexes return 0, and Collections.sort is stable, so such
            // rows keep their current relative order.
            if (exerciseReviewBean.index > exerciseReviewBean1.index) {
                return 1;
            } else if (exerciseReviewBean.index == exerciseReviewBean1.index) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 按照正确率升序排列
     */
    private class CorrectRateOrderComparetor implements Comparator<ExerciseReview.ExerciseReviewBean> {

        @Override
        public int compare(ExerciseReview.ExerciseReviewBean exerciseReviewBean, ExerciseReview.ExerciseReviewBean exerciseReviewBean1) {
            // Ascending by correct_rate_total, lowest first: rates 0.9, 0.3, 0.6 sort to 0.3, 0.6,
            // 0.9; ties keep their prior relative order.
            if (exerciseReviewBean.correct_rate_total > exerciseReviewBean1.correct_rate_total) {
                return 1;
            } else if (exerciseReviewBean.correct_rate_total == exerciseReviewBean1.correct_rate_total) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 显示练习查看
     */
    private void showReviewExerciseFragment(int index) {
        // Does nothing if findView could not inflate the panel.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.back).setVisibility(View.GONE);

            // First call creates the fragment and hands it exercisesData and the clicked index; a
            // method renamed in ExerciseReviewFragment fails only at runtime here, as a jOOR
            // ReflectException.
            if (exerciseReviewFragment == null) {
                exerciseReviewFragment = new ExerciseReviewFragment();
                Reflect.on(exerciseReviewFragment).call("setExerciseList", exercisesData, index, true);
            }

            // Reflect's get() returns the called method's result; the scroll view and iv_close are
            // then linked so up and down move between the close button and the review content.
            exerciseScrollView = Reflect.on(exerciseReviewFragment).call("getScrollView").get();
            if (exerciseScrollView != null && iv_close != null) {
                iv_close.setNextFocusDownId(exerciseScrollView.getId());
                exerciseScrollView.setNextFocusUpId(iv_close.getId());
            }

            //隐藏练习切换tab
            EventBus.getDefault().post(new KeHouTabFocusEvent(false));

            // A fragment already on screen just switches index; otherwise it is given the rows
            // again and placed in R.id.exercise_analyse under EXERCISE_REVIEW_FRAGMENT_TAG.
            // commitAllowingStateLoss lets the transaction run even after the activity saved its
            // state, with that change not restored later.
            if (exerciseReviewFragment.isVisible()) {
                Reflect.on(exerciseReviewFragment).call("setIndex", index);
            } else {
                Reflect.on(exerciseReviewFragment).call("setExerciseList", exercisesData, index, true);
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.exercise_analyse, exerciseReviewFragment, EXERCISE_REVIEW_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }
        }

    }

    /**
     * 隐藏练习查看弹窗
     */
    private void hideReviewExerciseFragemtn() {
        // Removes the fragment but keeps the reference, so the next click reuses it through the
        // not-visible branch of showReviewExerciseFragment.
        if (exerciseReviewFragment != null) {
            if (activity != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .remove(exerciseReviewFragment)
                        .commitAllowingStateLoss();
            }
        }
        //显示练习切换tab
        EventBus.getDefault().post(new KeHouTabFocusEvent(true));

        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        // Only when a row opened the review: rebinding with setFocus set lets onBindViewHolder
        // give focus back to that row, and scrolling there makes sure it is bound.
        if (adapter != null && adapter.getClickItemIndex() != -1) {
            adapter.setSetFocus(true);
            adapter.notifyDataSetChanged();
            rv_answer_record.scrollToPosition(adapter.getClickItemIndex());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        // Ignores events until the activity has a current stage.
        if (activity.currentStage == null) {
            return;
        }

        // First load refreshes statistics and builds the full exercise list. Later events act by
        // stage name: the result-display stage refetches all rates, the video stage rebuilds the
        // rows, and the answering stage only updates currentExercise, so rows change at a later
        // rebuild.
        if (allExercisesData == null || allExercisesData.size() == 0) {
            getWxActivity().getExercisesStatistics();
            getAllExerciseData();
        } else {
            if (activity.isCurrentStage("中断答题结果公示")) {
                //刷新所有正确率统计
                getWxActivity().getExercisesStatistics();
            } else if (activity.isCurrentStage("视频授课")) {
                //刷新答题记录
                addExerciseData();
            } else if (activity.isCurrentStage("中断答题中")) {
                //刷新当前练习
                getCurrentExercise(true);
            }
        }
    }

    private void getAllExerciseData() {
        if (activity == null) {
            return;
        }

        // Walks every schedule stage on an io thread and keeps those whose content is a JSON
        // object with an exercises array, numbering them in schedule order. Example: stages video,
        // A with one exercise, B with an empty array, C with two give rows A as 1 and C's first
        // exercise as 2; B is skipped without using a number.
        Observable.create(new ObservableOnSubscribe<List<ExerciseReview.ExerciseReviewBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ExerciseReview.ExerciseReviewBean>> emitter) throws Exception {
                List<ExerciseReview.ExerciseReviewBean> beanList = new ArrayList<>();
                Type t = new TypeToken<List<Exercise>>() {
                }.getType();
                int index = 0;
                // The error goes to onError, which only logs it, and no list is emitted.
                if (getWxActivity() == null) {
                    emitter.onError(new Throwable("WxActivity is null"));
                    return;
                }
                for (Schedule.Stage stage : getWxActivity().getScheduleData().stages) {
                    //content为练习
                    if (stage.content != null && stage.content.isJsonObject() && stage.content.getAsJsonObject().has("exercises")) {
                        JsonArray jsonArray = stage.content.getAsJsonObject().get("exercises").getAsJsonArray();
                        if (jsonArray != null) {
                            // The TypeToken type lets Gson build a typed List of Exercise from the
                            // array.
                            List<Exercise> exercises = new Gson().fromJson(jsonArray, t);

                            if (exercises == null || exercises.size() <= 0) {
                                continue;
                            }
                            index++;
                            //多个练习的情况下，只取第一个
                            Exercise exercise = exercises.get(0);
                            ExerciseReview.ExerciseReviewBean bean = new ExerciseReview.ExerciseReviewBean();

                            bean.content = exercise;
                            bean.index = index;
                            beanList.add(bean);
                        }
                    }
                }
                // The whole list arrives in a single onNext.
                emitter.onNext(beanList);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ExerciseReview.ExerciseReviewBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the subscribing thread before the background work
                        // emits, so allExercisesData is reset and currentExercise is chosen from
                        // past stages before onNext calls addExerciseData.
                        exerciseDisposable = d;

                        if (allExercisesData == null) {
                            allExercisesData = new ArrayList<>();
                        } else {
                            allExercisesData.clear();
                        }
                        getCurrentExercise(false);
                    }

                    @Override
                    public void onNext(List<ExerciseReview.ExerciseReviewBean> beans) {
                        if (beans != null) {
                            // Replaces the reset list with the emitted one, then builds the shown
                            // rows from it.
                            allExercisesData = beans;
                            addExerciseData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the list stays empty and the next stage event
                        // with empty data tries again.
                        Logger.e(e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取当前的练习：当前环节的练习，或已过去的最后一个练习
     */
    private void getCurrentExercise(boolean isCurrentStage) {
        Type t = new TypeToken<List<Exercise>>() {
        }.getType();

        JsonArray jsonArray = null;
        // false scans from the last stage backwards and takes the first stage with exercises whose
        // state equals 已过去, which is the latest such stage in schedule order; true reads the
        // activity's current stage content.
        if (!isCurrentStage) {
            List<Schedule.Stage> stages = getWxActivity().getScheduleData().stages;
            for (int i = stages.size() - 1; i >= 0; i--) {
                Schedule.Stage stage = stages.get(i);
                if (stage.content != null && stage.content.isJsonObject() && stage.content.getAsJsonObject().has("exercises") && stage.state.equals("已过去")) {
                    jsonArray = stage.content.getAsJsonObject().get("exercises").getAsJsonArray();
                    break;
                }
            }
        } else {
            JsonObject content = (JsonObject) activity.currentStage.content;
            if (content != null && content.has("exercises")) {
                jsonArray = content.get("exercises").getAsJsonArray();
            }

        }

        // If no stage matches or the array is empty, currentExercise keeps its previous value.
        if (jsonArray != null) {
            List<Exercise> exercises = new Gson().fromJson(jsonArray, t);

            if (exercises == null || exercises.size() <= 0) {
                return;
            }
            //多个练习的情况下，只取第一个
            currentExercise = exercises.get(0);
        }
    }

    /**
     * 把截止到当前(已过去)的练习加入习题集内
     */
    private void addExerciseData() {
        // Clears in place so the adapter keeps the same list object.
        if (exercisesData == null) {
            exercisesData = new ArrayList<>();
        } else {
            exercisesData.clear();
        }
        // Without a cutoff exercise no rows are added and the adapter is not notified.
        if (currentExercise != null) {
            if (allExercisesData != null) {
                // Copies rows in schedule order up to and including the one whose content id
                // matches currentExercise.id. Example: ids 11, 12, 13, 14 with current 13 give
                // rows 11, 12, 13; if no id matches, every row is copied.
                for (int i = 0; i < allExercisesData.size(); i++) {
                    ExerciseReview.ExerciseReviewBean bean = allExercisesData.get(i);
                    exercisesData.add(bean);
                    if (bean.content.id == currentExercise.id) {
                        break;
                    }
                }
            }

            // For each row, every rate whose exerciseId string equals the row's id as text is
            // applied, so with duplicates the last one in rateList wins. The beans are the same
            // objects held in allExercisesData, so the rate is kept there too.
            if (exercisesData != null && rateList != null) {
                for (ExerciseReview.ExerciseReviewBean bean : exercisesData) {
                    for (ExerciseCorrectRate rate : rateList) {
                        if (rate.exerciseId.equals("" + bean.content.id)) {
                            bean.correct_rate_total = rate.correct_rate;
                        }
                    }
                }
            }

            // Reapplies the chosen order so a rebuild does not reset the sort.
            if (orderType == ORDER_TYPE_ANSWER_POSITIVE) {
                orderByAnswer();
            } else if (orderType == ORDER_TYPE_CORRECT_RATE_POSITIVE) {
                orderByCorrectRate();
            }

            adapter.notifyDataSetChanged();
            // Scrolls to the last row: the newest exercise in answer order, or the highest rate in
            // rate order.
            rv_answer_record.scrollToPosition(exercisesData.size() - 1);
        }


    }

    /**
     * 按照答题顺序排列
     */
    private void orderByAnswer() {
        // Sorts in place; callers notify the adapter.
        if (exercisesData != null)
            Collections.sort(exercisesData, new TabAnswerRecordFragment.AnswerOrderComparetor());
    }

    /**
     * 按照正确率排列
     */
    private void orderByCorrectRate() {
        if (exercisesData != null)
            Collections.sort(exercisesData, new TabAnswerRecordFragment.CorrectRateOrderComparetor());
    }

    /**
     * Returns the review fragment, null until the first row click.
     */
    public BaseFragment getExerciseReviewFragment() {
        return exerciseReviewFragment;
    }

}
