/*
 * Carries twelve order fields as plain values, each with a getter and setter and no logic: product
 * name, description, price and count, order type and id, serial number, user id, a pay key, a
 * signature type and two addresses.
 */
package com.jalrorix.tv.model;

public class HuanwangMode {

    private String signType;
    /**
     * The price is an int while productCount is a String, so callers turn the count into text
     * themselves; the price unit is not set here.
     */
    private int productPrice;
    private String noticeUrl;
    private String appSerialNo;
    /**
     * An int, unlike the String ids beside it; values above 2147483647 do not fit, and an unset id
     * reads as 0.
     */
    private int order_id;
    private String productName;
    private String orderType;
    private String productCount;
    private String appPayKey;
    /**
     * The underscored names stay in the accessors too, getReturn_url and getOrder_id, so callers
     * must use those exact spellings.
     */
    private String return_url;
    private String userId;
    private String productDescribe;

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getAppSerialNo() {
        return appSerialNo;
    }

    public void setAppSerialNo(String appSerialNo) {
        this.appSerialNo = appSerialNo;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getProductDescribe() {
        return productDescribe;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getAppPayKey() {
        return appPayKey;
    }

    public void setAppPayKey(String appPayKey) {
        this.appPayKey = appPayKey;
    }

    public String getReturn_url() {
        return return_url;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
