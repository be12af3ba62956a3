package com.jalrorix.wangxiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.bean.ResponseData;
import com.jalrorix.wangxiao.bean.ReviewData;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.ReviewSubmitEvent;
import com.valletix.wangxiao_plugin.ExerciseReviewFragment;
import com.valletix.wangxiao_plugin.InteruptReviewFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;

/**
 * Reviews a finished lesson from the "exercises_review_url" extra. The review json carries the
 * lesson's exercises with the user's answers (ExerciseReview) and its stages, groups and users
 * (ReviewData). The lesson's interrupts are done again first, one after another, in
 * InteruptReviewFragment, which shows how each group answered them; the answers given here are
 * posted back to the review url. Then ExerciseReviewFragment lists every exercise with its answer
 * and analysis.
 */
@Route(path = "/jalrorixWangXiao/exerciseReview")
public class ReviewActivity extends BaseActivity {
    private static final String STAGE_INTERUPT = "中断答题中";

    private String reviewUrl;
    private ReviewData reviewData;
    private ExerciseReview exerciseReview;
    /**
     * The interrupt stages still to be done again, in lesson order.
     */
    private final List<Schedule.Stage> interrupts = new ArrayList<>();
    private final JsonArray answers = new JsonArray();
    private Disposable loadDisposable;
    private Disposable submitDisposable;

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // The review has no class chat.
        hasIM = false;
        reviewUrl = intent.getStringExtra("exercises_review_url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_review);
        if (TextUtils.isEmpty(reviewUrl)) {
            toast("缺少回顾地址");
            finish();
            return;
        }
        loadReview();
    }

    private void loadReview() {
        showProgress("正在加载...");
        Observable.zip(ApiHandler.getBaseApi().getReviewData(reviewUrl), ApiHandler.getBaseApi().getExerciseReview(reviewUrl),
                new BiFunction<ReviewData, ExerciseReview, ExerciseReview>() {
                    @Override
                    public ExerciseReview apply(ReviewData data, ExerciseReview review) {
                        reviewData = data;
                        return review;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExerciseReview>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(ExerciseReview review) {
                        hideProgress();
                        exerciseReview = review;
                        collectInterrupts();
                        showNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        Logger.e(e, "loadReview");
                        toast("加载失败");
                        finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Keeps the interrupt stages that have exercises and, when the lesson had groups, the
     * answers of both groups.
     */
    private void collectInterrupts() {
        interrupts.clear();
        if (reviewData == null || reviewData.stage == null) {
            return;
        }
        boolean hasGroups = reviewData.group_info != null && !reviewData.group_info.isEmpty();
        for (Schedule.Stage stage : reviewData.stage) {
            if (!STAGE_INTERUPT.equals(stage.name) || stage.content == null || !stage.content.isJsonObject()) {
                continue;
            }
            JsonObject content = stage.content.getAsJsonObject();
            JsonElement exercises = content.get("exercises");
            if (exercises == null || !exercises.isJsonArray() || exercises.getAsJsonArray().size() == 0) {
                continue;
            }
            JsonElement groupAnswers = content.get("group_answers");
            if (hasGroups && (groupAnswers == null || !groupAnswers.isJsonArray() || groupAnswers.getAsJsonArray().size() < 2)) {
                continue;
            }
            interrupts.add(stage);
        }
    }

    /**
     * Shows the next interrupt, or the exercise list once none is left.
     */
    private void showNext() {
        if (interrupts.isEmpty()) {
            showExerciseReview();
            return;
        }
        JsonObject content = interrupts.remove(0).content.getAsJsonObject();
        Gson gson = new Gson();
        List<Exercise> exercises = gson.fromJson(content.get("exercises"), new TypeToken<List<Exercise>>() {
        }.getType());
        List<ReviewData.GroupAnswer> groupAnswers = content.has("group_answers")
                ? gson.<List<ReviewData.GroupAnswer>>fromJson(content.get("group_answers"), new TypeToken<List<ReviewData.GroupAnswer>>() {
        }.getType())
                : new ArrayList<ReviewData.GroupAnswer>();
        InteruptReviewFragment fragment = new InteruptReviewFragment();
        fragment.setExerciseList(exercises);
        fragment.setGroupAnswers(groupAnswers);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.review_frame, fragment)
                .commitAllowingStateLoss();
    }

    private void showExerciseReview() {
        List<ExerciseReview.ExerciseReviewBean> list = exerciseReview == null || exerciseReview.exercises == null
                ? new ArrayList<ExerciseReview.ExerciseReviewBean>() : exerciseReview.exercises;
        if (list.isEmpty()) {
            toast("没有可回顾的练习");
        }
        ExerciseReviewFragment fragment = new ExerciseReviewFragment();
        fragment.setExerciseList(list);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.review_frame, fragment)
                .commitAllowingStateLoss();
    }

    public ReviewData getReviewData() {
        return reviewData;
    }

    /**
     * The interrupt being done again has no exercise left: goes on to the next interrupt, or,
     * after the last one, sends the answers and shows the exercise list.
     */
    public void backToVideo() {
        if (!interrupts.isEmpty()) {
            showNext();
        } else if (answers.size() > 0) {
            submitAnswers();
        } else {
            showExerciseReview();
        }
    }

    /**
     * True while the answers given in the review are being sent.
     */
    public boolean isSubmiting() {
        return submitDisposable != null && !submitDisposable.isDisposed();
    }

    @Override
    public void submitExercise(Exercise exercise, boolean isCorrect, String answer, int score, long speed) {
        JsonObject object = new JsonObject();
        object.addProperty("exercise_id", exercise.id);
        object.addProperty("is_correct", isCorrect);
        object.addProperty("user_answer", answer == null ? "" : answer);
        object.addProperty("score", score);
        object.addProperty("speed", speed);
        answers.add(object);
    }

    private void submitAnswers() {
        if (isSubmiting()) {
            return;
        }
        JsonObject params = new JsonObject();
        params.add("exercises", answers);
        ApiHandler.getBaseApi().submitExercise(reviewUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        submitDisposable = d;
                        showProgress("正在提交...");
                    }

                    @Override
                    public void onNext(ResponseData data) {
                        Logger.d("回顾答案已提交");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "submit review");
                        toast("答案提交失败");
                        finishSubmit();
                    }

                    @Override
                    public void onComplete() {
                        finishSubmit();
                    }
                });
    }

    private void finishSubmit() {
        submitDisposable = null;
        hideProgress();
        while (answers.size() > 0) {
            answers.remove(0);
        }
        EventBus.getDefault().post(new ReviewSubmitEvent());
        showExerciseReview();
    }

    /**
     * Taken from the review url's "vs_class_id" query parameter, -1 when it has none.
     */
    @Override
    public long getClassId() {
        return getUrlId("vs_class_id");
    }

    /**
     * Taken from the review url's "milesson_item_id" query parameter, -1 when it has none.
     */
    @Override
    public long getLessonId() {
        return getUrlId("milesson_item_id");
    }

    private long getUrlId(String name) {
        HttpUrl url = reviewUrl == null ? null : HttpUrl.parse(reviewUrl);
        String value = url == null ? null : url.queryParameter(name);
        try {
            return value == null ? -1 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (submitDisposable != null) {
            submitDisposable.dispose();
        }
    }
}
