/*
 * Plain holder for one reading result: ids of the exercise, class and lesson item, the text read,
 * four scores and the recording paths.
 */
package com.jalrorix.wangxiao.bean;

/**
 * 上传朗读评测结果的请求体（/vschool/evaluation_results_upload）：{"save_value": {...}}。
 */
public class AudioDataBody {
    public AudioDataItem save_value;

    /**
     * 各项分数为 0~100 的整数；osspath 为录音在对象存储中的路径，没有时为空串。
     */
    public static class AudioDataItem {
        public int exercise_id;
        public long vs_class_id;
        public long milesson_item_id;
        public String text;
        public int integrity;
        public int fluency;
        public int overall;
        public int pronunciation;
        public String osspath;
        public String mp3path;
    }
}
