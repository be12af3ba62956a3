package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 课后学分（room.links 的 class_score）。rank 为超过本班同学的比例，0~1（0.576 显示为 57%）。
 */
public class ClassScore {
    public String name;
    public String head_img;
    public float rank;
    public List<ScoreItem> scoreDetails;

    /**
     * 一项学分：desc 为说明（如 "专心听讲学分"），score 为得分，explain 为点开后的解释。
     */
    public static class ScoreItem {
        public String desc;
        public int score;
        public String explain;
    }
}
