/*
 * Static helpers that format Chinese numerals, durations and clock times, check whether the soft
 * keyboard is open and read total memory. It also has thin pass-throughs to Utils, VideoProxy and
 * ARouter.
 */
package com.jalrorix.wangxiao.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.util.Utils;
import com.jalrorix.videocache.VideoProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WxUtils {
    public static boolean DEBUG;

    /**
     * Indexes 0 to 3 are the units inside a four-digit group; formatInteger uses indexes 4 and 8
     * to mark the 万 and 亿 groups.
     */
    private static String[] units = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};
    private static char[] numArray = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /**
     * 格式化整形数字
     */
    public static String formatInteger(int num) {
        // Expects num >= 0, since a '-' reaches Integer.valueOf and throws NumberFormatException;
        // 0 gives 零. Trace for 10050: the 1 at pos 4 gives 一, then 万 for its non-zero group; the
        // zeros at pos 3 and 2 add nothing; the 5 at pos 1 gets 零 for the preceding zero, then 五十;
        // the last 0 adds nothing. The result is 一万零五十.
        char[] val = String.valueOf(num).toCharArray();
        int len = val.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int n = Integer.valueOf(val[i] + "");
            boolean isZero = n == 0 && len > 1;
            int pos = (len - 1) - i;
            String unit = units[pos % 4];
            if (isZero) {
                // A run of zeros gives one [零], added before the next non-zero digit, none at the end.
            } else {
                if (i > 0 && '0' == val[i - 1]) {
                    sb.append(numArray[0]); // add [零] after a run of zeros
                }
                if (n == 1 && !unit.isEmpty() && i <= 100) {
                    // not need add [一] before [十,百,千,万]
                } else {
                    sb.append(numArray[n]);
                }
                sb.append(unit);
            }
            // The test reads the up-to-four digits ending at i. For 100000000 the digits at pos 7
            // to 4 are 0000, so no 万 follows 一亿.
            if (pos > 0 && pos % 4 == 0
                    && !String.valueOf(val, Math.max(0, i - 3), Math.min(i + 1, 4)).matches("0+")) {
                sb.append(units[pos]); // add [万] or [亿] after a non-zero group
            }
        }
        return sb.toString();
    }

    /**
     * 判断是否为pad
     *
     * @param context 上下文
     * @return true: pad端 false: 手机端
     */
    public static boolean isTablet(Context context) {
        return Utils.isTablet(context);
    }

    public static String makeTimeString(int len) {
        // Below 3600 seconds the result is mm:ss, so 125 gives 02:05. From 3600 up the hour is
        // unpadded, so 3725 gives 1:02:05.
        if (len < 60*60) {
            int minutes = len / 60;
            int seconds = len % 60;
            return format("%02d:%02d", minutes, seconds);
        } else {
            int hour = len / 3600;
            int minutes = len / 60 % 60;
            int seconds = len % 60;
            return format("%1$d:%2$02d:%3$02d", hour, minutes, seconds);
        }
    }

    public static String makeTimeString2(int len) {
        // Uses the same split as makeTimeString with Chinese unit suffixes, so 3725 gives
        // 1时02分05秒.
        if (len < 60*60) {
            int minutes = len / 60;
            int seconds = len % 60;
            return format("%1$02d分%2$02d秒", minutes, seconds);
        } else {
            int hour = len / 3600;
            int minutes = len / 60 % 60;
            int seconds = len % 60;
            return format("%1$d时%2$02d分%3$02d秒", hour, minutes, seconds);
        }
    }

    /**
     * 格式化字符串
     */
    public static String format(String format, Object... args) {
        return Utils.format(format, args);
    }

    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Formats epoch milliseconds as 24-hour hours and minutes in the default time zone.
     */
    public static String formatTime(long time) {
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Request code for the share screen opened by showShareDialog; the result comes back to the
     * activity under this code.
     */
    public static final int REQUEST_SHARE_CHOOSER = 800;

    /**
     * 清除播放过的视频缓存
     */
    public static void cleanVideoCacheDir(Context context) {
        VideoProxy.cleanVideoCacheDir(context);
    }

    /**
     * 显示分享图片对话框
     *
     * @param shareImageFile 分享的图片文件
     */
    public static void showShareDialog(AbsFunctionActivity activity, File shareImageFile) {
        ARouter.getInstance().build("/jalrorix/showWxShare")
                .withBoolean("shareImage", true)
                .withString("shareImageFile", shareImageFile.getAbsolutePath())
                .navigation(activity, REQUEST_SHARE_CHOOSER);
    }

    /**
     * 判断键盘是否显示
     *
     * @return true 显示 false 关闭
     */
    public static boolean isKeyboardShow(Activity activity) {
        Rect r = new Rect();
        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
         */
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取decorView的底部位置
        int screenHeight = activity.getWindow().getDecorView().getBottom();
        //计算出键盘的高度
        int heightDifference = screenHeight - r.bottom;
        // 一般情况下认为软键盘的高度应该大于100dp
        float density = activity.getWindow().getDecorView().getResources().getDisplayMetrics().density;
        // With density 3 the threshold is 300 px: a decor bottom of 2000 and a visible bottom of
        // 1200 give a difference of 800, which counts as showing.
        boolean isKeyboardShowing = heightDifference > 100 * density;
        return isKeyboardShowing;
    }

    /**
     * 获取内存的总空间
     */
    public static double getTotalMem() {
        String  str1 ="/proc/meminfo";// 系统内存信息文件
        String  str2;
        String[]  arrayOfStr;
        long initial_memory = 0;
        try{
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            str2 = localBufferedReader.readLine();//读取meminfo第一行，系统总内存大小
            // The first line is MemTotal followed by a size in kB, so field 1 holds the number.
            arrayOfStr = str2.split("\\s+");
            localBufferedReader.close();
            if (arrayOfStr[1] != null) {
                // Dividing kB by 1024*1024 gives GB, rounded up to a whole number: 3868536 kB is
                // about 3.69 and yields 4.
                initial_memory = (int) Math.ceil(new Float(Float.valueOf(arrayOfStr[1]) / (1024 * 1024)).doubleValue());//GB
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Stays 0 if the file cannot be read or parsed.
        return initial_memory;
    }

}
