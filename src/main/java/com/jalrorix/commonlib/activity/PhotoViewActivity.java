/*
 * Shows a swipeable set of photos through the base pager, keeps a "current/total" page label and
 * opens an option menu when a photo is long-pressed. onCreate must run initPhotoPager before the
 * per-page arrays are sized, because both arrays take their length from mLargePics. onLongClick
 * builds two parallel lists, option labels and click listeners, and hands them to DialogUtil. The
 * scanned-code option is gated by hasQrCodeTags, and its text is read from qrStringArray. Both
 * arrays are indexed by the pager's current position.
 */
package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.HttpUrl;

public class PhotoViewActivity extends BasePhotoViewActivity {

    public static final String ORIGIN_IMG = "查看原图";

    public static final String DOWNLOAD = "保存图片";
    public static final String SHARE = "分享给朋友";
    public static final String QRCODE = "识别二维码";

    private static final String TRUSTED_HOST = "portal.example";

    private TextView photoNumber;

    /**
     * One slot per photo, indexed by pager position. A slot marks whether that photo offers the
     * scan option and holds the text to act on.
     */
    private boolean[] hasQrCodeTags;
    private String[] qrStringArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        setContentView(com.jalrorix.wangxiao.R.layout.activity_photo_view);
        photoNumber = (TextView) findViewById(com.jalrorix.wangxiao.R.id.page_number);

        mViewPager = (ViewPager) findViewById(com.jalrorix.wangxiao.R.id.view_pager);

        initPhotoPager();

        // Sized from mLargePics once, after initPhotoPager, so each pager position has exactly one
        // slot in each array.
        hasQrCodeTags = new boolean[mLargePics.size()];
        qrStringArray = new String[mLargePics.size()];
    }

    @Override
    protected void getQrCode(File file, final int postion) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void setPageNumber(int position) {
        // Shows the given position followed by the photo count; for example, position 2 with five
        // photos shows "2/5".
        photoNumber.setText((position) + "/" + mLargePics.size());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void photoTap() {
        onBackPressed();
    }

    @Override
    protected boolean onLongClick() {

        // Captured once to decide which options to offer. The listeners read the pager again at
        // click time instead of using this value.
        final int currentItem = mViewPager.getCurrentItem();

        // Labels and listeners are parallel lists, so each option must be added together with its
        // listener to keep index i of both in step.
        ArrayList<String> options = new ArrayList<String>();
        final ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

        //保存图片
        options.add(DOWNLOAD);
        listeners.add(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadImage(mViewPager.getCurrentItem());
            }
        });

        String largeUrl = mLargePics.get(currentItem);
        String originUrl = mOriginalPics.get(currentItem);
        // The original-image option appears only when the original URL is non-empty and differs
        // from the large URL. For example, "a.jpg" versus "a_big.jpg" qualifies, but "a.jpg"
        // versus "a.jpg" does not. It is also dropped if the original is already in the local
        // cache.
        boolean isShowOriginImg = !TextUtils.isEmpty(originUrl) && !originUrl.equals(largeUrl);
        if (isShowOriginImg && FileUtil.getCachedFile(this, originUrl).exists()) {
            isShowOriginImg = false;
        }

        if (isShowOriginImg) {
            //查看原图
            options.add(ORIGIN_IMG);
            listeners.add(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadOriginPhoto();
                }
            });
        }

        //分享给朋友
        options.add(SHARE);
        listeners.add(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File imgFile = getImageFile(mViewPager.getCurrentItem());
                showShareImage(imgFile);
            }
        });

        if (hasQrCodeTags[currentItem]) {
            //识别二维码
            options.add(QRCODE);
            listeners.add(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The scanned text is handled three ways: an http(s) URL on the listed host
                    // opens in-app, any other parsable URL asks first and then opens externally,
                    // and non-URL text is only displayed.
                    final String qrString = qrStringArray[mViewPager.getCurrentItem()];
                    final HttpUrl httpUrl = HttpUrl.parse(qrString);
                    // Matches the host exactly or as a subdomain. The leading dot means
                    // "a.portal.example" passes while "xportal.example" does not.
                    if (httpUrl != null && (httpUrl.host().equals(TRUSTED_HOST)
                            || httpUrl.host().endsWith("." + TRUSTED_HOST))){
                        WebViewUtil.openView(qrString);
                    }else if (httpUrl!=null){

                        //提示是否打开
                        showDialog("友情提示", qrString+"\n非示例平台链接，如果打开会存在一定的风险。您确定要打开这个地址吗？","确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Uses a plain VIEW intent, so the system picks which installed
                                // app handles the URL.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(qrString);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        },"取消",null);
                    }else {
                        // HttpUrl.parse returned null, so the text is not an http or https URL and
                        // is shown as-is.
                        showTipsDialog("二维码内容",qrString);
                    }
                }
            });
        }

        DialogUtil.showOptionDialog(this, options, listeners);
        // Returning true consumes the long press, so no other long-click handling follows.
        return true;
    }
}
