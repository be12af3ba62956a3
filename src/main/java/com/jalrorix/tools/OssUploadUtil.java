/*
 * Builds a Flowable that, on each subscription, sends the token's file in one blocking multipart
 * form request through the shared OkHttp client and reports progress while it is written. The
 * progress body calls the emitter from inside the request's write, so PROGRESS events arrive on
 * the subscribing thread before the response is read. RESULT follows only after a successful
 * response. Events are buffered while the subscriber is slower than the upload.
 */
package com.jalrorix.tools;

import android.content.Context;

import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.util.network.NetWorkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 按 OssToken 把 token.uploadFile 表单直传（multipart POST）到对象存储 token.host，对象名为 token.objectKey。
 * 上传中发 PROGRESS 事件，成功后发 RESULT 事件并结束；失败走 onError
 */
public class OssUploadUtil {

    public static Flowable<OssEvent> getOssObservable(Context context, final OssToken token) {
        // Nothing runs until something subscribes, and each new subscription uploads the file
        // again.
        return Flowable.create(new FlowableOnSubscribe<OssEvent>() {
            @Override
            public void subscribe(final FlowableEmitter<OssEvent> emitter) throws Exception {
                File file = token.uploadFile;
                // A missing file ends the stream with an error before any request is made.
                if (file == null || !file.exists()) {
                    emitter.onError(new IOException("upload file missing: " + file));
                    return;
                }
                String name = file.getName();
                // The content type is guessed from the file name's extension; an unknown type
                // falls back to a generic binary type.
                String type = URLConnection.guessContentTypeFromName(name);
                RequestBody fileBody = new ProgressBody(file, MediaType.parse(type == null ? "application/octet-stream" : type),
                        new ProgressListener() {
                            @Override
                            public void onProgress(long current, long total) {
                                emitter.onNext(new OssEvent(OssEvent.OssEventType.PROGRESS, token.objectKey, current, total));
                            }
                        });
                // The key field is always sent, and the three credential fields only when the
                // token has them. All form fields are added before the file part, so the file is
                // the last part.
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("key", token.objectKey);
                addIfPresent(body, "OSSAccessKeyId", token.accessKeyId);
                addIfPresent(body, "policy", token.policy);
                addIfPresent(body, "Signature", token.signature);
                body.addFormDataPart("success_action_status", "200")
                        .addFormDataPart("file", name, fileBody);
                Request request = new Request.Builder().url(token.host).post(body.build()).build();
                // execute blocks the subscribing thread, and the response is closed whether or not
                // it succeeded.
                try (Response response = NetWorkHelper.getOkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        emitter.onError(new IOException("oss upload failed: " + response.code() + " " + response.message()));
                        return;
                    }
                }
                // The RESULT event gives the file length as both the current and the total size.
                emitter.onNext(new OssEvent(OssEvent.OssEventType.RESULT, token.objectKey, file.length(), file.length()));
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    private static void addIfPresent(MultipartBody.Builder body, String name, String value) {
        if (value != null) {
            body.addFormDataPart(name, value);
        }
    }

    private interface ProgressListener {
        void onProgress(long current, long total);
    }

    /**
     * 文件内容，写出时报告进度（每 64KB 一次和结束时）
     */
    private static class ProgressBody extends RequestBody {
        /**
         * Progress is reported once at least 64 KB have been written since the last report, and
         * once more when the whole file has been written.
         */
        private static final int REPORT_STEP = 64 * 1024;

        private final File file;
        private final MediaType type;
        private final ProgressListener listener;

        ProgressBody(File file, MediaType type, ProgressListener listener) {
            this.file = file;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            // Lets OkHttp send a length that matches the bytes that writeTo copies.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The length is read once, and the final report fires when the bytes written reach it.
            // For example, a 150 KB file copied in 8 KB reads reports at 64, 128 and 150 KB.
            long total = file.length();
            long written = 0;
            long reported = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, len);
                    written += len;
                    if (written - reported >= REPORT_STEP || written == total) {
                        reported = written;
                        listener.onProgress(written, total);
                    }
                }
            }
        }
    }
}
