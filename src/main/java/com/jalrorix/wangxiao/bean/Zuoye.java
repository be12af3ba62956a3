package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 课后作业（room.links 的 exercise）。
 */
public class Zuoye {
    public String title;
    public String tips;
    public String img_url;
    public List<ExerciseBean> exercise;

    /**
     * 一项作业：title 中的 &lt;br&gt; 显示为换行，score 为可得学分，target 为打开的地址。
     */
    public static class ExerciseBean {
        public String title;
        public int score;
        public String target;
    }
}
