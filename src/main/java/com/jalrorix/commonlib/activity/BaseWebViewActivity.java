/*
 * Hosts one web page full screen inside an AbsWebViewFragment, drawing the content under a
 * see-through status bar. onCreate sets window flags by API level, picks the URL and view name
 * from the Intent, then configures the fragment and puts it into content_layout.
 */
package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.wangxiao.R;

import skin.support.annotation.Skinable;

@Skinable
@Route(path = "/jalrorixWangXiao/openBaseWebView")
public class BaseWebViewActivity extends SimpleWebViewActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat the status bar is made translucent; from Lollipop on, the layout extends under
        // the status bar and the bar is painted transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        String[] urls = intent.getStringArrayExtra("urls");
        String[] viewNames = intent.getStringArrayExtra("view_names");
        // A "urls" array takes precedence, and only its selected entry ("select_index", else the
        // first) is used. When "urls" is given, "view_names" must be given too.
        int selectIndex = intent.getIntExtra("select_index", 0);
        // Without "urls", the single "url" extra is wrapped in one-element arrays, and a missing
        // "view_name" becomes an empty string.
        if(urls == null) {
            urls = new String[1];
            viewNames = new String[1];
            urls[0] = intent.getStringExtra("url");
            String view_name = intent.getStringExtra("view_name");
            if(view_name == null) {
                view_name = "";
            }
            viewNames[0] = view_name;
        }
        // A missing parent view name becomes an empty string, while referer is passed on as is,
        // possibly null.
        String parent_view_name = intent.getStringExtra("parent_view_name");
        String referer = intent.getStringExtra("referer");
        if(parent_view_name == null) {
            parent_view_name = "";
        }
        setContentView(R.layout.layout_fullscreen_webview);
        AbsWebViewFragment absWebViewFragment = new AbsWebViewFragment();
        absWebViewFragment.setMode(2);
        absWebViewFragment.setOriginUrl(urls[selectIndex]);
        absWebViewFragment.setViewName(viewNames[selectIndex]);
        absWebViewFragment.setParentViewName(parent_view_name);
        absWebViewFragment.setOtt(true);
        absWebViewFragment.setReferer(referer);
        // The fragment is handed to the base activity before the transaction attaches it under the
        // "webview_fragment" tag.
        setFragment(absWebViewFragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,
                absWebViewFragment, "webview_fragment").commit();
    }
}
