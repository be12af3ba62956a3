package com.jalrorix.tv.model;

/**
 * Order values for the Dangbei pay screen. Field names follow the keys they map to.
 */
public class DangbeiMode {

    private String appId;
    private String productName;
    /**
     * Held as a String, so a number or a text value passes through unchanged.
     */
    private String price;
    private String orderDesc;
    private String custOrderId;
    private String isContract;
    /**
     * Uses an underscore, unlike the camelCase fields around it.
     */
    private String return_url;

    public String getAppId() {
        return appId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public String getCustOrderId() {
        return custOrderId;
    }

    public String getIsContract() {
        return isContract;
    }

    public String getReturn_url() {
        return return_url;
    }
}
