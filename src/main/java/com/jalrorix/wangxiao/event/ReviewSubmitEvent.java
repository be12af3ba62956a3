package com.jalrorix.wangxiao.event;

/**
 * 课后评价要求提交，不带数据。
 */
public class ReviewSubmitEvent {
}
