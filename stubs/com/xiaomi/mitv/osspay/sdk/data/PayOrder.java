// Stand-in for the Xiaomi TV pay SDK's order entity.
package com.xiaomi.mitv.osspay.sdk.data;

public class PayOrder {
    public final String custOrderId;

    public PayOrder(String custOrderId) {
        this.custOrderId = custOrderId;
    }
}
