/*
 * Plain event object; all four fields are public and set once by the constructor.
 */
package com.jalrorix.commonlib.event;

/**
 * 对象存储上传的进度（PROGRESS：已传 currentSize / totalSize 字节）和完成（RESULT）事件，objectKey 是文件的对象名
 */
public class OssEvent {

    public enum OssEventType {
        PROGRESS, RESULT
    }

    public OssEventType type;
    public String objectKey;
    /**
     * For 512 of 2048 bytes sent, currentSize is 512 and totalSize is 2048, which is 25%.
     */
    public long currentSize;
    public long totalSize;

    public OssEvent(OssEventType type, String objectKey, long currentSize, long totalSize) {
        this.type = type;
        this.objectKey = objectKey;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }
}
