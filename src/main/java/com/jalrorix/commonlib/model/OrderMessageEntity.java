/*
 * Holds a consultation card's fields, all set by the constructor; type is a plain int whose values
 * are defined by the code that uses it.
 */
package com.jalrorix.commonlib.model;

import java.io.Serializable;

/**
 * 联系客服时带上的咨询卡片（随 /jalrorix/dispatchKefu 路由传给客服页）
 */
public class OrderMessageEntity implements Serializable {
    /**
     * A fixed version id keeps serialized cards readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int type;
    public String title;
    public String subTitle;
    public String price;
    public String desc;
    public String url;
    public String imageUrl;

    public OrderMessageEntity(int type, String title, String subTitle, String price, String desc, String url,
                              String imageUrl) {
        this.type = type;
        this.title = title;
        this.subTitle = subTitle;
        this.price = price;
        this.desc = desc;
        this.url = url;
        this.imageUrl = imageUrl;
    }
}
