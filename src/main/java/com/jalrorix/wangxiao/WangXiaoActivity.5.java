package com.jalrorix.wangxiao;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.bean.ExerciseCorrectRate;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Welcome;
import com.jalrorix.wangxiao.event.AbuseEvent;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.ExerciseCorrectRateEvent;
import com.jalrorix.wangxiao.event.FavorEvent;
import com.jalrorix.wangxiao.event.FinishExerciseEvent;
import com.jalrorix.wangxiao.event.HongBaoAccessEvent;
import com.jalrorix.wangxiao.event.HongBaoContentEvent;
import com.jalrorix.wangxiao.event.HongBaoResultEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.QueryUserStatusEvent;
import com.jalrorix.wangxiao.event.ReceiveFlowerEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.SendHongbaoEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import skin.support.annotation.Skinable;

@SuppressWarnings("unchecked")
@Skinable
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseActivity {

    private Schedule schedule;
    private TextView delayText;

    /**
     * Counts pongs so the poor-network tip is held back for the first two.
     */
    private int pongReceived;
    private int errorTimes;
    private boolean hasSchedule;

    /**
     * Clock offset in ms, set from pong timing.
     */
    private long delayTime;
    private VideoFragment videoFragment;

    /**
     * Pending flower messages, consumed by handleFlowerDelay.
     */
    private List<JsonObject> flowerInfoList = new ArrayList<>();
    List<PkResult> pkSummaryData;

    /**
     * False until the first pong, which always sets delayTime.
     */
    boolean timeChecked;


    /**
     * Applies one server message to the local room, schedule and clock state and re-broadcasts it
     * through EventBus. Cases read required members with get(...).getAsX(), so a missing member
     * throws instead of being skipped. Unknown types only reset the watchdog.
     */
    private void handleJson(JsonObject json) {
        String type = json.get("type").getAsString();
        log("处理Message: type=" + type);
        // restart the 30s watchdog (message 101) on every received message
        handler.removeMessages(101);
        Message pingMsg = handler.obtainMessage(101);
        handler.sendMessageDelayed(pingMsg, 30000);
        long now;
        long delay;
        switch (type) {
            case "welcome":
                JsonObject welcomeJson = json.get("data").getAsJsonObject();
                welcome = new Gson().fromJson(welcomeJson, Welcome.class);
                break;
            case "pong":
                pongReceived++;
                now = json.get("data").getAsJsonObject().get("timestamp").getAsLong(); //服务器处理请求时间
                delay = json.get("data").getAsJsonObject().get("delay").getAsLong(); //请求网络延迟
                // Round-trip estimate: "now - delay" is taken as the send moment, so half the
                // elapsed time is the one-way latency. With now=10000, delay=40 and
                // getCurrentTime()=10100 this gives (10100 - 9960) / 2 = 70 ms.
                long realDelay = (getCurrentTime() - (now - delay)) / 2; //优化后网络延迟
                // The clock offset is recomputed on the first pong, or when the reported delay is
                // negative or more than twice the estimate. Otherwise the earlier offset is kept,
                // so one slow pong does not move the clock.
                if (delay < 0 || delay > 2 * realDelay || !timeChecked) {
                    // Offset in ms between the estimated server time on arrival (now + realDelay)
                    // and the local wall clock, shifted by start_time.
                    delayTime = now + realDelay + start_time - System.currentTimeMillis();
                    timeChecked = true;
                }
                // Reported as 0 while no video fragment exists.
                int download = videoFragment == null ? 0 : videoFragment.getDownloadPercent();
                // "%%" prints a literal percent sign.
                String txt = WxUtils.format("delay: %d 网络延迟: %d 时钟延迟: %d 视频缓存：%d%%", delay, realDelay, delayTime, download);
                // Shown on screen only in debug builds. The line is always logged.
                if (WxUtils.DEBUG) {
                    delayText.setText(txt);
                }
                log(txt);
                // The warning needs more than two pongs, so the first two exchanges never trigger
                // it, and a reported delay above 2000 ms.
                if (pongReceived > 2 && delay > 2000) {
                    showTipsView("当前网络状态不佳，可能会影响答题得分");
                }
                // Reached after pong, schedule and room messages, so it runs again whichever of
                // them arrives last.
                initFirstStage();
                break;
            case "error":
                JsonObject errJson = json.get("data").getAsJsonObject();
                // Only errors carrying a message are shown and counted in errorTimes.
                if (errJson.get("message") != null) {
                    final String s = errJson.get("message").getAsString();
                    log(s);
                    toast(s);
                    errorTimes++;
                }
                break;
            case "schedule":
                JsonObject scheduleJson = json.get("data").getAsJsonObject();
                updateSchedule(new Gson().fromJson(scheduleJson, Schedule.class));
                // hasSchedule is set after the schedule is stored and before the first video is
                // requested.
                hasSchedule = true;
                getFirstVideo();
                initFirstStage();
                break;
            case "enter_stage":
                JsonObject stageJson = json.get("data").getAsJsonObject();
                int index = stageJson.get("stage_index").getAsInt();
                long start_at = stageJson.get("start_at").getAsLong();
                // Stage indexes beyond the known schedule are ignored. The stage's start_at is
                // replaced in place before stageChanged sees it.
                if (schedule != null && schedule.stages.size() > index) {
                    Schedule.Stage stage = schedule.stages.get(index);
                    Logger.d("更新start_at：" + stage.start_at + ">>>" + start_at);
                    stage.start_at = start_at;
                    stageChanged(stage, false, false);
                }
                break;
            case "room":
                JsonObject roomJson = json.get("data").getAsJsonObject();
                this.room = new Gson().fromJson(roomJson, Room.class);
                // Links are copied into http_urls only when the room carries them. RoomEvent is
                // posted either way.
                if (room != null && room.links != null) {
                    http_urls.put("pk_info", room.links.get("pk_info"));
                    http_urls.put("class_score", room.links.get("class_score"));
                    http_urls.put("exercises_review", room.links.get("exercises_review"));
                    http_urls.put("next_lesson", room.links.get("next_lesson"));
                    http_urls.put("exercise", room.links.get("exercise"));
                    http_urls.put("survey", room.links.get("survey"));
                    http_urls.put("reward_task", room.links.get("reward_task"));
                }
                EventBus.getDefault().post(new RoomEvent());
                initFirstStage();
                break;
            case "class":
                JsonObject classJson = json.get("data").getAsJsonObject();
                Room.Class cls = new Gson().fromJson(classJson, Room.Class.class);
                // Class, lesson and groups updates are dropped until a room message has created
                // room. They are not buffered.
                if (room != null) {
                    room.cls = cls;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "lesson":
                JsonObject lsnJson = json.get("data").getAsJsonObject();
                Room.Lesson lsn = new Gson().fromJson(lsnJson, Room.Lesson.class);
                if (room != null) {
                    room.lesson = lsn;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "groups":
                JsonObject groupsJson = json.get("data").getAsJsonObject();
                Room groupsRoom = new Gson().fromJson(groupsJson, Room.class);
                if (this.room != null) {
                    this.room.groups = groupsRoom.groups;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "users":
                JsonObject usersJson = json.get("data").getAsJsonObject();
                JsonArray users = usersJson.get("users").getAsJsonArray();
                // Nested scan of room users against received entries. Only members present in an
                // entry overwrite fields, so absent ones keep their last value. Ids not in the
                // room are ignored.
                if (this.room != null && users != null) {
                    for (Room.User u : this.room.users) {
                        for (JsonElement jsonElement : users) {
                            JsonObject user = jsonElement.getAsJsonObject();

                            long id = user.get("id").getAsLong();
                            if (id == u.id) {
                                if (user.has("correct_exercises_count")) {
                                    u.correct_exercises_count = user.get("correct_exercises_count").getAsInt();
                                }
                                if (user.has("correct_rate")) {
                                    u.correct_rate = user.get("correct_rate").getAsFloat();
                                }
                                if (user.has("exercises_correct_rate")) {
                                    u.exercises_correct_rate = user.get("exercises_correct_rate").getAsFloat();
                                }
                                if (user.has("current_score")) {
                                    u.current_score = user.get("current_score").getAsLong();
                                }
                                if (user.has("finished_exercises_count")) {
                                    u.finished_exercises_count = user.get("finished_exercises_count").getAsInt();
                                }
                                if (user.has("rank_in_class")) {
                                    u.rank_in_class = user.get("rank_in_class").getAsInt();
                                }

                                if (user.has("rank_in_group")) {
                                    u.rank_in_group = user.get("rank_in_group").getAsInt();
                                }
                                if (user.has("exercises_results")) {
                                    u.exercises_results = new Gson().fromJson(user.get("exercises_results"),
                                            new TypeToken<List<Long>>() {
                                            }.getType());
                                }
                            }
                        }
                    }
                    // Posted once after all users are merged, not once per user.
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "assign_group":
                JsonObject groupJson = json.get("data").getAsJsonObject();
                final long user_id = groupJson.get("user_id").getAsLong();
                final long group_id = groupJson.get("group_id").getAsLong();
                if (room != null) {
                    Room.Group group = room.getGroup(group_id);
                    if (group != null) {
                        // Keeps the group's id list free of duplicates when the same assignment
                        // repeats.
                        if (!group.user_id_list.contains(user_id)) {
                            group.user_id_list.add(user_id);
                        }
                    }
                    Room.User nowUser = room.getUser(user_id);
                    if (nowUser != null) {
                        nowUser.group = group_id;
                    }
                }

                // Posted even when room is null or the group is unknown.
                EventBus.getDefault().post(new AsignGroupEvent(user_id, group_id));

                break;

            case "new_user_enter":
                JsonObject enterJson = json.get("data").getAsJsonObject();
                Room.User nowUser = new Gson().fromJson(enterJson, Room.User.class);
                if (room != null) {
                    if (room.users != null) {
                        boolean showDanmu = true;
                        // Matching uses Room.User equality through contains/indexOf. For a known
                        // user only group and living are copied over, and the entry danmu fires
                        // only when the living flag actually changed.
                        if (!room.users.contains(nowUser)) {
                            room.users.add(nowUser);
                            log("add new user: " + nowUser);
                        } else {
                            log("update user: " + nowUser);
                            int indexOf = room.users.indexOf(nowUser);
                            Room.User oldUser = room.users.get(indexOf);
                            showDanmu = oldUser.living != nowUser.living;
                            oldUser.group = nowUser.group;
                            oldUser.living = nowUser.living;
                        }
                        // Own entries are skipped by comparing with welcome.id, so a welcome
                        // message must have arrived first.
                        if (showDanmu && nowUser.id != welcome.id) {
                            userEnterForIm(nowUser, isCurrentStage("课前预习") || isCurrentStage("课程准备中"));
                            showDanmuOnUserEnter(nowUser);
                        }
                    }

                    // The first two groups are taken as A and B. A student whose group matches
                    // neither is not added to any list.
                    if (room.groups != null && nowUser.isStudent()) {

                        Room.Group groupA = room.groups.get(0);
                        Room.Group groupB = room.groups.get(1);
                        if (nowUser.group == groupA.id && groupA.user_id_list != null) {
                            if (!groupA.user_id_list.contains(nowUser.id)) {
                                groupA.user_id_list.add(nowUser.id);
                            }
                        } else if (nowUser.group == groupB.id && groupB.user_id_list != null) {
                            if (!groupB.user_id_list.contains(nowUser.id)) {
                                groupB.user_id_list.add(nowUser.id);
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new NewEnterEvent(nowUser));
                break;
            case "user_leave":
                JsonObject leaveJson = json.get("data").getAsJsonObject();
                Room.User leaveUser = new Gson().fromJson(leaveJson, Room.User.class);
                if (room != null && room.users != null) {
                    boolean showDanmu = true;
                    // A known leaving user is replaced as a whole object. An unknown one is
                    // appended, so it still ends up in room.users.
                    if (room.users.contains(leaveUser)) {
                        int indexOf = room.users.indexOf(leaveUser);
                        Room.User oldUser = room.users.get(indexOf);
                        showDanmu = oldUser.living != leaveUser.living;
                        room.users.set(indexOf, leaveUser);
                    } else {
                        room.users.add(leaveUser);
                    }
                    if (showDanmu && leaveUser.id != welcome.id) { //排除自己
                        showDanmuOnUserLeave(leaveUser);
                        userLeaveForIm(leaveUser);
                    }
                }
                // Posted even when room is null or the user was unknown.
                EventBus.getDefault().post(new UserLeaveEvent(leaveUser.id));
                break;
            case "finished_group":
                JsonObject livingJson = json.get("data").getAsJsonObject();
                // Only the group field is updated here. No event is posted.
                if (livingJson.has("users")) {
                    JsonArray living = livingJson.get("users").getAsJsonArray();
                    if (room != null && living != null) {
                        for (Room.User u : room.users) {
                            for (JsonElement jsonElement : living) {
                                JsonObject user = jsonElement.getAsJsonObject();
                                long id = user.get("id").getAsLong();
                                if (id == u.id && user.has("group")) {
                                    u.group = user.get("group").getAsLong();
                                }
                            }
                        }
                    }
                }
                break;
            case "pk_summary":
                JsonObject pkJson = json.get("data").getAsJsonObject();
                Type type1 = new TypeToken<List<PkResult>>() {
                }.getType();
                JsonArray groupResults = pkJson.get("groups_results").getAsJsonArray();

                // Results are kept only during these two stages. In any other stage they are
                // discarded.
                if (isCurrentStage("中断答题结果公示") || isCurrentStage("中断答题中")) {
                    pkSummaryData = new Gson().fromJson(groupResults, type1);
                }
                if (isCurrentStage("中断答题结果公示")) {
                    // The result is shown 300 ms later via the handler, not inline.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterruptResult();
                        }

                    }, 300);
                }
                break;

            case "finished_exercise":
                JsonObject finishedJson = json.get("data").getAsJsonObject();
                long finishedUserId = finishedJson.get("user_id").getAsLong();
                int stageIndex = finishedJson.get("stage_index").getAsInt();
                long current_score = finishedJson.get("score").getAsLong();
                long time_consume = finishedJson.get("time_consume").getAsLong();
                float correct_rate = finishedJson.get("correct_rate").getAsFloat();
                EventBus.getDefault().post(new FinishExerciseEvent(finishedUserId, stageIndex, current_score, time_consume, correct_rate));
                break;
            case "hong_bao_access":
                JsonObject hongBaoAccessJson = json.get("data").getAsJsonObject();

                String access = hongBaoAccessJson.get("access").getAsString();
                EventBus.getDefault().post(new HongBaoAccessEvent(access));
                break;
            case "hong_bao_content":
                JsonObject hongBaoContentJson = json.get("data").getAsJsonObject();
                long id = hongBaoContentJson.get("id").getAsLong();
                String content_type = hongBaoContentJson.get("content_type").getAsString();
                long count = hongBaoContentJson.get("count").getAsLong();
                EventBus.getDefault().post(new HongBaoContentEvent(id, content_type, count));

                break;
            case "prepare_hong_bao_falling":
                JsonObject prepareFallingJson = json.get("data").getAsJsonObject();
                JsonArray usersPreFalling = prepareFallingJson.get("users").getAsJsonArray();
                if (room != null && usersPreFalling != null) {
                    for (Room.User u : room.users) {
                        for (JsonElement jsonElement : usersPreFalling) {
                            JsonObject user = jsonElement.getAsJsonObject();

                            long userId = user.get("id").getAsLong();
                            if (userId == u.id) {
                                if (user.has("allowed_to_hong_bao")) {
                                    u.allowed_to_hong_bao = user.get("allowed_to_hong_bao").getAsBoolean();
                                }
                            }
                        }
                    }
                }

                break;


            case "hong_bao_stop_falling":
                JsonObject stopFallingJson = json.get("data").getAsJsonObject();
                JsonArray usersStopFalling = stopFallingJson.get("users").getAsJsonArray();
                if (room != null && usersStopFalling != null) {
                    for (Room.User u : room.users) {
                        for (JsonElement jsonElement : usersStopFalling) {
                            JsonObject user = jsonElement.getAsJsonObject();

                            long userId = user.get("id").getAsLong();
                            if (userId == u.id) {
                                if (user.has("hong_bao_count")) {
                                    u.hong_bao_count = user.get("hong_bao_count").getAsInt();
                                }
                                if (user.has("hong_bao_title")) {
                                    u.hong_bao_title = user.get("hong_bao_title").getAsString();
                                }
                                if (user.has("total_hong_bao_count")) {
                                    u.total_hong_bao_count = user.get("total_hong_bao_count").getAsInt();
                                }
                            }
                        }
                    }
                    EventBus.getDefault().post(new HongBaoResultEvent());
                }
                break;

            case "send_hong_bao":
                JsonObject sendHongbaoJson = json.get("data").getAsJsonObject();
                long sendUserId = sendHongbaoJson.get("user_id").getAsLong();
                long send_count = sendHongbaoJson.get("count").getAsLong();
                String sendHongbaoType = sendHongbaoJson.get("content_type").getAsString();
                EventBus.getDefault().post(new SendHongbaoEvent(sendUserId, send_count, sendHongbaoType));

                break;


            case "message_to_user":
                JsonObject msgJson = json.get("data").getAsJsonObject();
                long from_user_id = msgJson.get("from_user_id").getAsLong();
                String msg = msgJson.get("message").getAsString();
                addMsgToUseForIm(msg, room.getUser(from_user_id));
                // 0xffff0000 is opaque red in ARGB.
                showDanmu(msg, 0xffff0000);
                break;
            case "flower_to_user":
                JsonObject flowerJson = json.get("data").getAsJsonObject();
                long target_user_id = flowerJson.get("target_user_id").getAsLong();
                long from_user_id1 = flowerJson.get("from_user_id").getAsLong();
                int remainCount = flowerJson.get("remaincount").getAsInt();
                // Returning here leaves handleJson entirely. The watchdog was already reset above,
                // and nothing follows the switch.
                if (room == null) return;
                Room.User targetUser = room.getUser(target_user_id);
                Room.User fromUser = room.getUser(from_user_id1);
                if (targetUser == null || fromUser == null) return;
                // The receiver's count is bumped locally. When the sender is this user, its own
                // count is replaced by the server's remaining count.
                targetUser.flower_count++;
                EventBus.getDefault().post(new ReceiveFlowerEvent());
                if (from_user_id1 == welcome.id) {
                    fromUser.flower_count = remainCount;
                }
                // Flowers are queued and processed by handleFlowerDelay rather than here.
                flowerInfoList.add(flowerJson); //flower单独处理
                handleFlowerDelay();
                break;
            case "report_abuse":
                JsonObject abuseJson = json.get("data").getAsJsonObject();
                long u1 = abuseJson.get("target_user_id").getAsLong();
                long u2 = abuseJson.get("from_user_id").getAsLong();
                String message = abuseJson.get("message").getAsString();
                EventBus.getDefault().post(new AbuseEvent(u1, u2, message));
                break;
            case "forbid_user_talk":
                JsonObject ban = json.get("data").getAsJsonObject();
                long userId = ban.get("target_user_id").getAsLong();
                long duration = ban.get("duration").getAsLong();
                if (userId == welcome.id) {
                    // The ban end is measured on the local clock, not the server offset. A
                    // duration of 60 gives a lift time 60000 ms from now. Only bans aimed at this
                    // user are recorded.
                    liftBanTime = System.currentTimeMillis() + duration * 1000;
                }
                break;
            case "unblock_user_talk":
                liftBanTime = 0;
                break;
            case "query_user_state":
                EventBus.getDefault().post(new QueryUserStatusEvent());
                break;
            case "dian_zan":
                JsonObject favorJson = json.get("data").getAsJsonObject();
                long favorUserId = favorJson.get("target_user_id").getAsLong();
                long favorSenderId = favorJson.get("from_user_id").getAsLong();
                EventBus.getDefault().post(new FavorEvent(favorUserId, favorSenderId));
                break;
            // Nothing beyond the watchdog reset above.
            case "ping":
                break;
            case "exercises_statistics":
                // Every level is type-checked, so a malformed payload is silently ignored.
                if (json.has("data") && json.get("data").isJsonObject() && json.get("data").getAsJsonObject().has("msg_data") && json.get("data").getAsJsonObject().get("msg_data").isJsonObject()) {
                    Set<Map.Entry<String, JsonElement>> entries = json.get("data").getAsJsonObject().get("msg_data").getAsJsonObject().entrySet();
                    if (entries != null) {
                        List<ExerciseCorrectRate> exerciseCorrectRates = new ArrayList<>();
                        Room.User nowUserEx = getRoomData().getUser(welcome.id);
                        for (Map.Entry entry : entries) {
                            if (entry != null) {
                                // The map key is the exercise id and the value holds the
                                // per-exercise user lists.
                                ExerciseCorrectRate exerciseCorrectRate = new Gson().fromJson((JsonElement) entry.getValue(), ExerciseCorrectRate.class);
                                exerciseCorrectRate.exerciseId = (String) entry.getKey();
                                // Entries missing either list are skipped and get no rate.
                                if (exerciseCorrectRate.all_living_users != null && exerciseCorrectRate.correct_users != null) {


                                    List<Integer> all_users = exerciseCorrectRate.all_living_users;
                                    List<Integer> correct_usesr = exerciseCorrectRate.correct_users;
                                    // a school instructor is left out of the counts
                                    boolean isInCorrectUsers = false;
                                    boolean isInLivingUsers = false;
                                    // The lookups run only for a school instructor whose room user
                                    // is an instructor. For everyone else both flags stay false
                                    // and the raw list sizes are used. Short-circuiting means
                                    // nowUserEx is only dereferenced in that case.
                                    if (isSchoolInstructor && nowUserEx.isInstructor()) {
                                        for (Integer correctUser : correct_usesr) {
                                            if (correctUser != null && nowUserEx.id == correctUser.intValue()) {
                                                isInCorrectUsers = true;
                                                break;
                                            }
                                        }
                                        if (!isInCorrectUsers) {
                                            for (Integer correctUser : all_users) {
                                                if (correctUser != null && nowUserEx.id == correctUser.intValue()) {
                                                    isInLivingUsers = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        isInCorrectUsers = false;
                                        isInLivingUsers = false;
                                    }
                                    int liveUserCount;
                                    int correctUserCount;
                                    // The current instructor is removed from the totals. With 10
                                    // living and 6 correct: if the instructor is among the correct
                                    // users the rate is 5/9 ≈ 0.556; if they are only living it is
                                    // 6/9 ≈ 0.667; otherwise it is 6/10 = 0.6.
                                    if (isInCorrectUsers) {
                                        liveUserCount = all_users.size() - 1;
                                        correctUserCount = correct_usesr.size() - 1;
                                    } else if (isInLivingUsers) {
                                        liveUserCount = all_users.size() - 1;
                                        correctUserCount = correct_usesr.size();
                                    } else {
                                        liveUserCount = all_users.size();
                                        correctUserCount = correct_usesr.size();
                                    }

                                    float correctRate;
                                    // A live count of 0 or less gives rate 0 instead of dividing
                                    // by zero, which can happen after one is subtracted from a
                                    // one-element list.
                                    if (liveUserCount <= 0) {
                                        correctRate = 0;
                                    } else {
                                        // Float division, so 3 of 4 gives 0.75 rather than integer
                                        // 0.
                                        correctRate = correctUserCount / (liveUserCount * 1.0f);
                                    }
                                    exerciseCorrectRate.correct_rate = correctRate;
                                    exerciseCorrectRates.add(exerciseCorrectRate);
                                }
                            }
                        }
                        // No event is posted when no entry had both lists.
                        if (exerciseCorrectRates.size() > 0) {
                            EventBus.getDefault().post(new ExerciseCorrectRateEvent(exerciseCorrectRates));
                        }
                    }
                }
                break;

            // Treated like any unknown type: nothing beyond the watchdog reset.
            case "login_on_other_device":
            default:
                break;

        }
    }

}
