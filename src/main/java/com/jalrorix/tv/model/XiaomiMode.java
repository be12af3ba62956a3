package com.jalrorix.tv.model;

/**
 * Order values for the Xiaomi pay call. Field names follow the keys they map to.
 */
public class XiaomiMode {

    private String custOrderId;
    private String productName;
    /**
     * An int, as PayActivity keeps the price in an int field.
     */
    private int price;
    private String orderDesc;

    public String getCustOrderId() {
        return custOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }

    public String getOrderDesc() {
        return orderDesc;
    }
}
