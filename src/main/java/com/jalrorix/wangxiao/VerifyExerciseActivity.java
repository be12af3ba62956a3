package com.jalrorix.wangxiao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.VerifyExercise;
import com.valletix.wangxiao_plugin.ExerciseVerifyFragment;
import com.valletix.wangxiao_plugin.ExerciseVerifyFragmentNew;

import org.joor.Reflect;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * Checks a lesson's interrupt exercises before class: loads the VerifyExercise at the
 * "exercise_info_url" extra and shows its interrupts one at a time, from its interrupt_index, in
 * ExerciseVerifyFragmentNew (ExerciseVerifyFragment when "useWxOldVersion" is set, as the class
 * chooses its interrupt screen). The checker marks each exercise as passed or failed (checkExercise
 * posts to the exercise's check url, then the next exercise shows) and can look at its analysis
 * (showExerciseAnalyse).
 */
@Route(path = "/jalrorixWangXiao/verifyExercise")
public class VerifyExerciseActivity extends BaseActivity {
    private String exerciseInfoUrl;
    private Fragment verifyFragment;
    private Disposable loadDisposable;
    private Disposable checkDisposable;

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // Checking exercises uses no class chat.
        hasIM = false;
        exerciseInfoUrl = intent.getStringExtra("exercise_info_url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_verify_exercise);
        showProgress("正在加载练习...");
        ApiHandler.getBaseApi().getExercises(exerciseInfoUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VerifyExercise>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(VerifyExercise verifyExercise) {
                        hideProgress();
                        showExercises(verifyExercise);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        Logger.e(e, "getExercises");
                        toast("练习加载失败");
                        finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showExercises(VerifyExercise verifyExercise) {
        // All the lesson's exercises, for the count "共n题".
        List<Exercise> all = new ArrayList<>();
        for (VerifyExercise.Interrupt interrupt : verifyExercise.interrupts) {
            all.addAll(interrupt.exercises);
        }
        verifyFragment = useOldVersion ? new ExerciseVerifyFragment() : new ExerciseVerifyFragmentNew();
        Reflect.on(verifyFragment).call("initData", verifyExercise, all);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.verify_frame, verifyFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Reports the check of the current exercise by posting to url (its pass or fail link), then
     * shows the next exercise.
     */
    public void checkExercise(String url) {
        // One check at a time: a second tap while it is sent would move on twice.
        if (checkDisposable != null && !checkDisposable.isDisposed()) {
            return;
        }
        ApiHandler.getBaseApi().postEvaluate(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        checkDisposable = d;
                    }

                    @Override
                    public void onNext(Response<Void> response) {
                        checkDisposable = null;
                        if (response.isSuccessful()) {
                            Reflect.on(verifyFragment).call("next");
                        } else {
                            toast("提交失败：" + response.code());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        checkDisposable = null;
                        Logger.e(e, "postEvaluate");
                        toast("提交失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shows the analysis of the current exercise, the first kind it has in the order the review
     * screen uses: its rich-text page, its audio, its video or its text.
     */
    public void showExerciseAnalyse() {
        Exercise exercise = Reflect.on(verifyFragment).call("getCurrentExercise").get();
        Exercise.Analyse analyse = exercise.analyse;
        if (analyse == null) {
            toast("本题暂无解析内容");
        } else if (!TextUtils.isEmpty(analyse.rich_text_url)) {
            WebViewUtil.openView(analyse.rich_text_url);
        } else if (!TextUtils.isEmpty(analyse.audio_url)) {
            getExoUtil().play(Uri.parse(analyse.audio_url));
        } else if (!TextUtils.isEmpty(analyse.video_url)) {
            ARouter.getInstance().build("/jalrorixWangXiao/openVideoPlayer")
                    .withString("video_uri", analyse.video_url)
                    .navigation(this);
        } else if (!TextUtils.isEmpty(analyse.simple_text)) {
            showDialog("解析", analyse.simple_text, "确定", (View.OnClickListener) null);
        } else {
            toast("本题暂无解析内容");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (checkDisposable != null) {
            checkDisposable.dispose();
        }
    }
}
