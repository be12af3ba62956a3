/*
 * Carries twelve payment request fields as plain values, each with a getter and setter:
 * application and merchant ids, merchant name, amount, order id, product name, description and
 * service catalog, a signature, a channel number and two addresses.
 */
package com.jalrorix.tv.model;

public class HuaweiMode {

    private String applicationID;
    /**
     * The amount is kept as text, not a number, so its format and unit are whatever the caller
     * stores; nothing parses it here.
     */
    private String amount;
    private String merchantName;
    private String merchantId;
    /**
     * Holds a signature as given; nothing here computes it or checks it against the other fields.
     */
    private String sign;
    /**
     * The only int field, so it reads 0 until set; every other field is a String that reads null
     * until set.
     */
    private int sdkChannel;
    private String custOrderId;
    private String notifyUrl;
    private String productName;
    private String serviceCatalog;
    private String productDesc;
    /**
     * Snake case stays in getReturn_url and setReturn_url, unlike the camelCase accessors around
     * it.
     */
    private String return_url;

    public String getServiceCatalog() {
        return serviceCatalog;
    }

    public void setServiceCatalog(String serviceCatalog) {
        this.serviceCatalog = serviceCatalog;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public int getSdkChannel() {
        return sdkChannel;
    }

    public void setSdkChannel(int sdkChannel) {
        this.sdkChannel = sdkChannel;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCustOrderId() {
        return custOrderId;
    }

    public void setCustOrderId(String custOrderId) {
        this.custOrderId = custOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getReturn_url() {
        return return_url;
    }

    public void setReturn_url(String return_url) {
        this.return_url = return_url;
    }
}
