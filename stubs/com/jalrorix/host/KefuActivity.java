// Stand-in for the support screen of the app that hosts the SDK (route /jalrorix/dispatchKefu, opened by
// AbsFunctionActivity.connectKefu): it shows what it is handed, the scene, the order's lines and the messages,
// and closes on Back.
package com.jalrorix.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalrorix.commonlib.model.OrderMessageEntity;

@Route(path = "/jalrorix/dispatchKefu")
public class KefuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder("联系客服\n场景：").append(intent.getStringExtra("scene"));
        OrderMessageEntity order = (OrderMessageEntity) intent.getSerializableExtra("kefu_order");
        if (order != null) {
            for (String line : new String[]{order.title, order.subTitle, order.price, order.desc, order.url}) {
                if (!TextUtils.isEmpty(line)) {
                    text.append('\n').append(line);
                }
            }
        }
        text.append("\n问题：").append(intent.getStringExtra("robot_message"))
                .append("\n附带信息：").append(intent.getStringExtra("error_message"));
        TextView view = new TextView(this);
        view.setId(android.R.id.message);
        view.setText(text);
        setContentView(view);
    }
}
