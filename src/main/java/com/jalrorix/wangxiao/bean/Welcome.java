package com.jalrorix.wangxiao.bean;

/**
 * ws 的 welcome 消息：当前登录用户。
 */
public class Welcome {
    public long id;
    public String name;
    public String head_img;
}
