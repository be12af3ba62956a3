package com.jalrorix.wangxiao.event;

/**
 * 进入强制全屏，不带数据。
 */
public class ForceFullScreenEvent {
}
