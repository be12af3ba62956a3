// Stand-in for Bugly's upgrade strategy info, filled from the app's server (see Beta).
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String versionName;
    public int versionCode;
    public long fileSize;
    public long publishTime;
    public String newFeature;
    public String apkUrl;
}
