// Stand-in for the Huan pay SDK's payment view. No payment is made: load() shows a plain
// "pay not available" page with the order and payer it was given; the script
// "javascript:onKeyBack()" finishes the activity with RESULT_OK and the int extra "state" 0
// (unpaid; 1 = paid).
package tv.huan.huanpay4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import tv.huan.huanpay4.been.PayInfo;

public class HuanPayView extends WebView {
    /** For tests only: when true, load() answers paid at once. */
    public static boolean answerPaidForTests;

    private Activity activity;

    public HuanPayView(Context context) {
        super(context);
    }

    public HuanPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Activity activity, PayInfo info) {
        this.activity = activity;
        if (answerPaidForTests) {
            finishWith(1);
            return;
        }
        loadData("<html><body><h2>pay not available</h2><p>" + TextUtils.htmlEncode(info.productName + " x"
                + info.productCount + " " + info.productPrice + " | " + info.validateType + " " + info.accountID
                + " " + info.termUnitParam) + "</p></body></html>", "text/html", "utf-8");
    }

    @Override
    public void loadUrl(String url) {
        if ("javascript:onKeyBack()".equals(url) && activity != null) {
            finishWith(0);
            return;
        }
        super.loadUrl(url);
    }

    private void finishWith(int state) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("state", state));
        activity.finish();
    }
}
