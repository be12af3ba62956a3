package com.jalrorix.wangxiao;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.commonlib.model.FriendResult;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.api.ApiHandler;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.util.RetryWithTime;
import com.jalrorix.wangxiao.util.WxUtils;

import io.reactivex.Flowable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import skin.support.annotation.Skinable;

@Route(path = "/jalrorixWangXiao/openClass")
@Skinable
public class WangXiaoActivity extends BaseActivity {
    private Schedule schedule;
    private boolean hasSchedule;
    /**
     * Offset added to the local clock in getCurrentTime.
     */
    private long delayTime;

    private boolean isFirstTime;

    /**
     * Seeded from the room user's face_detect_state in initFirstStage and sent as-is by
     * uploadFaceStatus.
     */
    public long focus, userPresent;
    /**
     * initFirstStage does nothing while this is 0.
     */
    private int pongReceived;
    public boolean isSubmitExercise;
    private InteruptResultBaseHelper interuptResultHelper;

    private VideoFragment videoFragment;

    /**
     * Lets initFirstStage run its body once per time this is set.
     */
    private boolean needInitStage;

    private boolean mCanShowGuide;

    private Video first_video;
    private long first_video_start;
    private long leftInterruptTime;

    private FrameLayout viewCountDownLayout;

    /**
     * Kept so the preload stream started in preloadExercises can be cancelled.
     */
    private Subscription preloadDisposable;

    private void sendPing() {
        JsonObject object = new JsonObject();
        // Stamped with the delayTime-corrected clock from getCurrentTime.
        object.addProperty("timestamp", getCurrentTime());
        sendWsMessage("ping", object.toString());
    }

    private void sendPong(long timestamp) {
        // Elapsed time here leaves out delayTime, unlike getCurrentTime. The reported delay is
        // this local elapsed time minus the peer's timestamp, e.g. 5000 - 4800 = 200.
        long time = System.currentTimeMillis() - start_time;
        JsonObject object = new JsonObject();
        object.addProperty("timestamp", time);
        object.addProperty("delay", time - timestamp);
        sendWsMessage("pong", object.toString());
    }

    private void getSchedule(boolean isPartial) {
        String jsonData = null;
        // A partial request adds no_content; a full request sends a null payload.
        if (isPartial) {
            JsonObject object = new JsonObject();
            object.addProperty("no_content", true);
            jsonData = object.toString();
        }
        sendWsMessage("get_schedule", jsonData);
    }

    public void getRoom() {
        sendWsMessage("get_room", null);
    }

    public void enterStage(int stageIndex) {
        enterStage(stageIndex, 0);
    }

    public void enterStage(int stageIndex, long passedTime) {
        JsonObject object = new JsonObject();
        object.addProperty("stage_index", stageIndex);
        object.addProperty("passed_time", passedTime);
        sendWsMessage("enter_stage", object.toString());
    }

    public void getExercisesStatistics() {
        sendWsMessage("get_exercises_statistics", null);
    }

    @Override
    public long getLessonId() {
        // -1 when the room or its lesson is missing.
        if (room != null && room.lesson != null) {
            return room.lesson.id;
        } else {
            return -1;
        }
    }

    @Override
    public long getClassId() {
        // -1 when the room or its class is missing.
        if (room != null && room.cls != null) {
            return room.cls.id;
        } else {
            return -1;
        }
    }

    void chooseGroup() {
        sendWsMessage("choose_group", null);
    }

    void dianZan(long userId, long id) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", userId);
        object.addProperty("from_user_id", id);
        sendWsMessage("dian_zan", object.toString());
    }

    void openHongBao(long id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        sendWsMessage("open_hong_bao", object.toString());
    }

    void getHongBaoAccess() {
        sendWsMessage("get_hong_bao_access", null);
    }

    void reportVideoCached(long timestamp) {
        JsonObject object = new JsonObject();
        object.addProperty("buffered_at", timestamp);
        sendWsMessage("video_buffered", object.toString());
    }

    void reportVideoLoading(long startAt, long endAt, boolean success) {
        JsonObject object = new JsonObject();
        object.addProperty("start_at", startAt);
        object.addProperty("end_at", endAt);
        object.addProperty("data_buffered", success);
        sendWsMessage("video_loading", object.toString());
    }

    /**
     * Every submission is appended here, whichever path sends it to the server.
     */
    JsonArray exercises = new JsonArray();

    @Override
    public void submitExercise(Exercise exercise, boolean isCorrect, String text, int score, long speed) {
        // Without a current stage the answer is neither recorded nor sent.
        if (getCurrentStage() == null) {
            return;
        }
        // Latches: once any answer is correct this stays true, and this method never clears it.
        if (!isSubmitExercise) {
            isSubmitExercise = isCorrect;
        }
        JsonObject object = new JsonObject();
        object.addProperty("exercise_id", exercise.id);
        object.addProperty("is_correct", isCorrect);
        object.addProperty("user_answer", text == null ? "" : text);
        object.addProperty("score", score);
        object.addProperty("speed", speed);
        exercises.add(object);

        // Same fields as the JSON above plus stage_index, so both send paths carry the same data.
        HashMap<String, Object> map = new HashMap<>();
        map.put("exercise_id", exercise.id);
        map.put("stage_index", getCurrentStage().index);
        map.put("is_correct", isCorrect);
        map.put("user_answer", text == null ? "" : text);
        map.put("score", score);
        map.put("speed", speed);
        // The HTTP link, retried through RetryWithTime, is preferred. Without it the same map goes
        // over the websocket.
        if (room.links != null && room.links.containsKey("submit_exercise")) {
            String submit_exercise = room.links.get("submit_exercise");
            com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonFieldPost(submit_exercise, map)
                    .retryWhen(new RetryWithTime())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonElement>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JsonElement jsonElement) {
                            Logger.d("submit_exercise: " + jsonElement);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "submit_exercise");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            sendWsMessage("submit_exercise", new Gson().toJson(map));
        }
    }

    void getPkSummary() {
        sendWsMessage("get_pk_summary", null);
    }

    void messageToRobot(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        sendWsMessage("message_to_robot", object.toString());
    }

    public void messageToUser(long teacherId, String content) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", teacherId);
        object.addProperty("message", content);
        sendWsMessage("message_to_user", object.toString());

        // The message is mirrored to IM only when both the sender and the target are found in the
        // room.
        Room.User user = room.getUser(welcome.id);
        Room.User friend = room.getUser(teacherId);
        if (user != null && friend != null) {
            sendPrivateMsgForIm(content, user, friend);
        }
    }

    public void flowerToUser(int numOfFlowers, long teacherId) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", teacherId);
        object.addProperty("count", numOfFlowers);
        sendWsMessage("flower_to_user", object.toString());
    }

    public void banUser(long targetUserId, long duration) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", targetUserId);
        object.addProperty("group_id", im_group_id);
        object.addProperty("duration", duration);
        sendWsMessage("forbid_user_talk", object.toString());
    }

    public void unbanUser(long targetUserId) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", targetUserId);
        object.addProperty("group_id", im_group_id);
        sendWsMessage("unblock_user_talk", object.toString());
    }

    public void reportAbuse(String targetUserId, String msgSeq, String msCcontent, String reason) {
        JsonObject object = new JsonObject();
        object.addProperty("target_user_id", targetUserId);
        object.addProperty("msg_seq", msgSeq);
        object.addProperty("msg_content", msCcontent);
        object.addProperty("grp_id", im_group_id);
        object.addProperty("reason", reason);
        sendWsMessage("report_abuse", object.toString());
    }

    public void addFriend(Room.User friend) {
        com.jalrorix.commonlib.common.ApiHandler.getBaseApi()
                .addFriend(String.valueOf(friend.id), "req", "\u8bf7\u52a0\u6211\u4e3a\u597d\u53cb\u5427\uff01")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FriendResult>() {
                    @Override
                    public void accept(FriendResult friendResult) throws Exception {
                        toast(friendResult.description);
                    }
                });
    }

    public void uploadFaceStatus() {
        JsonObject object = new JsonObject();
        object.addProperty("switchon", true);
        object.addProperty("userpresent", userPresent);
        object.addProperty("focus", focus);
        sendWsMessage("upload_user_state", object.toString());
    }

    private void pauseStage() {
        // Without a pause_lesson link nothing is sent. The reply is only logged.
        if (room.links != null && room.links.containsKey("pause_lesson")) {
            String url = room.links.get("pause_lesson");
            com.jalrorix.commonlib.common.ApiHandler.getBaseApi().commonJsonPost(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JsonElement>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JsonElement jsonElement) {
                            Logger.d("onNext: " + jsonElement);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e, "OnError");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public void requestPC(String data) {
        // ws_url is encoded before being passed as a parameter.
        ApiHandler.getBaseApi().requestTokenFire("vschool_pc", data, String.valueOf(welcome.id), Utils.encodeString(ws_url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (jsonObject != null) {
                            String retcode = jsonObject.get("retcode").getAsString();
                            String description = "";
                            if (jsonObject.has("description")) {
                                description = jsonObject.get("description").getAsString();
                            }
                            // Only a SUCC retcode finishes the activity, and only once the dialog
                            // is confirmed. Any other retcode shows the description and keeps the
                            // activity open.
                            if ("SUCC".equals(retcode)) {
                                showDialog("\u63d0\u793a", description, "\u786e\u5b9a", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else {
                                String finalDescription = description;
                                showDialog("\u63d0\u793a", finalDescription, "\u786e\u5b9a", null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A full schedule replaces the stored one. A partial one is merged into it, and is dropped if
     * no full schedule has arrived yet.
     */
    private void updateSchedule(Schedule schedule) {
        if (!schedule.partial) {
            this.schedule = schedule;
        } else {
            if (this.schedule == null) {
                return;
            }
            this.schedule.current_stage = schedule.current_stage;
            // Merging is by stage.index used as a list position, so stage i must sit at position
            // i. Indexes past the stored list are ignored.
            for (Schedule.Stage stage : schedule.stages) {
                if (stage.index < this.schedule.stages.size()) {
                    Schedule.Stage oldStage = this.schedule.stages.get(stage.index);
                    // Zero or negative duration and start_at, and content that is not a
                    // JsonObject, keep the old values.
                    if (stage.duration > 0) {
                        oldStage.duration = stage.duration;
                    }
                    if (stage.start_at > 0) {
                        oldStage.start_at = stage.start_at;
                    }
                    if (stage.content != null && stage.content instanceof JsonObject) {
                        oldStage.content = stage.content;
                    }
                }
            }
        }
    }

    /**
     * Runs on the io scheduler. Audio attachments and references are downloaded synchronously into
     * the file cache, skipping files already cached. Image URLs are handed to Glide on the main
     * thread.
     */
    private void preloadExercises() {
        Flowable.fromIterable(schedule.stages)
                .filter(new Predicate<Schedule.Stage>() {
                    @Override
                    public boolean test(Schedule.Stage stage) throws Exception {
                        return stage.name.equals("\u4e2d\u65ad\u7b54\u9898\u4e2d");
                    }
                })
                .map(new Function<Schedule.Stage, List<Exercise>>() {
                    @Override
                    public List<Exercise> apply(Schedule.Stage stage) throws Exception {
                        Type listType = new TypeToken<List<Exercise>>() {}.getType();
                        // Each matching stage's content must be a JsonObject with an "exercises"
                        // array. Otherwise the stream ends through onError.
                        JsonObject content = (JsonObject) stage.content;
                        JsonArray exercises = content.get("exercises").getAsJsonArray();
                        List<Exercise> exerciseList = new Gson().fromJson(exercises, listType);
                        return exerciseList;
                    }
                })
                .flatMap(new Function<List<Exercise>, Flowable<Exercise>>() {
                    @Override
                    public Flowable<Exercise> apply(List<Exercise> exerciseList) throws Exception {
                        return Flowable.fromIterable(exerciseList);
                    }
                })
                .map(new Function<Exercise, List<String>>() {
                    @Override
                    public List<String> apply(Exercise exercise) throws Exception {
                        Context context = getApplicationContext();
                        List<String> stringList = new ArrayList<>();
                        if (exercise.question != null) {
                            if ("\u56fe\u7247".equals(exercise.question.attach_type)) {
                                stringList.add(exercise.question.attach);
                            } else if ("\u8bed\u97f3".equals(exercise.question.attach_type)) {
                                File file = FileUtil.getCachedFile(context, exercise.question.attach);
                                if (!file.exists()) {
                                    Logger.d("downloadFile:" + exercise.question.attach);
                                    NetworkUtil.downloadFile(getOkHttpClient(), exercise.question.attach, file);
                                }
                            }
                            if (!TextUtils.isEmpty(exercise.question.reference)) {
                                File file = FileUtil.getCachedFile(context, exercise.question.reference);
                                if (!file.exists()) {
                                    Logger.d("downloadFile:" + exercise.question.reference);
                                    NetworkUtil.downloadFile(getOkHttpClient(), exercise.question.reference, file);
                                }
                            }
                        }
                        if (exercise.options != null) {
                            for (Exercise.OptionsBean optionsBean : exercise.options) {
                                if (optionsBean.content_type.equals("\u56fe\u7247")) {
                                    stringList.add(optionsBean.content);
                                }
                            }
                        }
                        if (exercise.source_sequence != null) {
                            for (Exercise.ContentBean contentBean : exercise.source_sequence) {
                                if (contentBean.content_type.equals("\u56fe\u7247")) {
                                    stringList.add(contentBean.content);
                                }
                            }
                        }
                        if (exercise.destination_sequence != null) {
                            for (Exercise.ContentBean contentBean : exercise.destination_sequence) {
                                if (contentBean.content_type.equals("\u56fe\u7247")) {
                                    stringList.add(contentBean.content);
                                }
                            }
                        }
                        return stringList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Unbounded demand, so every stage's URL list is delivered without further
                        // requests.
                        s.request(Long.MAX_VALUE);
                        preloadDisposable = s;
                    }

                    @Override
                    public void onNext(List<String> urls) {
                        for (String url : urls) {
                            Logger.d("preload:" + url);
                            GlideUtil.preload(getApplicationContext(), url);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger.e("onError:" + t);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Enters the first stage once the pong, the schedule and the room have all arrived.
     */
    private void initFirstStage() {
        // The pong, the schedule and the room can arrive in any order. Each arrival can call this,
        // and only the last one gets past these checks.
        if (pongReceived == 0) {
            return;
        }
        if (!hasSchedule) {
            return;
        }
        if (room == null) {
            return;
        }

        if (needInitStage) {
            needInitStage = false;

            Room.User user = room.getUser(welcome.id);
            if (user != null && user.face_detect_state != null) {
                focus = user.face_detect_state.focus;
                userPresent = user.face_detect_state.userpresent;
            }

            removeWxLoading();

            log("\u7f51\u8bfe\u6210\u529f\u5f00\u542f...");
            stageChanged(findCurrentStage(), true, false);

            mCanShowGuide = true;

            // isFirstTime becomes true after the first pass, so preloading, tips, permission and
            // guide checks run once even if needInitStage is set again.
            if (!isFirstTime) {
                isFirstTime = true;
                preloadExercises();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTips();
                    }
                }, 500);
                checkAudioPermission();
                checkShowGuide();
                subscribeOritation();
            }
            // Pending unlocks are removed before posting, so only one 3000 ms unlock is queued.
            // Unlocking is skipped while full screen is forced.
            if (!isCurrentStage("\u8bfe\u524d\u9884\u4e60") && !isCurrentStage("\u8bfe\u7a0b\u51c6\u5907\u4e2d")) {
                setLandScrape();
                lockScreen(true);
                handler.removeCallbacks(unLockScreenRunnable);
                handler.postDelayed(unLockScreenRunnable, 3000);
            }
            // The camera starts unless the stage is the first named one, or the second named one
            // on a tablet.
            if ((!isCurrentStage("\u8bfe\u524d\u9884\u4e60") && (!isCurrentStage("\u8bfe\u7a0b\u51c6\u5907\u4e2d") || !WxUtils.isTablet(this)))) {
                if (isSchoolInstructor) {
                    initQuestionsClassmates();
                }
                initCamera();
            }

            // On phones, the two video-type stages also start the camera.
            if ((!WxUtils.isTablet(this)) && ((isCurrentStage("\u89c6\u9891\u6388\u8bfe") || isCurrentStage("\u8bfe\u95f4\u4f11\u606f")))) {
                initCamera();
            }

        }
    }

    @Override
    protected void onStageTimerTick(int count) {
        Logger.i("onStageTimerTick: " + count);
        notifyFragmentTick(count);
        if (isCurrentStage("\u8bfe\u524d\u9884\u4e60")) {
            // The countdown is shown only for the last 10 ticks.
            if (count <= 10) {
                showCountDownTime(count);
                // At the final tick with no students, this jumps 4 stages ahead. The interrupt
                // branch below jumps 2. Both rely on the fixed stage order of the schedule.
                if (count == 1) {
                    if (noStudent()) {
                        enterStage(currentStage.index + 4);
                        showCountDownTime(0);
                    }
                }
            }
        } else if (isCurrentStage("\u4e2d\u65ad\u7b54\u9898\u4e2d")) {
            if (count == 1) {
                if (noStudent()) {
                    enterStage(currentStage.index + 2);
                }
            }
        } else if (isCurrentStage("\u62a2\u7ea2\u5305\u51c6\u5907")) {
            if (count <= 5) {
                showCountDownTime(count);
            }
        } else if (isVideoStage()) {
            updatePlayPercent();
        } else if (isCurrentStage("\u4e2d\u65ad\u7b54\u9898\u4e2d")) {
            if (count == 3) {
                interuptResultHelper.initInteruptResult();
            }
        } else {
            // Stages with no countdown of their own hide any countdown still on screen.
            if (viewCountDownLayout != null) {
                viewCountDownLayout.setVisibility(View.GONE);
            }
        }
    }

    private Schedule.Stage findCurrentStage() {
        Logger.i("findCurrentStage\uff1a" + schedule.current_stage);
        // -1 maps to the first stage. Both branches assume stages is non-empty; an empty list
        // throws.
        if (schedule.current_stage == -1) {
            return schedule.stages.get(0);
        }
        // Clamp an index past the end to the last stage
        if (schedule.current_stage >= schedule.stages.size()) {
            return schedule.stages.get(schedule.stages.size() - 1);
        }
        return schedule.stages.get(schedule.current_stage);
    }


    /**
     * Takes the first stage with either of the two video names. If there is none, first_video and
     * first_video_start keep their previous values.
     */
    private void getFirstVideo() {
        if (schedule == null || schedule.stages == null) {
            return;
        }
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("\u89c6\u9891\u6388\u8bfe") || stage.name.equals("\u8bfe\u95f4\u4f11\u606f")) {
                first_video = new Gson().fromJson(stage.content, Video.class);
                // Used by getClassTime as the class's zero point.
                first_video_start = stage.start_at;
                Logger.d("\u89c6\u9891\u5730\u5740\u83b7\u53d6\uff1a" + first_video.url);
                return;
            }
        }
    }

    public Video getFirst_video() {
        return first_video;
    }

    /**
     * Sums the maximum durations of the interrupt stages that still lie ahead.
     */
    private void calLeftInterruptTime() {
        leftInterruptTime = 0;
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("\u4e2d\u65ad\u7b54\u9898\u4e2d") || stage.name.equals("\u4e2d\u65ad\u7b54\u9898\u7ed3\u679c\u516c\u793a")) {
                if (currentStage == null || currentStage.index < stage.index) {
                    leftInterruptTime += stage.max_duration;
                }
            }
        }
        log("\u8ba1\u7b97\u5269\u4f59\u7b54\u9898\u65f6\u95f4: " + leftInterruptTime);
    }

    public long getCurrentTime() {
        // For example, if now - start_time is 10000 and delayTime is 300, this returns 10300.
        return System.currentTimeMillis() + delayTime - start_time;
    }

    /**
     * Measured from the first video's start, e.g. 65000 - 60000 = 5000. It is 0 before that start,
     * and 0 when no start is known.
     */
    public long getClassTime() {
        long time = getCurrentTime() - first_video_start;
        if (time <= 0) time = 0;
        if (first_video_start == 0) time = 0;
        return time;
    }

    public long getVideoTime() {
        if (videoFragment != null) {
            return videoFragment.getVideoCurrentPosition();
        }
        return 0;
    }

    public long getVideoDuration() {
        if (videoFragment != null) {
            return videoFragment.getVideoDuration();
        }
        return 0;
    }

    /**
     * Video time left plus the remaining interrupt time. It is 0 without a video fragment, even if
     * interrupt time remains.
     */
    public long getLeftTime() {
        if (videoFragment != null) {
            return videoFragment.getVideoLeft() + leftInterruptTime;
        }
        return 0;
    }

    private Runnable unLockScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isForceFullScreen()) {
                lockScreen(false);
            }
        }
    };

}
