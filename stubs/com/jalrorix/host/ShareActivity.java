// Stand-in for the share screen of the app that hosts the SDK (route /jalrorix/showShare, started for a result by
// AbsFunctionActivity.showShareActivity): it shows what is to be shared, the image or the title and link, and the
// targets to share to. A pick closes it with RESULT_OK, "success" and the picked "type"; Back closes it with
// nothing shared.
package com.jalrorix.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/jalrorix/showShare")
public class ShareActivity extends Activity {

    /** The targets: the name shown and the type a pick answers. */
    private static final String[][] TARGETS = {{"微信好友", "wechat"}, {"朋友圈", "timeline"}, {"QQ", "qq"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (intent.getBooleanExtra("shareImage", false)) {
            ImageView image = new ImageView(this);
            image.setId(android.R.id.icon);
            image.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("shareImageFile")));
            layout.addView(image);
        } else {
            TextView text = new TextView(this);
            text.setId(android.R.id.text1);
            text.setText(intent.getStringExtra("share_title") + "\n" + intent.getStringExtra("share_webpageUrl"));
            layout.addView(text);
        }
        LinearLayout targets = new LinearLayout(this);
        targets.setId(android.R.id.list);
        for (final String[] target : TARGETS) {
            Button button = new Button(this);
            button.setText(target[0]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("success", true).putExtra("type", target[1]));
                    finish();
                }
            });
            targets.addView(button);
        }
        layout.addView(targets);
        setContentView(layout);
    }
}
