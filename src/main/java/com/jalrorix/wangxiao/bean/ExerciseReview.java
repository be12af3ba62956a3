package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 答题回顾（room.links 的 exercises_review）：做过的题与用户的作答。
 */
public class ExerciseReview {
    public List<ExerciseReviewBean> exercises;

    public static class ExerciseReviewBean {
        /**
         * 第几次练习，从 1 开始，用于按答题顺序排序。
         */
        public int index;
        public Exercise content;
        /**
         * 用户的答案：选择题为选项内容，排序题为下标数组的 JSON（如 "[2,0,1]"），填空题为填的文字，
         * 朗读题为得分。
         */
        public String my_answer;
        public boolean correct;
        /**
         * 全班正确率，0~1。
         */
        public float correct_rate_total;
    }
}
