package com.jalrorix.wangxiao.event;

/**
 * 服务器查询用户状态（query_user_state 消息），不带数据。
 */
public class QueryUserStatusEvent {
}
