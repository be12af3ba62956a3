/*
 * A logger FormatStrategy that appends each message as one timestamped line to a file per day. log
 * is synchronized, so the shared date formats and the file appends never run on two threads at
 * once. A message is dropped silently when the SDK context or the folder is missing, or when the
 * directory cannot be created.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.FormatStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 写日志文件：folder 目录（在 SDK 的外部文件目录下）中每天一个 yyyy-MM-dd.log，一条日志一行
 */
public class LoggerFormatStrategy implements FormatStrategy {

    /**
     * Indexed by android.util.Log priority, from 2 for VERBOSE up to 7 for ASSERT.
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    private final String tag;
    private final String folder;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private LoggerFormatStrategy(Builder builder) {
        tag = builder.tag;
        folder = builder.folder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public synchronized void log(int priority, String onceOnlyTag, String message) {
        File dir = getLogDir();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        Date now = new Date();
        // Priorities outside the table print as their number; for example, 4 gives "I" and 9 gives
        // "9".
        String level = priority >= 0 && priority < LEVELS.length ? LEVELS[priority] : String.valueOf(priority);
        String line = timeFormat.format(now) + " " + level + "/" + (onceOnlyTag == null ? tag : tag + "-" + onceOnlyTag)
                + ": " + message + "\n";
        // The file is opened in append mode for each message and closed right away, so the day is
        // chosen afresh each time and a new date starts a new file.
        try (Writer writer = new FileWriter(new File(dir, dayFormat.format(now) + ".log"), true)) {
            writer.write(line);
        } catch (IOException e) {
            // A failed write is reported to logcat only, so logging never throws.
            Log.w(tag, "write log failed", e);
        }
    }

    private File getLogDir() {
        Context context = JalrorixSDKManager.getInstance().getContext();
        if (context == null || folder == null) {
            return null;
        }
        File parent = context.getExternalFilesDir(null);
        // Falls back to internal app storage when the external files directory is unavailable.
        return new File(parent == null ? context.getFilesDir() : parent, folder);
    }

    public static class Builder {
        private String tag = "PRETTY_LOGGER";
        private String folder;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder folder(String folder) {
            this.folder = folder;
            return this;
        }

        public LoggerFormatStrategy build() {
            return new LoggerFormatStrategy(this);
        }
    }
}
