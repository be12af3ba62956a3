/*
 * Holds the fields of one push message as plain public fields, with a nested Extra for further
 * data such as a URL list and a command, plus a toString for logging. It has no logic of its own;
 * whatever builds a Notification fills these fields directly.
 */
package com.jalrorix.tv.model;

import com.google.gson.JsonArray;

import java.util.ArrayList;

public class Notification {

    public String title;//消息title
    public String content;//消息内容
    public String view;
    public String push_id;
    public String url;
    /**
     * Starts as an empty string rather than null, so a message with no type still compares safely
     * with equals; sub_type and hide fall back to 0 and false.
     */
    public String type = "";
    public int sub_type;
    public boolean hide;//隐藏
    public String head_img;
    public String content_img;
    public String large_img;
    /**
     * Kept as a raw Gson JsonArray, so its elements are not mapped to typed objects here.
     */
    public JsonArray actions;
    public String dest_view_name;
    public String message;
    public String message_name;
    public String content_type;

    public Extra extradata;

    public static class Extra {
        public ArrayList<String> urls;
        public String command;
        public String message;
        public String message_name;
        public String dest_view_name;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", view='" + view + '\'' +
                ", push_id='" + push_id + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", sub_type=" + sub_type +
                ", hide=" + hide +
                ", head_img='" + head_img + '\'' +
                ", content_img='" + content_img + '\'' +
                ", large_img='" + large_img + '\'' +
                ", actions=" + actions +
                ", dest_view_name='" + dest_view_name + '\'' +
                ", message='" + message + '\'' +
                ", message_name='" + message_name + '\'' +
                ", extradata=" + extradata +
                '}';
    }
}
