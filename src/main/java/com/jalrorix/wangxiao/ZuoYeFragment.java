/*
 * Loads the homework list from the link the activity keeps under "exercise" and builds one row per
 * exercise into a LinearLayout. The request runs on an io thread and its result comes back on the
 * main thread. The Disposable is kept so that onDestroy can cancel a load still running. A missing
 * link, a failed request, or a null or empty list all end with the "本节课没有作业" title. The stage
 * countdown is written separately on each onStageTimeTick.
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

import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Zuoye;
import com.jalrorix.wangxiao.util.WxUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The "布置作业" stage: the lesson's homework from the class's "exercise" url, its title, tips and
 * exercises with their credits; tapping an exercise opens it.
 */
public class ZuoYeFragment extends BaseFragment {
    private TextView titleView;
    private TextView tipsView;
    private TextView timeView;
    private LinearLayout listView;
    /**
     * The single homework request, set in onSubscribe and disposed in onDestroy.
     */
    private Disposable disposable;

    public static ZuoYeFragment newInstance() {
        return new ZuoYeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_zuo_ye, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.zuo_ye_stage_title);
        tipsView = view.findViewById(R.id.zuo_ye_stage_tips);
        timeView = view.findViewById(R.id.zuo_ye_stage_time);
        listView = view.findViewById(R.id.zuo_ye_stage_list);
        // Runs after the views are found, because both showZuoye and showEmpty write to them; each
        // newly created view loads again.
        loadZuoye();
    }

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int timeLeft) {
        if (timeView != null) {
            timeView.setText(WxUtils.makeTimeString(timeLeft));
        }
    }

    private void loadZuoye() {
        String url = activity.getHttpUrls().get("exercise");
        // A missing or empty link skips the request and shows the empty title at once.
        if (TextUtils.isEmpty(url)) {
            showEmpty();
            return;
        }
        ApiHandler.getBaseApi().getKehouZuoYe(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Zuoye>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Zuoye zuoye) {
                        showZuoye(zuoye);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "getKehouZuoYe");
                        // A failure is logged and shown as no homework; nothing retries.
                        showEmpty();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showEmpty() {
        if (titleView != null) {
            titleView.setText("本节课没有作业");
        }
    }

    private void showZuoye(Zuoye zuoye) {
        // The answer can come after the view is gone but before onDestroy disposes the request, so
        // it is dropped then.
        if (activity == null || getView() == null) {
            return;
        }
        if (zuoye == null || zuoye.exercise == null || zuoye.exercise.isEmpty()) {
            showEmpty();
            return;
        }
        // The sound plays only when there is at least one exercise to show.
        activity.playSound(BaseActivity.SOUND_ZUOYE);
        titleView.setText(zuoye.title);
        tipsView.setText(zuoye.tips);
        // Rows from an earlier result are cleared so a second answer does not duplicate the list.
        listView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < zuoye.exercise.size(); i++) {
            final Zuoye.ExerciseBean bean = zuoye.exercise.get(i);
            View item = inflater.inflate(R.layout.wx_item_zuo_ye_stage, listView, false);
            TextView title = item.findViewById(R.id.zuo_ye_stage_item_title);
            TextView score = item.findViewById(R.id.zuo_ye_stage_item_score);
            // Numbering starts at 1 and "<br>" becomes a line break: a second item titled
            // "Read<br>aloud" shows "2.Read" with "aloud" on the next line, and a null title shows
            // just "2.".
            title.setText((i + 1) + "." + (bean.title == null ? "" : bean.title.replaceAll("<br>", "\n")));
            // A score of 5 shows as "+5学分".
            score.setText(WxUtils.format("+%s学分", String.valueOf(bean.score)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is checked again because a tap can come after detach; items
                    // with no target do nothing when tapped.
                    if (activity != null && !TextUtils.isEmpty(bean.target)) {
                        activity.openView(bean.target);
                    }
                }
            });
            listView.addView(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
