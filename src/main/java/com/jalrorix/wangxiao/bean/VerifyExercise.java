package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 验题数据：课程中的各个中断答题与它们的题目。interrupt_index 为开始检查的中断序号。
 */
public class VerifyExercise {
    public int interrupt_index;
    public List<Interrupt> interrupts;

    /**
     * 一个中断：page 为所在 PPT 页，duration 为设定时长（毫秒）。
     */
    public static class Interrupt {
        public int page;
        public long duration;
        public List<Exercise> exercises;
    }
}
