// Stand-in for the Huawei HMS agent's update-check callback.
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rtnCode);
}
