// Stand-in for the Huan pay SDK's Bigpad device-info reader. No Bigpad device is present: every
// value is empty.
package tv.huan.huanpay4.util;

import android.content.Context;

public class BigpadUtil {
    public final String URI_DM = "dm";
    public final String URI_UNAME = "uname";
    public final String URI_UTK = "utk";
    public final String URI_APPID = "appid";
    public final String URI_APPKEY = "appkey";

    public String getBigpadInfo(Context context, String uri) {
        return "";
    }
}
