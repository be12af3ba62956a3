package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 一个战队的 PK 结果（pk_summary 消息与 PkInfo 中）。rank 已按组内名次排好，第一个为本组第一。
 */
public class PkResult {
    public long group_id;
    public String name;
    public String img;
    public float average_score;
    public List<Rank> rank;

    public static class Rank {
        public long user_id;
        public String name;
        public String head_img;
        public int score;
        public boolean finished_exercise;
        public int correct_exercises;
        public int error_exercises;
        public int unfinish_exercises;
        /**
         * 答题总用时，单位秒。
         */
        public int exercise_total_time;
    }
}
