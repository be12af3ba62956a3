/*
 * Each method passes its arguments unchanged to the Logger method of the same name, so tag
 * handling and where the output goes are decided by Logger.
 */
package com.jalrorix.tools;

import com.jalrorix.util.Logger;

/**
 * 课堂代码的日志入口，经 com.jalrorix.util.Logger 写到 JalrorixSDKManager 配置的 logcat 与日志文件
 */
public class LoggerUtil {

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void i(String msg) {
        Logger.i(msg);
    }

    public static void e(String msg) {
        Logger.e(msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void e(Throwable throwable, String msg) {
        Logger.e(throwable, msg);
    }
}
