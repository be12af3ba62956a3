package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 一道题。字段名与服务器 JSON 的键一致（Gson 直接映射），改名会破坏解析。
 * type 为题型："选择题"、"朗读题"、"填空题"、"排序题"；sub_type 为子类型，
 * 如填空题的 "字母"/"文字"/"数字"，排序题的 "文字"/"回填"/"图片"。
 */
public class Exercise {
    public int id;
    public String type;
    public String sub_type;
    public int score;
    /**
     * 答题时长，单位秒（与 Races.Race 的各个 duration 同单位）。
     */
    public int max_duration;
    /**
     * 为 true 时题目语音不自动播放。
     */
    public boolean nonautomaticPlay;
    /**
     * 正确答案，HTML 文本。
     */
    public String correct_answer;
    public QuestionBean question;
    /**
     * 选择题的选项。
     */
    public List<OptionsBean> options;
    /**
     * 排序题的待选内容与目标位置，ContentBean.index 为它在正确顺序中的位置。
     */
    public List<ContentBean> source_sequence;
    public List<ContentBean> destination_sequence;
    public Analyse analyse;
    /**
     * 验题用：pass/fail 为标记本题通过或不通过要请求的地址。
     */
    public Check _check;

    @Override
    public String toString() {
        return "Exercise{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", sub_type='" + sub_type + '\'' +
                ", score=" + score +
                ", max_duration=" + max_duration +
                '}';
    }

    public static class QuestionBean {
        public String text;
        /**
         * attach_type 为 "图片" 时 attach 是图片地址，为 "语音" 时是音频地址，否则为文字。
         */
        public String attach_type;
        public String attach;
        /**
         * 参考读音的音频地址。
         */
        public String reference;
        /**
         * 填空题的输入模板。
         */
        public String input;
    }

    public static class OptionsBean {
        /**
         * "文字"、"图片"、"语音" 等；为 "图片" 时 content 是图片地址。
         */
        public String content_type;
        public String content;
        public boolean is_correct;
    }

    public static class ContentBean {
        public String content_type;
        public String content;
        public int index;
    }

    /**
     * 题目解析，按 rich_text_url、video_url、audio_url、simple_text 的顺序取第一个非空的展示。
     */
    public static class Analyse {
        public String rich_text_url;
        public String video_url;
        public String audio_url;
        public String simple_text;
    }

    public static class Check {
        public String pass;
        public String fail;
    }
}
