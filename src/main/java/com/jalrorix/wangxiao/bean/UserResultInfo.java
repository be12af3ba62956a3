package com.jalrorix.wangxiao.bean;

/**
 * 中断答题中一个学员的完成情况（由 FinishExerciseEvent 填出，不来自 JSON）。
 * consumeTime 单位毫秒；result 为 0 全对、1 全错、其他为部分正确。
 */
public class UserResultInfo {
    public String headImage;
    public String userName;
    public long consumeTime;
    public int result;
}
