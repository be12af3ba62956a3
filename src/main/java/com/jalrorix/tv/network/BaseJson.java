/*
 * Holds the common fields of a server response. isRequestSuccess compares status with "0000" and
 * treats a null status, or any other value, as failure.
 */
package com.jalrorix.tv.network;

/**
 * 接口返回的公共部分：status 为 "0000" 表示成功，其它为错误码（见 CallbackBaseNew），msg 为说明
 */
public class BaseJson {

    public static final String STATUS_SUCCESS = "0000";

    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isRequestSuccess() {
        return STATUS_SUCCESS.equals(status);
    }
}
