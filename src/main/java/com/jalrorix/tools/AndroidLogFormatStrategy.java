/*
 * A logger FormatStrategy that writes each message to logcat in a single println call, using a tag
 * fixed by its Builder.
 */
package com.jalrorix.tools;

import android.util.Log;

import com.orhanobut.logger.FormatStrategy;

/**
 * logcat 输出：一条日志一行，tag 为 "全局tag-单次tag"
 */
public class AndroidLogFormatStrategy implements FormatStrategy {

    private final String tag;

    private AndroidLogFormatStrategy(Builder builder) {
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // Without a per-call tag, the fixed tag is used alone; tag "App" with per-call tag "Net"
        // gives "App-Net".
        Log.println(priority, onceOnlyTag == null ? tag : tag + "-" + onceOnlyTag, message);
    }

    public static class Builder {
        /**
         * This default stays in effect when tag() is never called.
         */
        private String tag = "PRETTY_LOGGER";

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public AndroidLogFormatStrategy build() {
            return new AndroidLogFormatStrategy(this);
        }
    }
}
