/*
 * Wraps per-exercise rates; the constructor keeps the given list reference, so later changes to
 * that list show through.
 */
package com.jalrorix.wangxiao.event;

import com.jalrorix.wangxiao.bean.ExerciseCorrectRate;

import java.util.List;

/**
 * 各题正确率统计（exercises_statistics 消息算出的结果）。
 */
public class ExerciseCorrectRateEvent {
    public List<ExerciseCorrectRate> rateList;

    public ExerciseCorrectRateEvent(List<ExerciseCorrectRate> rateList) {
        this.rateList = rateList;
    }
}
