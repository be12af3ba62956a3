/*
 * Steps through the medal list with index, showing one medal at a time. Claiming disables the
 * button and calls the medal's url on an IO thread. On success it posts the medal and moves on
 * through next, which closes the screen after the last medal. On failure it re-enables the button
 * so the same medal can be tried again. Share is independent of claiming: it draws the current
 * card into a bitmap, writes it to the cache dir and hands the file to the share dialog.
 */
package com.jalrorix.wangxiao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.ImageUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.MedalInfo;
import com.jalrorix.wangxiao.bean.MedalQueryInfo;
import com.jalrorix.wangxiao.util.WxUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The medals earned in a lesson, opened from the after-class screen with the extras "medal_msg"
 * (the medals), "user_name", "user_headimg" and "hide_share". Each medal is shown in turn and
 * claimed at its url; a claimed medal is posted on EventBus so the after-class screen drops it.
 * The screen closes after the last one.
 */
public class GetMedalActivity extends AbsFunctionActivity {
    /**
     * Filled from the "medal_msg" extra in onCreate and replaced there by a copy that this screen
     * owns.
     */
    private List<MedalQueryInfo.MedalMsg> medals;
    /**
     * Position of the medal on screen; only next raises it, and only while it is below the last
     * position.
     */
    private int index;
    private View contentView;
    private ImageView medalImg;
    private TextView medalName;
    private TextView medalDesc;
    private TextView medalCount;
    private TextView claimBtn;
    private Disposable claimDisposable;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_get_medal);
        // The extra is a Serializable, so the cast to the list type is unchecked.
        medals = (List<MedalQueryInfo.MedalMsg>) getIntent().getSerializableExtra("medal_msg");
        // Nothing to show, so the screen closes before any view lookup; showMedal would otherwise
        // read an empty list.
        if (medals == null || medals.isEmpty()) {
            finish();
            return;
        }
        medals = new ArrayList<>(medals);
        contentView = findViewById(R.id.get_medal_content);
        TextView userName = findViewById(R.id.get_medal_user_name);
        ImageView userHead = findViewById(R.id.get_medal_user_head);
        medalImg = findViewById(R.id.get_medal_img);
        medalName = findViewById(R.id.get_medal_name);
        medalDesc = findViewById(R.id.get_medal_desc);
        medalCount = findViewById(R.id.get_medal_count);
        claimBtn = findViewById(R.id.get_medal_claim);
        View shareBtn = findViewById(R.id.get_medal_share);
        userName.setText(getIntent().getStringExtra("user_name"));
        GlideUtil.loadCircleImage(this, userHead, getIntent().getStringExtra("user_headimg"),
                R.drawable.wx_default_icon, R.drawable.wx_default_icon);
        claimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claim();
            }
        });
        findViewById(R.id.get_medal_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sharing stays available unless the caller passes hide_share as true.
        if (getIntent().getBooleanExtra("hide_share", false)) {
            shareBtn.setVisibility(View.GONE);
        } else {
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
        showMedal();
    }

    private void showMedal() {
        MedalQueryInfo.MedalMsg medal = medals.get(index);
        medalName.setText(medal.name);
        medalDesc.setText(medal.description);
        // Example: the second of three medals shows "2/3".
        medalCount.setText(WxUtils.format("%d/%d", index + 1, medals.size()));
        GlideUtil.loadImage(this, medal.img, medalImg);
        // claim disabled the button for the previous medal, so it is enabled again for each new
        // one.
        claimBtn.setEnabled(true);
        claimBtn.requestFocus();
    }

    private void claim() {
        final MedalQueryInfo.MedalMsg medal = medals.get(index);
        // Disabled while the request runs, so repeated presses cannot claim the same medal twice.
        claimBtn.setEnabled(false);
        ApiHandler.getBaseApi().getMedalInfo(medal.url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MedalInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Replaced by each claim; onDestroy disposes the latest one, so a reply
                        // that arrives after closing does not touch the views.
                        claimDisposable = d;
                    }

                    @Override
                    public void onNext(MedalInfo info) {
                        // Only an error_code of 0 counts as claimed. The medal object itself is
                        // posted, so subscribers can match it to their own entry.
                        if (info != null && info.error_code == 0) {
                            toast("领取成功");
                            EventBus.getDefault().post(medal);
                            next();
                        } else {
                            toast("领取失败");
                            claimBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "getMedalInfo");
                        toast("领取失败");
                        claimBtn.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void next() {
        // Example: with 3 medals, index 2 is the last, so a claim there closes the screen instead
        // of advancing.
        if (index >= medals.size() - 1) {
            finish();
            return;
        }
        index++;
        showMedal();
    }

    /**
     * Shares a picture of the medal card.
     */
    private void share() {
        // A card that has not been laid out has no size to draw, and Bitmap.createBitmap rejects a
        // zero size.
        if (contentView.getWidth() <= 0 || contentView.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(bitmap));
        // The timestamp gives each share its own file in the cache dir.
        File file = new File(getCacheDir(), "medal_" + System.currentTimeMillis() + ".jpg");
        boolean saved = ImageUtil.compressBmpToFile(bitmap, 100, file);
        // The bitmap is freed once written; only the file is used from here on.
        bitmap.recycle();
        if (saved) {
            WxUtils.showShareDialog(this, file);
        } else {
            toast("分享失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (claimDisposable != null) {
            claimDisposable.dispose();
        }
    }
}
