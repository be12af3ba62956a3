/*
 * Holds no data; only the type of an instance tells receivers which event happened.
 */
package com.jalrorix.wangxiao.event;

public class SyncEvent {
}
