package com.jalrorix.wangxiao.bean;

/**
 * 提交答题结果的应答。调用方只关心请求是否成功，不读取应答内容。
 */
public class ResponseData {
}
