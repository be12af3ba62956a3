package com.jalrorix.wangxiao.bean;

/**
 * 视频环节（"视频授课"/"课间休息"）的 content：url 为视频地址（带 video 参数），
 * video_start_at 为开始播放的位置。
 */
public class Video {
    public String url;
    public int video_start_at;

    @Override
    public String toString() {
        return "Video{" + "url='" + url + '\'' + ", video_start_at=" + video_start_at + '}';
    }
}
