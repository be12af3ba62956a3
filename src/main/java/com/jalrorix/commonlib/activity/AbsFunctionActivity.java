/*
 * Base activity that adds shared media, sharing, scanning and routing features on top of
 * AbsFoundationActivity, and receives ExoUtil's playback callbacks itself. onCreate registers with
 * the default EventBus and builds the CommonListener and the ExoUtil player; onDestroy undoes
 * both. Sharing and scanning keep their callback in a field, start another screen with a request
 * code, and onActivityResult later hands the outcome back to that stored callback. Subclasses can
 * swap the player or listener through the protected init methods and can override
 * showShareActivity.
 */
package com.jalrorix.commonlib.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.exoplayer.lib.ExoUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jalrorix.commonlib.event.ExitEvent;
import com.jalrorix.commonlib.fragment.CommonListener;
import com.jalrorix.commonlib.fragment.SimpleCommonListener;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.commonlib.model.ShareData;
import com.jalrorix.tools.PermissionUtil;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.network.NetWorkHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsFunctionActivity extends AbsFoundationActivity implements ExoUtil.PlayCallback {

    /**
     * Request codes matched in onActivityResult; each must stay distinct, or one result would be
     * routed to the wrong branch.
     */
    public static final int REQUEST_APP_IMAGE_CHOOSER = 200;
    public static final int REQUEST_WEB_IMAGE_CHOOSER = 400;
    public static final int REQUEST_WEB_IMAGE_UPLOAD = 300;
    public static final int REQUEST_VIDEO_PLAY = 600;
    public static final int REQUEST_CODE_SCANNER = 500;
    public static final int REQUEST_VIDEO_IMAGE_CHOOSER = 700;
    public static final int REQUEST_SHARE_CHOOSER = 800;
    public static final int MEDIA_PICKER = 900;
    public static final int MEDIA_RECORDER = 901;
    public static final int OPEN_REPLY = 1000;

    /**
     * Built lazily by getOkHttpClient and then reused for the life of this activity.
     */
    private OkHttpClient okHttpClient;
    /**
     * Set by onStartScanner and read when the scan result arrives, so a newer scan replaces the
     * older callback.
     */
    private ScannerCallback scannerCallback;
    private ExoUtil exoUtil;
    private CommonListener commonListener;
    /**
     * Only the latest showShare call's callback and data are kept; an earlier pending share loses
     * its result.
     */
    private ShareCallback shareCallback;
    private ShareData shareData;

    /**
     * Builds a client limited to HTTP/1.1 and passes the shared user agent, so media requests
     * match other network calls.
     */
    protected ExoUtil initExoUtil() {
        return new ExoUtil(getApplicationContext(), NetWorkHelper.getOkHttpBuilder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1)).build(), NetWorkHelper.getInstance().getUa());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button closes the screen instead of going through the default up
        // handling.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void finish() {
        super.finish();
        Logger.d("finish: " + this);
    }

    public CommonListener getCommonListener() {
        return commonListener;
    }

    protected CommonListener initCommonListener() {
        return new SimpleCommonListener();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets exit() close every open screen that extends this class when an
        // ExitEvent is posted.
        EventBus.getDefault().register(this);
        // The listener and player are created only after super.onCreate, so subclass overrides of
        // the init methods can use state the foundation class sets up.
        commonListener = initCommonListener();
        exoUtil = initExoUtil();
        exoUtil.setPlayCallback(this);
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before release so a late playback event does not reach an
        // activity being destroyed; after this getExoUtil returns null.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (exoUtil != null) {
            exoUtil.setPlayCallback(null);
            exoUtil.releasePlayer();
            exoUtil = null;
        }
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exit(ExitEvent event) {
        finish();
    }

    /**
     * Progress updates are ignored here; subclasses override this to drive a seek bar.
     */
    @Override
    public void playUpdate(long position, long bufferedPosition, long duration) {

    }

    public String getUserAgent() {
        return NetWorkHelper.getInstance().getUa();
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = NetWorkHelper.getOkHttpClient();
        }
        return okHttpClient;
    }

    public ExoUtil getExoUtil() {
        return exoUtil;
    }

    /**
     * Rewinds 3 seconds and keeps playing; for example a position of 2000 ms gives -1000, which is
     * clamped to 0.
     */
    protected void backward() {
        if (getExoUtil().getPlayer() != null) {
            long des = getExoUtil().getPlayer().getCurrentPosition() - 3000;
            if (des < 0) {
                des = 0;
            }
            getExoUtil().seekTo(des);
            getExoUtil().setPlayWhenReady(true);
        }
    }

    /**
     * Skips ahead 3 seconds, capped at the duration; for example 9000 ms in a 10000 ms track gives
     * 12000, clamped to 10000.
     */
    protected void fastForward() {
        if (getExoUtil().getPlayer() != null) {
            long des = getExoUtil().getPlayer().getCurrentPosition() + 3000;
            if (des > getExoUtil().getPlayer().getDuration()) {
                des = getExoUtil().getPlayer().getDuration();
            }
            getExoUtil().seekTo(des);
            getExoUtil().setPlayWhenReady(true);
        }
    }

    public void playPause() {
        if (getExoUtil().getPlayer() == null) {
            return;
        }
        // playback state 4 = ended, 1 = idle: start over instead of toggling
        if (getExoUtil().getPlayer().getPlaybackState() == 4
                || getExoUtil().getPlayer().getPlaybackState() == 1) {
            getExoUtil().repeatPlay();
        } else {
            getExoUtil().playPause();
        }
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        Logger.w("playStateChange: playWhenReady=" + playWhenReady + ", playbackState=" + playbackState);
    }

    @Override
    public void speedChanged(float bitrateEstimate) {
        Logger.d("speedChanged: " + bitrateEstimate);
    }


    /**
     * Maps the failure to a toast: source errors are split by the cause, renderer errors and any
     * other type get fixed messages.
     */
    @Override
    public void playError(ExoPlaybackException e) {
        Logger.e(e, "playError");
        if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException sourceException = e.getSourceException();
            if (sourceException instanceof FileDataSource.FileDataSourceException) {
                toast("播放失败，文件不存在");
            } else if (sourceException instanceof HttpDataSource.InvalidResponseCodeException) {
                toast("音频下载失败，错误码：" + ((HttpDataSource.InvalidResponseCodeException) sourceException).responseCode);
            } else if (sourceException instanceof HttpDataSource.HttpDataSourceException) {
                toast("播放失败，无法下载");
            } else {
                toast("音频播放失败，请删除文件后重试");
            }
        } else if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            toast("播放出错，请重启应用后再尝试");
        } else {
            toast("播放失败");
        }
    }

    @Override
    public void focusChange(boolean focus) {
        Logger.w("focusChange: " + focus);
        // Losing audio focus stops playback, but not while finishing, where onDestroy releases the
        // player anyway.
        if (!focus && getExoUtil() != null && !isFinishing()) {
            getExoUtil().stop();
        }
    }


    public void openView(String openUrl) {
        WebViewUtil.openView(openUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Video, picker and recorder results are consumed here and never reach super; only share
        // and scanner results and unknown codes fall through.
        switch (requestCode) {
            // The video player's result carries nothing needed here, so it is consumed without
            // calling super.
            case REQUEST_VIDEO_PLAY:
                return;
            case REQUEST_SHARE_CHOOSER:
                // Needs both an OK result and a stored callback; the share screen reports
                // "success" and "type" extras, with success defaulting to false.
                if (resultCode == RESULT_OK && shareCallback != null) {
                    boolean success = data.getBooleanExtra("success", false);
                    String type = data.getStringExtra("type");
                    shareCallback.onResult(success, type);
                }
                break;
            case REQUEST_CODE_SCANNER:
                // A cancelled scan gives no contents; the callback decides what an empty result means.
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                // The callback comes from onStartScanner; contents and format name are passed as
                // given by the scanning library.
                scannerCallback.onScannerResult(result.getContents(), result.getFormatName());
                break;
            case MEDIA_PICKER:
                return;
            case MEDIA_RECORDER:
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the source reaches the player screen; it is started for a result under
     * REQUEST_VIDEO_PLAY, which onActivityResult swallows.
     */
    public void onVideoPlay(String source, String playTime) {
        ARouter.getInstance().build("/jalrorixWangXiao/openVideoPlayer").withString("video_uri", source)
                .navigation(this, REQUEST_VIDEO_PLAY);
    }

    /**
     * Shortcut that passes empty strings for the phone number and order url.
     */
    public void connectKefu(String scene, OrderMessageEntity kefu_order, String robotMessage, String servicRouter, boolean directTransferKefu, boolean sendLog) {
        connectKefu(scene, "", "", kefu_order, robotMessage, servicRouter, directTransferKefu, sendLog);
    }

    public void connectKefu(String scene,String phoneNum, String order_url, OrderMessageEntity kefu_order, String robotMessage, String servicRouter, boolean directTransferKefu, boolean sendLog) {
        // Checks connectivity first, so the dispatch screen is only opened when a network is
        // available.
        if (!NetworkUtil.isNetworkAvailable(AbsFunctionActivity.this)) {
            toast("当前无网络，请检查网络连接！");
            return;
        }
        // The servicRouter argument is sent under the "error_message" key; the receiving screen
        // reads these exact keys.
        ARouter.getInstance().build("/jalrorix/dispatchKefu")
                .withSerializable("kefu_order", kefu_order)
                .withString("scene", scene)
                .withString("phoneNum", phoneNum)
                .withString("order_url", order_url)
                .withString("robot_message", robotMessage)
                .withString("error_message", servicRouter)
                .withBoolean("directTransferKefu", directTransferKefu)
                .withBoolean("sendLog", sendLog)
                .navigation();
    }


    /**
     * Image-only share with no callback, so its result is dropped in onActivityResult.
     */
    public void showShareImage(File imageFile) {
        ShareData shareData = new ShareData();
        shareData.shareImageFile = imageFile;
        shareData.shareImage = true;
        showShare(shareData, null);
    }

    public void showShare(File imageFile, String share_imgUrl, String share_webpageUrl, String share_title,
                          String share_titleFriend, String share_content, ShareCallback shareCallback) {
        ShareData shareData = new ShareData();
        shareData.shareImageFile = imageFile;
        // Image mode follows whether a file was given; the link fields are still passed along.
        shareData.shareImage = imageFile != null;
        shareData.share_imgUrl = share_imgUrl;
        shareData.share_webpageUrl = share_webpageUrl;
        shareData.share_title = share_title;
        shareData.share_titleFriend = share_titleFriend;
        shareData.share_content = share_content;
        showShare(shareData, shareCallback);
    }

    /**
     * The five keys read with get() must be present, since a missing one yields null and
     * getAsString then fails; the mini program keys become null when absent and ignoreresult
     * defaults to false.
     */
    public void showShare(String share_type, JsonObject jsonObject, ShareCallback shareCallback) {
        ShareData shareData = new ShareData();
        shareData.shareType = share_type;
        shareData.share_imgUrl = jsonObject.get("url_image").getAsString();
        shareData.share_webpageUrl = jsonObject.get("url_link").getAsString();
        shareData.share_title = jsonObject.get("share_title").getAsString();
        shareData.share_titleFriend = jsonObject.get("share_friend").getAsString();
        shareData.share_content = jsonObject.get("share_content").getAsString();
        shareData.mini_program_id = jsonObject.has("mini_program_id") ? jsonObject.get("mini_program_id").getAsString() : null;
        shareData.mini_program_path = jsonObject.has("mini_program_path") ? jsonObject.get("mini_program_path").getAsString() : null;
        shareData.mini_program_type = jsonObject.has("mini_program_type") ? jsonObject.get("mini_program_type").getAsString() : null;
        shareData.ignoreresult = jsonObject.has("ignoreresult") && jsonObject.get("ignoreresult").getAsBoolean();
        showShare(shareData, shareCallback);
    }

    /**
     * Every share path ends here; the data and callback are stored before launching so
     * showShareActivity and onActivityResult can use them.
     */
    public void showShare(ShareData shareData, ShareCallback shareCallback) {
        this.shareData = shareData;
        this.shareCallback = shareCallback;
        showShareActivity();
    }

    /**
     * Passes the file path only when the file exists on disk, otherwise null; classShare and
     * isLive are forwarded as set on the ShareData, which only callers passing a ShareData
     * directly can fill.
     */
    protected void showShareActivity() {
        ARouter.getInstance().build("/jalrorix/showShare")
                .withBoolean("shareImage", shareData.shareImage)
                .withString("shareImageFile", shareData.shareImageFile != null && shareData.shareImageFile.exists() ? shareData.shareImageFile.getAbsolutePath() : null)
                .withString("share_imgUrl", shareData.share_imgUrl)
                .withString("share_webpageUrl", shareData.share_webpageUrl)
                .withString("share_title", shareData.share_title)
                .withString("share_titleFriend", shareData.share_titleFriend)
                .withString("share_content", shareData.share_content)
                .withString("mini_program_id", shareData.mini_program_id)
                .withString("mini_program_path", shareData.mini_program_path)
                .withString("mini_program_type", shareData.mini_program_type)
                .withString("share_type", shareData.shareType)
                .withBoolean("ignoreresult", shareData.ignoreresult)
                .withString("class_share", shareData.classShare)
                .withBoolean("live_share", shareData.isLive)
                .navigation(AbsFunctionActivity.this, REQUEST_SHARE_CHOOSER);
    }

    /**
     * The callback is stored before asking for permission, so it is in place when the scan result
     * returns; the scan itself starts only once camera access is granted.
     */
    public void onStartScanner(ScannerCallback scannerCallback) {
        this.scannerCallback = scannerCallback;
        PermissionUtil.requestPermission(this, new PermissionUtil.GrantedCallback() {
                    @Override
                    public void action() {
                        startScanner();
                    }
                },
                Manifest.permission.CAMERA);
    }

    private void startScanner() {
        // Uses REQUEST_CODE_SCANNER so onActivityResult can parse the result with
        // IntentIntegrator.
        new IntentIntegrator(this).setRequestCode(REQUEST_CODE_SCANNER).initiateScan();
    }

    /**
     * code is the scanned contents and tag the barcode format name, as read from the IntentResult.
     */
    public interface ScannerCallback {
        void onScannerResult(String code, String tag);
    }

    /**
     * type is the share screen's "type" extra, which may be null when it was not set.
     */
    public interface ShareCallback {
        void onResult(boolean success, String type);
    }


}
