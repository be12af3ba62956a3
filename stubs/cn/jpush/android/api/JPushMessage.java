// Stand-in for the JPush alias/tag operation result.
package cn.jpush.android.api;

/**
 * Unlike JPush's class, this holds no tags or sequence number.
 */
public class JPushMessage {
    private final String alias;
    private final int errorCode;

    public JPushMessage(String alias, int errorCode) {
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias=" + alias + ", errorCode=" + errorCode + "}";
    }
}
