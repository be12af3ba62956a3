/*
 * Uploads today's log file, or every log file in the configured log folder, to the server as one
 * multipart POST. uploadLog runs upload on an RxJava io thread and delivers the result or error on
 * the main thread, where an optional toast reports it. upload gathers the files through
 * getLogFiles, adds the user, type, description and system fields, and then adds one part per
 * file. A false result means no files were found; any network failure or HTTP error status reaches
 * the error consumer as an exception.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.widget.Toast;

import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把日志文件（JalrorixSDKManager 配置的日志目录里每天一个的 yyyy-MM-dd.log）上传到 SDK 服务器
 * &lt;base&gt;/api/app/upload_log（multipart：user_id、type、desc、system 和 file 文件）
 */
public class UploadLogUtil {

    public static final String PATH = "/api/app/upload_log";

    /**
     * Content type given to every log file part.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    public static void uploadLog(Context context, boolean showResult, boolean isFeedback) {
        // Short form: no description, and only today's log.
        uploadLog(context, showResult, isFeedback, null, false);
    }

    /**
     * 在后台上传
     *
     * @param showResult 上传后 toast 结果
     * @param isFeedback true 为问题反馈（type=feedback），false 为例行上传（type=daily）
     * @param desc       问题说明，可为 null
     * @param allFiles   true 上传目录里全部日志，false 只传当天的
     */
    public static void uploadLog(Context context, final boolean showResult, final boolean isFeedback, final String desc,
                                 final boolean allFiles) {
        // Keeps the application context rather than the caller's, because the io-thread work and
        // the later toast both use it after this method has returned.
        final Context appContext = context.getApplicationContext();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Runs on the io scheduler; an IOException thrown by upload goes to the error
                // consumer below, not to this consumer.
                return upload(appContext, isFeedback, desc, allFiles);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) {
                        if (showResult) {
                            // Here ok being false means no log file was found, not that the upload
                            // failed.
                            Toast.makeText(appContext, ok ? "日志上传成功" : "没有可上传的日志", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(throwable, "uploadLog");
                        if (showResult) {
                            Toast.makeText(appContext, "日志上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * @return 有日志并上传成功时为 true，没有日志文件时为 false；上传失败抛出 IOException
     */
    private static boolean upload(Context context, boolean isFeedback, String desc, boolean allFiles) throws IOException {
        List<File> files = getLogFiles(context, allFiles);
        // Returns before any request is built, so a missing or empty log folder sends nothing.
        if (files.isEmpty()) {
            return false;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", Utils.getLoginUserId(context))
                .addFormDataPart("type", isFeedback ? "feedback" : "daily")
                .addFormDataPart("desc", desc == null ? "" : desc)
                .addFormDataPart("system", Utils.getSystemMessage(context));
        for (File file : files) {
            // Every file becomes its own part under the same name "file", in the sorted order
            // produced by getLogFiles.
            body.addFormDataPart("file", file.getName(), RequestBody.create(TEXT, file));
        }
        Request request = new Request.Builder().url(Utils.getBaseUrl(context) + PATH).post(body.build()).build();
        // try-with-resources closes the response and its body even when the status check below
        // throws.
        try (Response response = NetWorkHelper.getOkHttpClient().newCall(request).execute()) {
            // A non-2xx status such as 500 becomes an IOException, so the caller shows the failure
            // toast.
            if (!response.isSuccessful()) {
                throw new IOException("upload log failed: " + response.code() + " " + response.message());
            }
        }
        return true;
    }

    private static List<File> getLogFiles(Context context, boolean allFiles) {
        List<File> result = new ArrayList<>();
        String folder = PreferenceUtil.getLogDir(context);
        // If no folder name is stored, an empty list is returned and upload returns false.
        if (folder == null) {
            return result;
        }
        File parent = context.getExternalFilesDir(null);
        // Falls back to the internal files directory when getExternalFilesDir returns null,
        // meaning external storage is unavailable.
        File dir = new File(parent == null ? context.getFilesDir() : parent, folder);
        File[] files = dir.listFiles();
        // listFiles returns null when the directory does not exist or cannot be read.
        if (files == null) {
            return result;
        }
        // Sorting by path puts yyyy-MM-dd file names in date order.
        Arrays.sort(files);
        String today = Utils.formatTimeString("yyyy-MM-dd", System.currentTimeMillis()) + ".log";
        for (File file : files) {
            // With allFiles false, only the one file whose name equals today's passes.
            // Subdirectories and non-.log files are skipped in either mode.
            if (file.isFile() && file.getName().endsWith(".log") && (allFiles || file.getName().equals(today))) {
                result.add(file);
            }
        }
        return result;
    }
}
