package com.jalrorix.commonlib.model;

/**
 * 加好友请求的应答，description 是给用户看的结果说明
 */
public class FriendResult extends BaseNetResult {
}
