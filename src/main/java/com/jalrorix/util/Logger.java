/*
 * Static front over the logger library, with every method forwarding to it. The forms that take a
 * tag first call t(tag), which sets the tag for that single log call only.
 */
package com.jalrorix.util;

/**
 * 日志入口，转交给 JalrorixSDKManager 里配置好的 com.orhanobut.logger.Logger
 */
public class Logger {

    public static void v(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).v(msg);
    }

    public static void d(String msg) {
        com.orhanobut.logger.Logger.d(msg);
    }

    public static void d(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).d(msg);
    }

    public static void i(String msg) {
        com.orhanobut.logger.Logger.i(msg);
    }

    public static void i(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).i(msg);
    }

    public static void w(String msg) {
        com.orhanobut.logger.Logger.w(msg);
    }

    public static void w(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).w(msg);
    }

    public static void e(String msg) {
        com.orhanobut.logger.Logger.e(msg);
    }

    public static void e(String tag, String msg) {
        com.orhanobut.logger.Logger.t(tag).e(msg);
    }

    /**
     * Passing the throwable lets the library print its stack trace along with the message.
     */
    public static void e(Throwable throwable, String msg) {
        com.orhanobut.logger.Logger.e(throwable, msg);
    }

    public static void e(String tag, Throwable throwable, String msg) {
        com.orhanobut.logger.Logger.t(tag).e(throwable, msg);
    }
}
