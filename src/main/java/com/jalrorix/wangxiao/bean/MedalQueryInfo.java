package com.jalrorix.wangxiao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课后勋章与评语（room.links 的 reward_task）。error_code 为 0 表示成功。
 */
public class MedalQueryInfo {
    public int error_code;
    public String user_name;
    public String user_headimg;
    /**
     * 上课时抓拍的照片地址。
     */
    public String camera_capture;
    /**
     * 旧版评语与勋章说明，lesson_evaluation_v2 各项都为空时显示。
     */
    public String lesson_evaluation;
    public String medal_guide;
    public LessonEvaluation lesson_evaluation_v2;
    /**
     * 待领取的勋章。会放进 Intent，所以元素须可序列化。
     */
    public List<MedalMsg> medal_msg;

    public static class LessonEvaluation {
        public String title;
        public String focus_evaluation;
        public String pk_evaluation;
        public String attendance_evaluation;
        public String exercise_correct_rate_evaluation;
        public String rank_evaluation;
        public String hong_bao_evaluation;
        public String forbid_talk_evaluation;
        public String bye;
    }

    /**
     * 一枚勋章，url 为领取地址。领取后经 EventBus 发回的是反序列化出的另一个对象，
     * 所以相等按 url 比较。
     */
    public static class MedalMsg implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name;
        public String description;
        public String img;
        public String url;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof MedalMsg)) {
                return false;
            }
            MedalMsg other = (MedalMsg) o;
            return url == null ? other.url == null : url.equals(other.url);
        }

        @Override
        public int hashCode() {
            return url == null ? 0 : url.hashCode();
        }
    }
}
