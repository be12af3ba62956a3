/*
 * Application object that stores a static reference to itself and starts the ad, HMS, Jalrorix and
 * Umeng SDKs at process start. It holds app-wide values read through getters, with the channel
 * name also passed to Umeng. Activities registered with addActivity can all be finished by exit,
 * which then kills the process. isBackground calls exit when the app's own process is not in the
 * foreground.
 */
package com.jalrorix.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.jalrorix.tools.JalrorixSDKManager;
import com.umeng.commonsdk.UMConfigure;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Keeps registration order; duplicates stay as separate entries, and an activity stays
     * referenced until removeActivity is called for it.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    private int newPlatform = 0;

    // TODO: 修改应用渠道 
    private String platform = "xiaomi";
    // TODO: 修改应用版本名称
    private String versionName = "1.1.5";
    /**
     * Never assigned in this class, so getBoxModel returns null.
     */
    private String boxModel;
    private int uLicense = 1;
    private boolean updateStatus = false;
    private String appID = "YOUR_MI_APP_ID";
    private String appKey = "YOUR_MI_APP_KEY";

    public MyApplication() {
    }
    //单例模式中获取唯一的MyApplication实例
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK inits so getInstance is already non-null for any code they run.
        instance = this;
        //当贝广告
        DangbeiAdManager.init(this, "YOUR_DANGBEI_APP_KEY", "YOUR_DANGBEI_APP_SECRET", "android");

        HMSAgent.init(this);
        JalrorixSDKManager.getInstance().init(this, false);

        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", platform, UMConfigure.DEVICE_TYPE_BOX, "");
        //如果集成测试 可使用setLogEnabled(true)方法打开日志
        UMConfigure.setLogEnabled(true);
    }

    //加载DEX
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load when the SDKs initialize.
        MultiDex.install(this);
    }

    //添加Activity到容器中
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //遍历所有Activity并finish
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // The process is killed right after finish is requested, so the activities' later
        // lifecycle callbacks may not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void isBackground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(this.getPackageName())) {
                // Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
                // counts as background and triggers exit.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.e("jalrorix", "处于后台" + appProcess.processName);
                    exit();
                } else {
                    Log.e("jalrorix", "处于前台" + appProcess.processName);
                }
            }
        }
    }

    public String getBoxModel() {
        return boxModel;
    }

    public String getPlatform() {
        return this.platform;
    }

    public int getNewPlatform() {
        return newPlatform;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isUpdateStatus() {
        return updateStatus;
    }

    /**
     * This setter is the only place in this class that changes updateStatus, which starts false.
     */
    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * Fixed at 1; nothing in this class changes it.
     */
    public int getuLicense() {
        return uLicense;
    }
}
