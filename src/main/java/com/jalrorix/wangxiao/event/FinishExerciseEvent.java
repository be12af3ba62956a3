/*
 * Bundles one finished-exercise result in five public fields that the constructor fills in
 * declaration order.
 */
package com.jalrorix.wangxiao.event;

/**
 * 某个学员完成了答题（来自 finished_exercise 消息）。time_consume 为服务器给的耗时（毫秒），
 * correct_rate 为 0~1 的正确率。
 */
public class FinishExerciseEvent {
    public long user_id;
    public int stage_index;
    public long score;
    public long time_consume;
    public float correct_rate;

    /**
     * user_id, score and time_consume are all longs, so arguments passed in the wrong order still
     * compile.
     */
    public FinishExerciseEvent(long user_id, int stage_index, long score, long time_consume, float correct_rate) {
        this.user_id = user_id;
        this.stage_index = stage_index;
        this.score = score;
        this.time_consume = time_consume;
        this.correct_rate = correct_rate;
    }
}
