/*
 * Carries the schedule stage the lesson has just entered, in one public field.
 */
package com.jalrorix.wangxiao.event;

import com.jalrorix.wangxiao.bean.Schedule;

/**
 * 课程进入新的环节，stage 为当前环节。
 */
public class StageChangeEvent {
    public Schedule.Stage stage;

    public StageChangeEvent(Schedule.Stage stage) {
        this.stage = stage;
    }
}
