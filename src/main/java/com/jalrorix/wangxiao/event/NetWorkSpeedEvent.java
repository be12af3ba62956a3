/*
 * Holds a network speed reading with speed level and cache state codes, plus tips and file sizes
 * that callers must set directly.
 */
package com.jalrorix.wangxiao.event;

public class NetWorkSpeedEvent {

    public static final int CACHE_TYPE_FAIL = -1;
    public static final int CACHE_TYPE_DOWNLOADING = 0;
    public static final int CACHE_TYPE_SUCCESS = 1;

    public static final int SPEED_TYPE_POOR = 1;
    public static final int SPEED_TYPE_ORDINARY = 2;
    public static final int SPEED_TYPE_GOOD = 3;

    public float speed;
    public int speedType;
    public int cacheType;

    /**
     * No constructor assigns these three fields, so they stay null or 0 until set.
     */
    public String tips;
    public long fileSize;
    public long downloadedSize;

    /**
     * Leaves cacheType at 0, which reads as CACHE_TYPE_DOWNLOADING.
     */
    public NetWorkSpeedEvent(float speed,int speedType) {
        this.speed = speed;
        this.speedType = speedType;
    }

    public NetWorkSpeedEvent(float speed,int speedType,int cacheType) {
        this.speed = speed;
        this.speedType = speedType;
        this.cacheType = cacheType;
    }
}
