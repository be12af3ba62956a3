/*
 * Holds the route and quality choices as two lists of key and name pairs. toString prints each one
 * as name(key), so a name "高清" with the key "hd" prints "高清(hd)".
 */
package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * 视频线路与清晰度选项（/api/app/video_route）。key 为拼到视频地址里的值，name 为显示的名字。
 */
public class ChangeLine {
    public List<RouteBean> route;
    public List<VgaBean> vga;

    public static class RouteBean {
        public String key;
        public String name;

        @Override
        public String toString() {
            return name + "(" + key + ")";
        }
    }

    public static class VgaBean {
        public String key;
        public String name;

        @Override
        public String toString() {
            return name + "(" + key + ")";
        }
    }
}
