package com.jalrorix.wangxiao.bean;

/**
 * 领取勋章（MedalQueryInfo.MedalMsg.url）的应答，error_code 为 0 表示领取成功。
 */
public class MedalInfo {
    public int error_code;
}
