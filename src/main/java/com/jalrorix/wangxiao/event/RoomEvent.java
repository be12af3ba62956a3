package com.jalrorix.wangxiao.event;

/**
 * 房间数据（room/class/lesson/groups/users）有更新，不带数据，接收方自己读取房间数据。
 */
public class RoomEvent {
}
