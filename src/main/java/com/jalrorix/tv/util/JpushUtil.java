package com.jalrorix.tv.util;

/**
 * 极光别名/标签操作的状态
 */
public class JpushUtil {

    // True while an alias/tag operation waits for its result; MyJPushMessageReceiver clears it.
    public static boolean isOperatoring;
}
