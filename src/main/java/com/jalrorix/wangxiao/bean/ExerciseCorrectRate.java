package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * exercises_statistics 消息中一道题的统计：在线的用户与答对的用户 id。
 * exerciseId 取自消息中该项的键，correct_rate 由客户端算出（0~1），两者都不来自该项的 JSON。
 */
public class ExerciseCorrectRate {
    public List<Integer> all_living_users;
    public List<Integer> correct_users;
    public transient String exerciseId;
    public transient float correct_rate;

    @Override
    public String toString() {
        return "ExerciseCorrectRate{" +
                "exerciseId='" + exerciseId + '\'' +
                ", correct_rate=" + correct_rate +
                ", all_living_users=" + all_living_users +
                ", correct_users=" + correct_users +
                '}';
    }
}
