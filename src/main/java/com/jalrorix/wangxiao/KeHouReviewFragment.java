/*
 * Adapts the after-class screen for review. It adds a back button and shows a loading image
 * instead of the content while the host ReviewActivity reports a submission in progress. It
 * restores the content when a ReviewSubmitEvent arrives. It also hides the fifth tab, the second
 * tab row and the progress display, and swaps in its own score adapter.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.jalrorix.wangxiao.adapter.WxScoreAdapter;
import com.jalrorix.wangxiao.event.ReviewSubmitEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeHouReviewFragment extends KeHouFragment {

    View contentView;
    ImageView loadingView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loading_layout);
        loadingView.setImageResource(R.drawable.wx_khtjdd);
        contentView = view.findViewById(R.id.content_layout);
        View backView = view.findViewById(R.id.kehou_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // The cast requires the host activity to be a ReviewActivity.
        if (((ReviewActivity) activity).isSubmiting()) {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        selectTab(0);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tabs[4].setVisibility(View.GONE);
        tabLayout2.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread so it can touch views; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSubmit(ReviewSubmitEvent event) {
        loadingView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * The percent value is ignored; progress is never shown here.
     */
    @Override
    protected void updateProgress(int percent) {
        tvRate.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The adapter passed in is discarded and replaced by one built from
     * classScoreData.scoreDetails with the flag set to true.
     */
    @Override
    protected void setScoreAdapter(WxScoreAdapter scoreAdapter) {
        super.setScoreAdapter(new WxScoreAdapter(activity, true,
                classScoreData.scoreDetails, activity.getRoomData()));
    }
}
