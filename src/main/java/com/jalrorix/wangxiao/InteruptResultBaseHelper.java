package com.jalrorix.wangxiao;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Schedule;

import java.util.List;

/**
 * 中断答题结果公示. The activity holds this and it hands every call to the version chosen by
 * result: 1 is the new screen (InteruptResultNewFragment); 0 and 2 (school instructors, whom only
 * the old screen shows as instructor with "--" placeholders) are the old one
 * (InteruptResultHelper, inflated from the ViewStub).
 */
public class InteruptResultBaseHelper {
    private static final int RESULT_NEW = 1;

    private final WangXiaoActivity activity;
    private final ViewStub viewStub;
    /**
     * Set for the old version only.
     */
    private InteruptResultHelper resultHelper;
    /**
     * New version: the frame that takes the ViewStub's place, and the fragment shown in it.
     */
    private ViewGroup container;
    private InteruptResultNewFragment resultFragment;

    public InteruptResultBaseHelper(WangXiaoActivity activity, ViewStub viewStub, int result) {
        this.activity = activity;
        this.viewStub = viewStub;
        if (result != RESULT_NEW) {
            resultHelper = new InteruptResultHelper(activity, viewStub);
        }
    }

    /**
     * Prepares the views ahead of show: the old version inflates its ViewStub, the new one puts
     * its empty container in the ViewStub's place.
     */
    public void initInteruptResult() {
        if (resultHelper != null) {
            resultHelper.initInteruptResult();
        } else {
            initContainer();
        }
    }

    public void onStageTimeTick(Schedule.Stage stage, int time) {
        if (resultHelper != null) {
            resultHelper.onStageTimeTick(stage, time);
        } else if (resultFragment != null) {
            resultFragment.onStageTimeTick(stage, time);
        }
    }

    /**
     * Shows the result, replaying its entrance. The new fragment reads the same list itself from
     * activity.getPkSummaryData(), which is what the activity passes here.
     */
    public void show(boolean is_prepare_interrupt, List<PkResult> groups_results) {
        if (resultHelper != null) {
            resultHelper.show(is_prepare_interrupt, groups_results);
            return;
        }
        initContainer();
        resultFragment = InteruptResultNewFragment.newInstance(is_prepare_interrupt);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), resultFragment)
                .commitAllowingStateLoss();
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (resultHelper != null) {
            resultHelper.hide();
            return;
        }
        if (resultFragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(resultFragment)
                    .commitAllowingStateLoss();
            resultFragment = null;
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Like ViewStub.inflate, but with an empty FrameLayout: it takes the stub's index, layout
     * params and id (the inflatedId if one is set) in the parent. Done once.
     */
    private void initContainer() {
        if (container != null) {
            return;
        }
        ViewGroup parent = (ViewGroup) viewStub.getParent();
        container = new FrameLayout(activity);
        container.setId(viewStub.getInflatedId() != View.NO_ID ? viewStub.getInflatedId() : viewStub.getId());
        container.setVisibility(View.GONE);
        int index = parent.indexOfChild(viewStub);
        parent.removeViewInLayout(viewStub);
        parent.addView(container, index, viewStub.getLayoutParams());
    }
}
