// Stand-in for the Dangbei pay SDK's payment screen. No payment is made: it finishes at once with
// RESULT_OK and the extras "back" (0 unpaid, 1 paid) and "Out_trade_no" (the "order" extra).
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {
    /** For tests only: when true the screen answers paid. */
    public static boolean answerPaidForTests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("back", answerPaidForTests ? 1 : 0);
        data.putExtra("Out_trade_no", getIntent().getStringExtra("order"));
        setResult(RESULT_OK, data);
        finish();
    }
}
