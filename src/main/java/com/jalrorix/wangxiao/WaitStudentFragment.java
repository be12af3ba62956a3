/*
 * Shows the pre-class waiting screen and, while the student waits, measures download speed. The
 * screen has the invitation code with each character underlined, the count and list of students in
 * the room, and a count-up timer. The measurement first tries to cache the first lesson video into
 * the video proxy's cache directory. If there is no video URL, the video is already cached, space
 * is short or the stream is missing, it downloads a speed-test file whose URL comes from a server
 * endpoint instead. A one-second interval in monitorSpeed samples device-wide received bytes and
 * posts a sticky NetWorkSpeedEvent. The event carries the average speed, a level and
 * wxVideoCacheStateType. The io-thread download and the main-thread monitor share the size, type
 * and success fields, and onDestroy disposes every subscription and sets isFragmentDestroy so read
 * loops stop.
 */
package com.jalrorix.wangxiao;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.event.ExitWxEvent;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.videocache.file.Md5FileNameGenerator;
import com.jalrorix.wangxiao.adapter.StudentAdapter;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.event.NetWorkSpeedEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.WxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 等待其他学生界面
 */
public class WaitStudentFragment extends BaseFragment {

    private final String TAG = this.getClass().getSimpleName();
    private AppCompatButton btn_start_class;
    private RecyclerView rv_student;
    private TextView tv_num_in;
    private TextView tv_time;
    private TextView tv_class_code;
    private TextView tv_debug_info;
    private List<Room.User> studentList;
    private StudentAdapter studentAdapter;
    /**
     * Seconds shown by the count-up timer; incremented once per stage tick, starting from 0.
     */
    private int waitTime;
    /**
     * Device-wide received megabytes at the previous one-second sample; each new sample minus this
     * gives megabytes received in that second.
     */
    private float oldRxTraffic;
    /**
     * Megabytes received during the last one-second tick, i.e. MB/s.
     */
    private float currentSpeed;
    /**
     * Request for the speed-test file URL; disposed in onDestroy.
     */
    private Disposable getTestFileDownloadDisposable;
    private Disposable downloadTestFileDisposable;//下载测速文件
    private Disposable downloadWxVideoFileDisposable;//下载网校视频文件
    private boolean isTestFileDownloadSuccess;//下载测速文件是否成功
    private boolean isWxVideoDownloadSuccess;//下载网校视频是否成功
    /**
     * The one-second sampling subscription; both download starters call monitorSpeed only when
     * this is null or already disposed, so at most one sampler runs.
     */
    private Disposable monitorDisposable;
    /**
     * Bytes received in the current download run, not counting bytes already in the temp file;
     * written on the io thread and read by the debug display.
     */
    private long realFileSize;
    /**
     * Last computed average speed in MB/s, also shown in the debug text.
     */
    private float averageSpeed;
    /**
     * Per-second samples for ticks 1 to 10 of a cycle, reallocated (all zeros) at tick 0 of each
     * 61-tick cycle.
     */
    private float[] allSpeed;
    /**
     * Number of speed reports posted; once it reaches 5 the monitor stops, except for the video
     * download in debug builds.
     */
    private int monitorCount;
    /**
     * Keeps the tick-11 report to once per cycle.
     */
    private boolean isCycleReported;
    /**
     * Checked by both read loops in downloadFile; set in onDestroy and when the monitor cancels a
     * test-file download after five reports.
     */
    private boolean isFragmentDestroy;
    /**
     * Bytes already in the temp file when the current download began; reset to 0 when the server
     * ignores the range and answers with the whole file.
     */
    private long downloadedFileSize;
    /**
     * Content length of the last successful response, i.e. the remaining bytes for a ranged
     * request; OkHttp reports -1 when the length is unknown.
     */
    private long targetFileSize;
    private final int DOWNLOAD_TYPE_WX_VIDEO = 0;
    private final int DOWNLOAD_TYPE_TEST_FILE = 1;
    private int wxVideoCacheStateType = 2;//视频缓存状态，取值: 2.初始 0.网校文件正在缓存 1.网校文件已缓存 -1.改用测速文件
    /**
     * downloadFile and monitorSpeed both branch on this at run time, so it must be set before a
     * download is subscribed.
     */
    private int downloadType = DOWNLOAD_TYPE_WX_VIDEO;//下载类型
    /**
     * Highlight colour for the digits of the student count, read once in initData.
     */
    private int color_2;
    /**
     * Kept so the monitor's restart at tick 0 can download again without re-requesting the URL.
     */
    private String testFileUrl;

    public static WaitStudentFragment newInstance() {
        return new WaitStudentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_wait_student, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the background toggles the host activity's control bar.
        View rootView = view.findViewById(R.id.iv_bg);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleControlBar();
            }
        });
        tv_num_in = (TextView) view.findViewById(R.id.tv_num_in);
        tv_class_code = (TextView) view.findViewById(R.id.tv_class_code);

        tv_time = (TextView) view.findViewById(R.id.tv_count_down_time);
        btn_start_class = (AppCompatButton) view.findViewById(R.id.btn_start_class);
        rv_student = (RecyclerView) view.findViewById(R.id.rv_student);

        // For key-driven focus: the start button takes focus, the list is made unfocusable, and
        // right/up from the button move to the video_fullscreen view.
        btn_start_class.requestFocus();
        rv_student.setFocusable(false);
        rv_student.setEnabled(false);
        rv_student.setFocusableInTouchMode(false);
        btn_start_class.setNextFocusRightId(R.id.video_fullscreen);
        btn_start_class.setNextFocusUpId(R.id.video_fullscreen);

        btn_start_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks for the first stage whose name equals a fixed string and enters it by
                // index; when no stage matches, the click is only logged.
                Schedule.Stage stage = null;
                for (Schedule.Stage schedule : getWxActivity().getScheduleData().stages) {
                    if (schedule.name.equals("\u8bfe\u524d\u9884\u4e60")) {
                        stage = schedule;
                        break;
                    }
                }
                if (stage != null) {
                    getWxActivity().enterStage(stage.index);
                } else {
                    Logger.e(TAG, "btn_start_class clicked but YUXI Stage is null");
                }
            }
        });
        // The debug view is looked up only in debug builds; otherwise tv_debug_info stays null,
        // which the monitor checks before writing to it.
        if (WxUtils.DEBUG) {
            tv_debug_info = (TextView) view.findViewById(R.id.tv_debug_info);
            tv_debug_info.setVisibility(View.VISIBLE);
        }
        // Runs after all views are bound because initData uses rv_student, tv_class_code and
        // tv_num_in.
        initData();
    }

    /**
     * Sets up the student list, renders the invitation code from the current stage's JSON content,
     * then starts the speed test and loads the students.
     */
    private void initData() {
        color_2 = getResources().getColor(R.color.wait_student_count_color);
        studentList = new ArrayList<>();
        studentAdapter = new StudentAdapter(studentList, activity);
        rv_student.setAdapter(studentAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        rv_student.addItemDecoration(dividerItemDecoration);
        rv_student.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        Schedule.Stage stage = activity.getCurrentStage();
        if (stage != null && stage.content != null) {
            try {
                JsonObject jsonObject = stage.content.getAsJsonObject();
                if (jsonObject.has("invitation_code")) {
                    String class_code = jsonObject.get("invitation_code").getAsString();//邀请码
                    try {

                        // Puts a space after every character, e.g. "AB12" becomes "A B 1 2 " of
                        // length 8. The loop below then underlines each odd i as the range [i-1,
                        // i), so i = 1, 3, 5, 7 cover indices 0, 2, 4, 6: the characters but not
                        // the spaces.
                        char[] chars = class_code.toCharArray();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < chars.length; i++) {
                            sb.append(chars[i] + " ");
                        }
                        SpannableString spanString = new SpannableString(sb);

                        for (int i = 1; sb.length() + 1 > i; i++) {
                            if (i % 2 == 1) {
                                spanString.setSpan(new UnderlineSpan(), i - 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        tv_class_code.setText(spanString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_class_code.setText(class_code);
                    }
                } else {
                    Logger.e(TAG, "There is no invitation_code.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "stage.content is not a jsonObject:" + e.toString());
            }
        } else {
            Logger.e(TAG, "getCurrent stage is null or its content is null.");
        }

        //测试下载速度
        startDownloadAndGetSpeed();

        //获取班级的学生具体信息
        getAllStudent();
    }

    /**
     * Instead of appending the event's user, addUser rebuilds the list from the room data as it
     * stands when the event arrives.
     */
    @Override
    public void onUserJoin(NewEnterEvent event) {
        if (event != null) {
            addUser(event.user);
        }
    }

    /**
     * Delivered by EventBus on the main thread, so the list and count views can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        if (event != null) {
            reduceStudent(event.id);
        }
    }

    /**
     * 获取当前房间去除老师外的学生信息
     */
    private void getAllStudent() {
        // Without the activity there is no room data; the list is then left untouched.
        if (activity == null) {
            return;
        }
        Room room = activity.getRoomData();
        // The same list is cleared and refilled, not appended to, so repeated calls never
        // duplicate entries.
        if (studentList == null) {
            studentList = new ArrayList<>();
        } else {
            studentList.clear();
        }
        //获取本班学生(除去老师)
        if (room.getStudents(true) != null) {
            studentList.addAll(room.getStudents(true));
        }
        studentAdapter.notifyDataSetChanged();
        // Scrolls to the newest entry; with an empty room only the count (0) is updated.
        if (studentList.size() > 0) {
            rv_student.scrollToPosition(studentList.size() - 1);
        }
        setUserNum(studentList.size());
    }

    /**
     * 添加新进的学生
     *
     * @param user
     */
    private void addUser(Room.User user) {
        // Same guard as getAllStudent; the list is always rebuilt from room.getStudents(true)
        // rather than built from the user argument.
        if (activity == null) {
            return;
        }
        Room room = activity.getRoomData();
        if (studentList == null) {
            studentList = new ArrayList<>();
        } else {
            studentList.clear();
        }
        if (studentList.isEmpty() && room.getStudents(true) != null) {
            studentList.addAll(room.getStudents(true));
            studentAdapter.notifyDataSetChanged();
        }
        if (studentList.size() > 0) {
            rv_student.scrollToPosition(studentList.size() - 1);
        }
        setUserNum(studentList.size());
    }

    /**
     * 删除退出的学生
     *
     * @param freeUserId
     */
    private void reduceStudent(long freeUserId) {
        // Rebuilds from the room data like addUser; the adapter is notified and the list scrolled
        // only when the room returns a non-null list.
        Room room = activity.getRoomData();
        if (studentList == null) {
            studentList = new ArrayList<>();
        } else {
            studentList.clear();
        }
        if (studentList.isEmpty() && room.getStudents(true) != null) {
            studentList.addAll(room.getStudents(true));
            studentAdapter.notifyDataSetChanged();
            if (studentList.size() > 0) {
                rv_student.scrollToPosition(studentList.size() - 1);
            }
        }
        setUserNum(studentList.size());
    }

    private void setUserNum(int num) {
        // The count digits are coloured from character index 3 of the formatted text. E.g. num =
        // 12 gives a digit length of 2 and the span [3, 5); num = 7 gives [3, 4).
        String studentCount = WxUtils.format("\u5df2\u8fdb\u5165%d\u4eba", num);
        SpannableString studentCountSpannableString = new SpannableString(studentCount);

        int color_2_index = String.valueOf(num).length();
        studentCountSpannableString.setSpan(new ForegroundColorSpan(color_2), 3, 3 + color_2_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (tv_num_in != null) {
            tv_num_in.setText(studentCountSpannableString);
        }
    }

    @Override
    public void onStageTimeTick(Schedule.Stage currentStage, int nowStageTime) {
        //正计时
        if (tv_time != null) {
            // Post-increment shows 0 on the first tick, then 1, 2 and so on. The value counts
            // ticks since this fragment was created and ignores nowStageTime.
            tv_time.setText(WxUtils.makeTimeString(waitTime++));
        }
    }

    /**
     * 网络测速 & 下载预习视频
     */
    private void startDownloadAndGetSpeed() {
        // An empty or null video URL goes straight to the speed-test file with state -1; otherwise
        // the URL is resolved by ChangeLineHelper and cached.
        String wxVideoUrl = getWxVideoUrl();
        if (TextUtils.isEmpty(wxVideoUrl)) {
            //如果网校视频地址无效，直接下载测速文件； wxVideoCacheStateType 标志走测速文件下载流程
            Logger.d(TAG, "\u7f51\u6821\u89c6\u9891\u5730\u5740\u83b7\u53d6\u4e3a\u7a7a\uff0c\u6539\u4e3a\u4e0b\u8f7d\u6d4b\u901f\u6587\u4ef6");
            wxVideoCacheStateType = -1;
            getTestSpeedDownloadUrl();
        } else {
            //下载网校视频并缓存，空间不足时 wxVideoCacheStateType 置为-1 并改成下载测速文件
            String realVideoUrl = ChangeLineHelper.getRealVideoUrl(activity, wxVideoUrl);
            downloadWxVideoFile(realVideoUrl);
        }
    }

    /**
     * 获取测速文件地址并下载
     */
    private void getTestSpeedDownloadUrl() {
        // The SDK's server (https:// and the environment's domain, or the server the host points it at).
        String host = Utils.getBaseUrl(activity) + "/btob/vschool_class/";
        // The endpoint's reply is handled on the main thread; only retcode "SUCC" reads
        // data.video_url and starts the test download.
        String speedDetectUrl = host + "speed_detect";
        getTestFileDownloadDisposable = ApiHandler.getBaseApi().commonJsonGet(speedDetectUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) {
                        if (TextUtils.equals(jsonObject.get("retcode").getAsString(), "SUCC")) {
                            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                            testFileUrl = dataObject.get("video_url").getAsString();
                            downloadTestFile(testFileUrl);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the user sees a toast; the only retry is the monitor's
                        // restart at tick 0 when the test-file type is active.
                        LoggerUtil.e(throwable, throwable.getMessage());
                        Utils.toast(activity, "\u7f51\u7edc\u5f02\u5e38");
                    }
                });
    }

    /**
     * 获取第一段预习视频地址
     *
     * @return
     */
    private String getWxVideoUrl() {
        // Returns "" when the schedule or its stages are missing. The activity's first_video URL
        // is preferred, then the first stage matching either of two fixed names, whose content is
        // parsed as a Video. The search stops at the first match even if its url is null, which
        // TextUtils.isEmpty in the caller also treats as empty.
        String videoUrl = "";
        if (getWxActivity() != null && getWxActivity().getScheduleData() != null && getWxActivity().getScheduleData().stages != null) {
            if (getWxActivity().getFirst_video() != null && !TextUtils.isEmpty(getWxActivity().getFirst_video().url)) {
                videoUrl = getWxActivity().getFirst_video().url;
            } else {
                for (Schedule.Stage stage : getWxActivity().getScheduleData().stages) {
                    if (stage.name.equals("\u89c6\u9891\u6388\u8bfe") || stage.name.equals("\u8bfe\u95f4\u4f11\u606f")) {
                        Video firstVideo = new Gson().fromJson(stage.content, Video.class);
                        if (firstVideo != null) {
                            videoUrl = firstVideo.url;
                            Logger.d(TAG, "\u89c6\u9891\u5730\u5740\u83b7\u53d6\uff1a" + videoUrl);
                        } else {
                            Logger.d(TAG, "first_video is null.");
                        }
                        break;
                    }
                }
            }
        }
        return videoUrl;
    }

    /**
     * 计算下载速度
     */
    private void monitorSpeed() {
        // Tick numbers are taken mod 61, so each cycle runs 0 to 60 and restarts at 0 every 61
        // seconds. doOnNext runs on the interval's own scheduler before the switch to the main
        // thread.
        monitorDisposable = Observable.interval(1, TimeUnit.SECONDS).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) throws Exception {
                return aLong % 61;
            }
        }).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // At the start of each cycle, if the test file is the active type and no test
                // download is running, it is started again, fetching the URL first if none is
                // known yet.
                if (aLong == 0 && downloadType == DOWNLOAD_TYPE_TEST_FILE && (downloadTestFileDisposable == null || downloadTestFileDisposable.isDisposed())) {
                    if (TextUtils.isEmpty(testFileUrl)) {
                        getTestSpeedDownloadUrl();
                    } else {
                        downloadTestFile(testFileUrl);
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // After five reports, the test-file case disposes the monitor and any running test
                // download, and sets isFragmentDestroy so that download's read loop exits. The
                // video case disposes only the monitor, so the caching keeps running. A video
                // download in debug builds keeps being monitored.
                if (monitorCount >= 5) {
                    //达到5次取消网速监测
                    if (downloadType == DOWNLOAD_TYPE_TEST_FILE) {//测速文件
                        if (monitorDisposable != null && !monitorDisposable.isDisposed()) {
                            if (monitorDisposable != null && !monitorDisposable.isDisposed()) {
                                monitorDisposable.dispose();
                            }
                            if (downloadTestFileDisposable != null && !downloadTestFileDisposable.isDisposed()) {
                                isFragmentDestroy = true;
                                downloadTestFileDisposable.dispose();
                            }
                            monitorCount = 0;
                        }
                        return;
                    } else if (downloadType == DOWNLOAD_TYPE_WX_VIDEO && !WxUtils.DEBUG) {//视频文件
                        if (monitorDisposable != null && !monitorDisposable.isDisposed()) {
                            monitorDisposable.dispose();
                        }
                        monitorCount = 0;
                        return;
                    }

                }

                // Tick 0 starts a cycle: fresh sample slots, report flag cleared, and a traffic
                // baseline for the first one-second difference.
                if (aLong == 0) {
                    allSpeed = new float[10];
                    isCycleReported = false;
                    oldRxTraffic = getRxTraffic();
                } else {
                    // A success flag only counts when it belongs to the active download type.
                    boolean isDownloadTestFileSuccess;
                    boolean isDownloadWxVideoSuccess;
                    if (downloadType == DOWNLOAD_TYPE_TEST_FILE && isTestFileDownloadSuccess) {
                        isDownloadTestFileSuccess = true;
                    } else {
                        isDownloadTestFileSuccess = false;
                    }
                    if (downloadType == DOWNLOAD_TYPE_WX_VIDEO && isWxVideoDownloadSuccess) {
                        isDownloadWxVideoSuccess = true;
                    } else {
                        isDownloadWxVideoSuccess = false;
                    }
                    // TrafficStats counts all of the device's received traffic, so other apps'
                    // downloads raise this figure too.
                    float newRxTraffic = getRxTraffic();
                    currentSpeed = newRxTraffic - oldRxTraffic;
                    oldRxTraffic = newRxTraffic;

                    //debug模式
                    if (WxUtils.DEBUG) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        StringBuilder builder = new StringBuilder();
                        builder.append("Debug \u6570\u636e:" + "\u5f53\u524d\u7b2c" + (monitorCount + 1) + "\u6b21\u6d4b\u901f");
                        if (downloadType == DOWNLOAD_TYPE_WX_VIDEO) {
                            builder.append(";" + "\u672c\u6b21\u4e3a\u4e0b\u8f7d\u89c6\u9891\u6587\u4ef6");
                        } else {
                            builder.append(";" + "\u672c\u6b21\u4e3a\u4e0b\u8f7d\u6d4b\u901f\u6587\u4ef6");
                        }
                        builder.append("\n" + "\u5f53\u524d\u5b9e\u65f6\u4e0b\u8f7d\u901f\u5ea6:" + df.format(currentSpeed) + "m/s");
                        builder.append("\n" + "30s\u5e73\u5747\u4e0b\u8f7d\u901f\u5ea6:" + df.format(averageSpeed) + "m/s");
                        if (downloadedFileSize > 0) {
                            builder.append("\n" + "\u6587\u4ef6\u5df2\u5b58\u5728\uff1a" + downloadedFileSize + " bytes");
                        }
                        builder.append("\n" + "\u672c\u6b21\u5df2\u4e0b\u8f7d\uff1a" + realFileSize + " bytes");
                        builder.append("\n" + "\u672c\u6b21\u9700\u4e0b\u8f7d\uff1a" + targetFileSize + " bytes");
                        builder.append("\n" + "\u6587\u4ef6\u603b\u5927\u5c0f\uff1a" + (downloadedFileSize + targetFileSize) + " bytes");

                        if (tv_debug_info != null) {
                            tv_debug_info.setText(builder.toString());
                        }
                    }

                    // Reports once when tick 11 is first reached in a cycle, after ten samples. It
                    // also reports on any tick where the active download has finished or failed,
                    // since both paths set the success flag.
                    if ((aLong == 11 && !isCycleReported) || isDownloadTestFileSuccess || isDownloadWxVideoSuccess) {
                        isCycleReported = true;
                        //取消下载测速文件
                        if (isDownloadTestFileSuccess && downloadTestFileDisposable != null && !downloadTestFileDisposable.isDisposed()) {
                            downloadTestFileDisposable.dispose();
                        }
                        // Clears the test success flag so the next tick does not report again.
                        if (isDownloadTestFileSuccess && isTestFileDownloadSuccess) {
                            isTestFileDownloadSuccess = false;
                        }

                        //可行性区间内的网速平均值
                        float sumSpeed = 0;
                        // Slots not yet filled are still 0 and add nothing.
                        for (float aFloat : allSpeed) {
                            sumSpeed += aFloat;
                        }
                        // Divides by the number of stored samples. At tick 11 or later that is 10.
                        // A report at tick 5 averages the samples from ticks 1 to 4 (sum / 4). At
                        // tick 1 no sample is stored, so the sum is 0.
                        if (aLong > 11) {
                            averageSpeed = sumSpeed / 10;
                        } else if (aLong == 1) {
                            averageSpeed = sumSpeed;
                        } else {
                            averageSpeed = sumSpeed / (aLong - 1);
                        }

                        //网速等级：1 低，2 中，3 高
                        int netWorkSpeedType;
                        // Levels in MB/s: for example 1.0 gives 1, 2.0 gives 2 and 3.0 gives 3.
                        if (averageSpeed < 1.25) {
                            netWorkSpeedType = 1;
                        } else if (averageSpeed < 2.5) {
                            netWorkSpeedType = 2;
                        } else {
                            netWorkSpeedType = 3;
                        }
                        Logger.d(TAG, "\u7f51\u901f: " + averageSpeed);
                        // The posted speed is never NaN.
                        if (Float.isNaN(averageSpeed)) {
                            averageSpeed = 0;
                        }
                        // Posted sticky, so a subscriber that registers later still receives the
                        // latest measurement.
                        EventBus.getDefault().postSticky(new NetWorkSpeedEvent(averageSpeed, netWorkSpeedType, wxVideoCacheStateType));
                        monitorCount++;
                        // After a completed video download is reported, monitoring stops; a later
                        // download restarts it from its onSubscribe.
                        if (isDownloadWxVideoSuccess && isWxVideoDownloadSuccess) {
                            monitorDisposable.dispose();
                            monitorCount = 0;
                        }
                    } else if (aLong < 11) {
                        allSpeed[aLong.intValue() - 1] = currentSpeed;
                    }
                }
            }
        });
    }

    /**
     * Prefers the external cache directory and falls back to internal cache; returns null only
     * when there is no activity.
     */
    private File createTestDownloadDir() {
        if (activity == null) return null;
        File parentDir = activity.getExternalCacheDir() == null ? activity.getCacheDir() : activity.getExternalCacheDir();
        File downloadDir = new File(parentDir, "test-downloadTestFile");
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }

        return downloadDir;
    }

    //获取视频缓存目录，如果没有手动创建
    private File createWxVideoCacheDir() {
        if (activity == null) return null;
        // The directory comes from VideoProxy; downloadWxVideoFile names files with
        // Md5FileNameGenerator of the URL inside it.
        File videoCacheDir = VideoProxy.getVideoCacheDir(activity.getApplicationContext());
        if (!videoCacheDir.exists()) {
            Logger.e(TAG, "\u7f13\u5b58\u6587\u4ef6\u5939\u4e0d\u5b58\u5728\uff0c\u521b\u5efa");
            videoCacheDir.mkdirs();
        }
        return videoCacheDir;
    }

    /**
     * 删除文件
     */
    private boolean deleteFile(File file) {
        // Returns false both when the file is absent and when deletion fails.
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 获取总的下载的MB
     */
    private float getRxTraffic() {
        // Total bytes received by the device since boot, converted to megabytes, e.g. 52428800
        // bytes gives 50.0. Returns 0 where the counter is unsupported.
        return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024f / 1024f);
    }

    /**
     * 下载测速文件
     *
     * @param downloadUrl
     */
    private void downloadTestFile(String downloadUrl) {
        // Set before subscribing because downloadFile and the monitor read this field while the
        // download runs.
        downloadType = DOWNLOAD_TYPE_TEST_FILE;//下载测速文件

        LoggerUtil.d(TAG, "test file downloadTestFile Url:" + downloadUrl);
        File downloadDir = createTestDownloadDir();

        // Empties the test directory, so the temp file never exists and every test download
        // requests the range from byte 0.
        File[] files = null;
        if (downloadDir != null) {
            files = downloadDir.listFiles();
        }
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        File dest = new File(downloadDir, "speed");

        File cacheFile = new File(dest.getAbsolutePath());
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }

        // The test branch of downloadFile only counts bytes and writes nothing, so this temp file
        // only supplies the range offset.
        final File tempFile = new File(cacheFile.getAbsolutePath() + ".downloadTestFile");

        // Cancels a previous test download before a new one replaces its disposable.
        if (downloadTestFileDisposable != null && !downloadTestFileDisposable.isDisposed()) {
            downloadTestFileDisposable.dispose();
        }
        downloadFile(cacheFile, tempFile, downloadUrl).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Starting a download also starts the sampler when none is running; the
                        // success flag is cleared for the new run.
                        downloadTestFileDisposable = d;
                        isTestFileDownloadSuccess = false;
                        if (monitorDisposable == null || monitorDisposable.isDisposed()) {
                            monitorSpeed();
                        }
                    }

                    @Override
                    public void onNext(Integer o) {
                        Logger.d(TAG, "\u6d4b\u901f\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f");
                        isTestFileDownloadSuccess = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.d(TAG, "\u6d4b\u901f\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25" + e.toString());
                        //下载失败，直接修改状态
                        isTestFileDownloadSuccess = true;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 下载网校第一段视频
     */
    private void downloadWxVideoFile(String downloadUrl) {
        // Marks the video as the active type for downloadFile and the monitor.
        downloadType = DOWNLOAD_TYPE_WX_VIDEO;//下载网校文件

        //1.获取files/video-cache文件夹，为空时改为下载测速文件
        File downloadDir = createWxVideoCacheDir();
        // Null only when there is no activity.
        if (downloadDir == null) {
            Logger.e(TAG, "files/video-cache is null,so change to download test file.");
            //获取downloadDir为空，改为下载测速文件
            wxVideoCacheStateType = -1;
            getTestSpeedDownloadUrl();
            return;
        }

        //2.判断文件存在吗，如果存在直接使用
        Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        String fileName = fileNameGenerator.generate(downloadUrl);
        final File cacheFile = new File(downloadDir, fileName);
        Logger.d(TAG, "\u7f13\u5b58\u89c6\u9891\u8def\u5f84\uff1a" + cacheFile.getPath());
        // An already cached video needs no download: the state becomes 1 and speed is measured
        // with the test file.
        if (cacheFile.exists()) {
            wxVideoCacheStateType = 1;//存在
            getTestSpeedDownloadUrl();
            Logger.e(TAG, "cacheFile\u5b58\u5728, size\uff1a" + cacheFile.length());
            return;
        }

        //3.在缓存目录下创建fileName.download临时下载用文件
        final File tempFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".download");
        //4.如果网络连接，开始下载，否则提示网络异常
        if (NetworkUtil.isNetworkConnected(activity.getApplicationContext())) {
            Logger.d(TAG, "cacheFile\u4e0d\u5b58\u5728, tempFile\uff1a"
                    + (tempFile.exists() ? tempFile.length() : -1)
                    + ", \u5f00\u59cb\u4e0b\u8f7d: " + downloadUrl);

            // subscribeOn applies to the upstream create wherever it appears in the chain, so the
            // request still runs on the io scheduler and results arrive on the main thread.
            downloadFile(cacheFile, tempFile, downloadUrl)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            downloadWxVideoFileDisposable = d;
                            isWxVideoDownloadSuccess = false;
                            // State 0 means caching is in progress; it is posted with each report
                            // until the download finishes or fails.
                            wxVideoCacheStateType = 0;
                            if (monitorDisposable == null || monitorDisposable.isDisposed()) {
                                monitorSpeed();
                            }
                        }

                        @Override
                        public void onNext(Integer integer) {
                            // Value 2 means too little space or no body stream: the video download
                            // is dropped and the test file is used, with state -1.
                            if (integer.equals(2)) {//空间不足或无数据流；取消网校视频下载，改为下载测速文件
                                if (downloadWxVideoFileDisposable != null && !downloadWxVideoFileDisposable.isDisposed()) {
                                    downloadWxVideoFileDisposable.dispose();
                                    downloadWxVideoFileDisposable = null;
                                }
                                wxVideoCacheStateType = -1;
                                getTestSpeedDownloadUrl();
                            } else {
                                Logger.d(TAG, "\u89c6\u9891\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f");
                                // Any other value means the read loop ended; the flag lets the
                                // monitor report and stop.
                                isWxVideoDownloadSuccess = true;
                                wxVideoCacheStateType = 1;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.d(TAG, "\u89c6\u9891\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25" + e.toString());
                            //下载失败，直接修改状态
                            wxVideoCacheStateType = -1;
                            isWxVideoDownloadSuccess = true;
                            if (downloadWxVideoFileDisposable != null && !downloadWxVideoFileDisposable.isDisposed()) {
                                downloadWxVideoFileDisposable.dispose();
                                downloadWxVideoFileDisposable = null;
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (downloadWxVideoFileDisposable != null && !downloadWxVideoFileDisposable.isDisposed()) {
                                downloadWxVideoFileDisposable.dispose();
                                downloadWxVideoFileDisposable = null;
                            }
                        }
                    });
        } else {
            Logger.e(TAG, "\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u65e0\u6cd5\u7f13\u5b58\u89c6\u9891");
            Utils.toast(activity, "\u7f51\u7edc\u5f02\u5e38");
        }
    }

    /**
     * Returns a cold Observable that performs the request when subscribed and emits either one
     * onNext (1 when the read ended, 2 for no space or no stream) or an onError. The video type
     * writes into tempFile at the resume offset and renames it to cacheFile when complete. The
     * test type only reads and counts bytes. The type is read from downloadType while running, not
     * passed in.
     */
    private Observable<Integer> downloadFile(final File cacheFile, final File tempFile, final String downloadUrl) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws IOException {
                OkHttpClient okHttp = NetWorkHelper.getOkHttpClient();
                InputStream is = null;
                RandomAccessFile randomAccessFile = null;
                try {
                    // Resume offset: e.g. a 3145728-byte temp file produces the header
                    // "bytes=3145728-".
                    long downloadedFileSizeTemp = 0L;
                    if (tempFile.exists())
                        downloadedFileSizeTemp = tempFile.length();
                    int bytesRead = 0;
                    downloadedFileSize = downloadedFileSizeTemp;
                    realFileSize = 0;
                    Logger.d(TAG, "\u6587\u4ef6\u5df2\u4e0b\u8f7d\u5927\u5c0f\uff1a" + downloadedFileSize);
                    // Setting Accept-Encoding explicitly stops OkHttp from adding gzip and
                    // decompressing transparently, so counted bytes are raw body bytes.
                    Request request =
                            new Request.Builder()
                                    .cacheControl(CacheControl.FORCE_NETWORK)
                                    .url(Utils.encodeString(downloadUrl))
                                    // 用于告知服务器本地已经下载好的文件的大小,服务器会从该值之后开始传输文件
                                    .header("RANGE", "bytes=" + downloadedFileSizeTemp + "-")
                                    .addHeader("Accept-Encoding", "deflate")
                                    .addHeader("Accept", "*/*")
                                    .build();
                    // Synchronous call; it blocks the subscribing io thread until headers arrive.
                    Response response = okHttp.newCall(request).execute();
                    if (response.isSuccessful()) {
                        if (response.body() != null)
                            targetFileSize = response.body().contentLength();
                        if (downloadedFileSizeTemp != 0) {
                            Logger.d(TAG, "\u65ad\u70b9\u7eed\u4f20\uff0c\u672c\u6b21\u4e0b\u8f7d\u91cf\u4e3a\uff1a" + targetFileSize);
                        } else {
                            Logger.d(TAG, "\u672c\u6b21\u6587\u4ef6\u603b\u5927\u5c0f\uff1a" + targetFileSize);
                        }

                        //检查剩余空间
                        if (downloadType == DOWNLOAD_TYPE_WX_VIDEO && !isHasEnoughSpace(targetFileSize)) {
                            Logger.d(TAG, "There is no enough space for the video");
                            if (response.body() != null) {
                                response.body().close();
                            }
                            e.onNext(2);
                            return;
                        }

                        // A 206 resume is refused when the temp file's length has changed since
                        // the offset was read, because the new bytes would land at the wrong
                        // position.
                        if (downloadType == DOWNLOAD_TYPE_WX_VIDEO && response.code() == 206 && tempFile.length() != downloadedFileSizeTemp) {
                            if (response.body() != null) {
                                response.body().close();
                            }
                            e.onError(new Exception("temp file changed before resume"));
                            return;
                        }

                        // Data is read in 10 KB chunks.
                        byte[] bytes = new byte[10 * 1024];

                        if (response.body() != null) {
                            is = response.body().byteStream();
                        }

                        //没有数据流
                        if (is == null) {
                            e.onNext(2);
                            Logger.d(TAG, "file stream is null");
                            return;
                        }

                        if (downloadType == DOWNLOAD_TYPE_WX_VIDEO) {
                            //随机访问文件，可以指定断点续传的起始位置
                            randomAccessFile = new RandomAccessFile(tempFile, "rw");
                            // Any status other than 206 means the server sent the whole file, so
                            // the temp file is truncated and written from 0.
                            if (response.code() != 206) {
                                downloadedFileSizeTemp = 0;
                                downloadedFileSize = 0;
                                randomAccessFile.setLength(0);
                            }
                            randomAccessFile.seek(downloadedFileSizeTemp);
                            // Stops at end of stream or when isFragmentDestroy is set. With a 3 MB
                            // offset and a 5 MB file, realFileSize is 2 MB.
                            while (!isFragmentDestroy && (bytesRead = is.read(bytes)) > 0) {
                                randomAccessFile.write(bytes, 0, bytesRead);
                                realFileSize = randomAccessFile.length() - downloadedFileSizeTemp;
                            }
                        } else {
                            // Test data is discarded; only the count feeds the debug display.
                            while (!isFragmentDestroy && (bytesRead = is.read(bytes)) > 0) {
                                realFileSize = realFileSize + bytesRead;
                            }
                        }

                        /*下载完成后重命名*/
                        deleteFile(cacheFile);
                        if (downloadType == DOWNLOAD_TYPE_WX_VIDEO && realFileSize == targetFileSize) {
                            tempFile.renameTo(cacheFile);
                        }
                        if (response.body() != null) {
                            response.body().close();
                        }

                        e.onNext(1);
                    } else {
                        // Non-2xx responses close the body and fail with the status code and
                        // message.
                        LoggerUtil.e(TAG, response.code() + ", " + response.message());
                        if (response.body() != null) {
                            response.body().close();
                        }
                        e.onError(new Exception(response.code() + ", " + response.message()));
                    }
                } catch (Exception ex) {
                    // Any exception deletes the finished cache file and reports the error; the
                    // temp file is kept.
                    deleteFile(cacheFile);
                    ex.printStackTrace();
                    LoggerUtil.e(ex, "\u4e0b\u8f7d\u51fa\u9519\uff1a" + ex.toString());
                    e.onError(new Exception("\u4e0b\u8f7d\u51fa\u9519\uff1a" + ex.toString()));
                } finally {
                    // Streams are closed in finally on every path, including the early returns.
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
            }
        });
    }

    /**
     * 判断内存剩余是否可以缓存该视频
     *
     * @param fileSize
     * @return
     */
    private boolean isHasEnoughSpace(long fileSize) {
        // Checks external storage: returns false if the file exceeds total space and true if free
        // space suffices. Otherwise it evicts the oldest files from the video cache until the
        // deleted sizes cover the file. If the whole cache is smaller than the file, it shows a
        // dialog whose confirm button leaves the room, posts ExitWxEvent and finishes the
        // activity.
        File SDPath = Environment.getExternalStorageDirectory();
        // 存在SD卡的情况下，获取SD卡剩余空间
        if (SDPath.exists()) {
            Logger.d(TAG, "file size:" + fileSize);
            Logger.d(TAG, "TotalSpace:" + SDPath.getTotalSpace());
            Logger.d(TAG, "FreeSpace:" + SDPath.getFreeSpace());
            //移动设备内存不足
            if (SDPath.getTotalSpace() < fileSize) {
                return false;
            }
            //可用空间足够
            if (SDPath.getFreeSpace() >= fileSize) {
                return true;
            }

            File videoCacheDir = createWxVideoCacheDir();
            if (videoCacheDir == null) {
                //缓存目录不可用
                return false;
            }
            long cacheLength = getDirLength(videoCacheDir);
            Logger.d(TAG, "videoCache size:" + cacheLength);
            //缓存文件不足以腾出该视频空间
            if (cacheLength < fileSize) {
                if (activity != null) {
                    activity.showDialog("\u7cfb\u7edf\u5185\u5b58\u4e0d\u8db3",
                            "\u7cfb\u7edf\u5185\u5b58\u4e0d\u8db3\uff0c\u8bf7\u9000\u51fa\u5e94\u7528\u624b\u52a8\u6e05\u7406\u540e\uff0c\u518d\u91cd\u65b0\u6253\u5f00\u5e94\u7528\u5f00\u59cb\u4e0a\u8bfe", "\u786e\u8ba4",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getWxActivity().postLeaveRoom();
                                    EventBus.getDefault().post(new ExitWxEvent());
                                    activity.finish();
                                }
                            });
                }

                return false;
            }
            // Eviction, oldest first by lastModified. E.g. needing 100 MB with files of 30, 50 and
            // 40 MB: 30, then 80, then 120 ≥ 100 returns true. A single old file larger than the
            // need is deleted and the delete result returned.
            long deleteOldFileSize = 0;

            while (videoCacheDir.listFiles().length > 0) {
                File oldFile = getOldFile(videoCacheDir.listFiles());
                if (oldFile == null) {
                    return false;
                }
                if (oldFile.length() > fileSize) {
                    Logger.d(TAG, "delete oldFile Size:" + oldFile.length());
                    return deleteFile(oldFile);
                } else {
                    deleteOldFileSize = oldFile.length() + deleteOldFileSize;
                    // A failed delete stops eviction and reports too little space.
                    if (!deleteFile(oldFile)) {
                        Logger.e(TAG, "old file deletes fail");
                        return false;
                    }
                }

                if (deleteOldFileSize >= fileSize) {
                    Logger.d(TAG, "delete total Size:" + deleteOldFileSize);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 最久修改的文件
     *
     * @param files
     * @return
     */
    private File getOldFile(File[] files) {
        // Returns the file with the smallest lastModified; on ties the earlier array entry wins.
        // Returns null for a null or empty array.
        if (files == null || files.length == 0) {
            return null;
        }
        File oldFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (oldFile.lastModified() > files[i].lastModified()) {
                oldFile = files[i];
            }
        }
        return oldFile;
    }

    /**
     * 获取文件夹或文件的大小
     *
     * @param f
     * @return
     */
    private long getDirLength(File f) {
        // Sums only the direct children's lengths; it does not descend into subdirectories.
        long size = 0;
        if (f.isDirectory()) {
            File flist[] = f.listFiles();
            for (File file : flist) {
                if (file.exists()) {
                    size = size + file.length();
                }
            }
        } else {
            size = f.length();
        }
        return size;
    }

    @Override
    public void onDestroy() {
        // Disposes all four subscriptions. The flag is also read by downloadFile's read loops on
        // the io thread, which stop at their next chunk.
        super.onDestroy();
        if (getTestFileDownloadDisposable != null && !getTestFileDownloadDisposable.isDisposed()) {
            getTestFileDownloadDisposable.dispose();
        }
        if (monitorDisposable != null && !monitorDisposable.isDisposed()) {
            monitorDisposable.dispose();
        }
        if (downloadTestFileDisposable != null && !downloadTestFileDisposable.isDisposed()) {
            downloadTestFileDisposable.dispose();
        }
        if (downloadWxVideoFileDisposable != null && !downloadWxVideoFileDisposable.isDisposed()) {
            downloadWxVideoFileDisposable.dispose();
        }
        isFragmentDestroy = true;
    }

}
