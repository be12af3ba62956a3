package com.jalrorix.wangxiao.bean;

/**
 * 下节课预告（room.links 的 next_lesson）。desc 中的 &lt;br&gt; 显示为换行。
 */
public class NextLesson {
    public String tips;
    public String time;
    public String name;
    public String desc;
}
