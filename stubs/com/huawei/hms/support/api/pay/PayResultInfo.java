// Stand-in for the Huawei HMS pay result entity.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    public int returnCode;
    public String errMsg;
    public String orderID;
    public String amount;
    public String requestId;
    public String time;
    public String sign;
}
