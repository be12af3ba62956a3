/*
 * Describes a click-reading book: its pages, each with an image url and its tappable areas, and
 * the auto page-turn interval. The transient fields preLoaded and pageIndex hold local state and
 * are kept out of serialization. TrackInfo sorts by audio start time through compareTo.
 */
package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 课前预习的电子卡片（点读书），来自 "课前预习" 环节 content 的 "电子卡片"。
 */
public class Book {
    /**
     * 自动翻页间隔，单位秒。
     */
    public int turns_time;
    public List<BookPage> bookpage;

    public static class BookPage {
        public String page_url;
        public List<TrackInfo> track_info;
        /**
         * 本地状态：该页资源已预加载，不来自 JSON。
         */
        public transient boolean preLoaded;

        @Override
        public String toString() {
            // Leaves out preLoaded.
            return "BookPage{" + "page_url='" + page_url + '\'' + ", track_info=" + track_info + '}';
        }
    }

    /**
     * 页上的一个点读区域。track_left/top/right/bottom 为区域坐标，track_austart/track_auend
     * 为它在音频中的起止时间（秒）。按 track_austart 从小到大排序。
     */
    public static class TrackInfo implements Comparable<TrackInfo> {
        public float track_left;
        public float track_top;
        public float track_right;
        public float track_bottom;
        public float track_austart;
        public float track_auend;
        /**
         * 译文，不为空时在区域旁显示。
         */
        public String track_genre;
        public String mp3url;
        /**
         * 高音质音频，不为空时优先于 mp3url。
         */
        public String mp3url_hiq;
        /**
         * 扩展内容类型，如 "gif"、"mp4"；extend_url 为其地址。
         */
        public String extend_type;
        public String extend_url;
        /**
         * 本地状态：所在页的序号，不来自 JSON。
         */
        public transient int pageIndex;

        @Override
        public int compareTo(TrackInfo o) {
            // Float.compare gives a total order, unlike <: -0.0 sorts before 0.0 and NaN sorts
            // last. A start of 1.5 comes before 2.0, and equal starts compare as 0.
            return Float.compare(track_austart, o.track_austart);
        }

        @Override
        public String toString() {
            // Gives the page, times, rect and extend_type; the urls and track_genre are left out.
            return "TrackInfo{" +
                    "page=" + pageIndex +
                    ", austart=" + track_austart +
                    ", auend=" + track_auend +
                    ", rect=[" + track_left + ", " + track_top + ", " + track_right + ", " + track_bottom + "]" +
                    ", extend_type='" + extend_type + '\'' +
                    '}';
        }
    }
}
