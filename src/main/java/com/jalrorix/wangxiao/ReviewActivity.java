/*
 * Runs a lesson review in three phases on one frame: it loads ReviewData from the review url,
 * replays each interrupt stage's exercises in InteruptReviewFragment one after another, then posts
 * the collected answers and shows ExerciseReviewFragment with the exercise review fetched from the
 * same url. showNext is the single step between phases: it runs once the data arrives and again
 * from backToVideo, and it moves on to submitAnswers when the queue of interrupts is empty.
 * submitExercise only buffers answers in the shared answers array, and nothing is sent until the
 * last interrupt has been passed. Every request runs on the io scheduler and delivers on the main
 * thread, and onDestroy disposes whichever request handles are still held.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;

/**
 * Reviews a finished lesson from the "exercises_review_url" extra. Its ReviewData gives the lesson's
 * stages, groups and users: each interrupt stage's exercises are done again, one interrupt after
 * another, in InteruptReviewFragment, which shows how the groups answered them (the stage's
 * "group_answers"). The answers given are posted back to the review url; then ExerciseReviewFragment
 * lists the lesson's exercises (ExerciseReview, fetched from the same url once the answers are in)
 * with the user's answers and their analysis. The review has no video of its own: "back to video"
 * goes on with the review.
 */
@Route(path = "/jalrorixWangXiao/exerciseReview")
public class ReviewActivity extends BaseActivity {
    /**
     * Name that marks an interrupt stage. It is matched exactly, so a stage whose name differs in
     * any character is not replayed.
     */
    private static final String STAGE_INTERUPT = "中断答题中";

    /**
     * Read once in parseIntent and used for all three requests and for the ids in getUrlId. It is
     * null when the extra is missing.
     */
    private String reviewUrl;
    /**
     * Null until the first load succeeds. getReviewData returns it as is, so a caller asking
     * earlier gets null.
     */
    private ReviewData reviewData;
    /**
     * The interrupt stages still to be done again, in lesson order.
     */
    private final List<Schedule.Stage> interrupts = new ArrayList<>();
    /**
     * Answers gathered by submitExercise across all interrupts, sent together as the "exercises"
     * array in submitAnswers.
     */
    private final JsonArray answers = new JsonArray();
    /**
     * Both the initial ReviewData load and the later exercise-review load store their handle here,
     * so the second replaces the first.
     */
    private Disposable loadDisposable;
    /**
     * Set while the answer post runs and cleared in finishSubmit; isSubmiting reads it.
     */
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
        // The progress stays up until onNext or onError of this load hides it.
        showProgress("正在加载...");
        ApiHandler.getBaseApi().getReviewData(reviewUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReviewData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(ReviewData data) {
                        hideProgress();
                        reviewData = data;
                        // A null stage list leaves the queue empty. showNext then goes straight to
                        // submitting, and with no answers straight on to the exercise review.
                        if (data.stage != null) {
                            for (Schedule.Stage stage : data.stage) {
                                // Stages are queued in the order the server lists them, and stages
                                // of any other name are skipped.
                                if (STAGE_INTERUPT.equals(stage.name)) {
                                    interrupts.add(stage);
                                }
                            }
                        }
                        // Starts the first interrupt, or skips to submission when there is none.
                        showNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        Logger.e(e, "getReviewData");
                        toast("加载失败");
                        // Without review data there is nothing to show, so the activity closes.
                        finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shows the next interrupt; after the last one, sends the answers given.
     */
    private void showNext() {
        if (interrupts.isEmpty()) {
            submitAnswers();
            return;
        }
        // Removing the head consumes the stage, so each call advances exactly one interrupt. The
        // stage content must be a JSON object holding "exercises" and "group_answers".
        JsonObject content = interrupts.remove(0).content.getAsJsonObject();
        Gson gson = new Gson();
        // Type tokens carry the full generic List type, which Gson needs to build the elements as
        // Exercise and GroupAnswer.
        List<Exercise> exercises = gson.fromJson(content.get("exercises"), new TypeToken<List<Exercise>>() {
        }.getType());
        List<ReviewData.GroupAnswer> groupAnswers = gson.fromJson(content.get("group_answers"),
                new TypeToken<List<ReviewData.GroupAnswer>>() {
                }.getType());
        InteruptReviewFragment fragment = new InteruptReviewFragment();
        fragment.setExerciseList(exercises);
        fragment.setGroupAnswers(groupAnswers);
        // Each new fragment replaces the previous one in review_frame. commitAllowingStateLoss
        // lets the swap go through even when the callback arrives after the activity state was
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.review_frame, fragment)
                .commitAllowingStateLoss();
    }

    public ReviewData getReviewData() {
        return reviewData;
    }

    /**
     * The interrupt being done again has no exercise left: the review goes on.
     */
    public void backToVideo() {
        // Each call moves one step along the interrupt queue. Once the queue is empty, the next
        // call submits.
        showNext();
    }

    /**
     * True while the answers given in the review are being sent.
     */
    public boolean isSubmiting() {
        // A handle that exists but is disposed, as after onDestroy, counts as not submitting.
        return submitDisposable != null && !submitDisposable.isDisposed();
    }

    @Override
    public void submitExercise(Exercise exercise, boolean isCorrect, String answer, int score, long speed) {
        // Each call appends one entry with no de-duplication, so answering the same exercise twice
        // sends two entries. A null answer is sent as an empty string.
        JsonObject object = new JsonObject();
        object.addProperty("exercise_id", exercise.id);
        object.addProperty("is_correct", isCorrect);
        object.addProperty("user_answer", answer == null ? "" : answer);
        object.addProperty("score", score);
        object.addProperty("speed", speed);
        answers.add(object);
    }

    private void submitAnswers() {
        // With nothing answered there is nothing to post. The exercise review is shown at once,
        // and no ReviewSubmitEvent is posted.
        if (answers.size() == 0) {
            showExerciseReview();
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
                        // Shown in onSubscribe, so the progress appears before the request starts.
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
                        // After a toast, a failed post still goes on to the exercise review, the
                        // same as a successful one.
                        finishSubmit();
                    }

                    @Override
                    public void onComplete() {
                        finishSubmit();
                    }
                });
    }

    /**
     * Shared end of the post for both success and failure. It clears the handle so isSubmiting
     * turns false, notifies EventBus subscribers, then loads the exercise review.
     */
    private void finishSubmit() {
        submitDisposable = null;
        hideProgress();
        EventBus.getDefault().post(new ReviewSubmitEvent());
        showExerciseReview();
    }

    private void showExerciseReview() {
        // This request also stores its handle in loadDisposable, so onDestroy disposes this one
        // rather than the initial load.
        showProgress("正在加载...");
        ApiHandler.getBaseApi().getExerciseReview(reviewUrl)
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
                        ExerciseReviewFragment fragment = new ExerciseReviewFragment();
                        fragment.setExerciseList(review.exercises);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.review_frame, fragment)
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        Logger.e(e, "getExerciseReview");
                        toast("加载失败");
                        // A failure here closes the whole review, even when the answers have
                        // already been posted.
                        finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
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
        // For example, a url ending in ?vs_class_id=42 gives 42 for "vs_class_id". A missing
        // parameter, a url HttpUrl cannot parse, or a null reviewUrl gives -1.
        HttpUrl url = reviewUrl == null ? null : HttpUrl.parse(reviewUrl);
        String value = url == null ? null : url.queryParameter(name);
        try {
            // A value such as "abc", or one beyond long range, throws NumberFormatException and
            // also yields -1.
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
