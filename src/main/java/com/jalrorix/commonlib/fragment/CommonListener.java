/*
 * Declares the callbacks through which fragment-level requests are handed to a host object. Each
 * request payload arrives as a Gson JsonObject, a Cmd, a raw JSON String or plain String fields.
 * Many methods also receive the AbsFragment that raised the request, so the implementer knows
 * which fragment it concerns. Most methods return nothing. The eight String methods
 * (onStartRecord, onQueryCsMsg, getBooks, onCheckDownloadResource, checkPay, onGetGroupUnread,
 * queryStudyState, getSystemInfo) and the boolean hasDefaultMenu give a value straight back to the
 * caller. The interface holds no state and imposes no call order.
 */
package com.jalrorix.commonlib.fragment;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CustomWebView;

import java.util.HashMap;
import java.util.List;

/**
 * No method has a default body, so any implementer must define all of them; SimpleCommonListener
 * below supplies no-op versions so a subclass can override only the ones it handles.
 */
public interface CommonListener {
    void appLogin();

    /**
     * The image is passed as its own String next to the JSON payload instead of inside it.
     */
    void onShowShare(AbsFragment fragment, String img, JsonObject json);

    void onRefreshHtml();

    void onOpenLogin();

    void onOpenMain(AbsFragment fragment,JsonObject js);

    void refreshUser(AbsFragment fragment,JsonObject js);

    void onOpenReply(AbsFragment fragment,JsonObject js);

    void onStartUpload(Cmd cmd);

    void onShowTab(AbsFragment fragment,String json);

    void onSetTabRead(JsonObject js);

    void refreshMain(AbsFragment fragment,JsonObject js);

    void onOpenOfflineCache();

    void onVerifyExercise(JsonObject js);

    void onExerciseReview(JsonObject js);

    void onEnterClass(JsonObject js);

    void onJumpTool(JsonObject js);

    void onJumpLanmu(JsonObject js);

    /**
     * Although deprecated, it is still abstract, so every implementer has to define it.
     */
    @Deprecated
    boolean hasDefaultMenu(String json);

    void onLoginStatus(JsonObject js);

    void onRegToken();

    void onReviewClass(JsonObject js);

    void onAppAction(Cmd cmd,JsonObject data);

    void onPaySuccess(Cmd cmd);

    /**
     * This is the only method of the recording pair that returns a value; onEndRecord takes no
     * arguments and returns nothing.
     */
    String onStartRecord(AbsFragment fragment, Cmd cmd);

    void onEndRecord();

    void onShowNotification(Cmd cmd);

    void onCancelNotification(Cmd cmd);

    void beginApplication(JsonObject js);

    void checkAllPay(AbsFragment fragment);

    void onAliPay(AbsFragment fragment,Cmd cmd);

    void onUpdateContact(AbsFragment fragment);

    void onWXPay(AbsFragment fragment,Cmd cmd);

    void onWXAuth(AbsFragment fragment,Cmd cmd);

    void onLoginIM();

    void onBookRefresh();

    void onCommitWork();

    void onModifyWork(Cmd cmd);

    void onWorksUpload(AbsFragment fragment,Cmd cmd);

    void onVideoPlay(AbsFragment fragment,JsonObject js);

    void onPlayAudio(AbsFragment fragment,Cmd cmd);

    void onOpenAudioScore(Cmd cmd);

    void onStopAudioScore();

    void onPhotoView(Cmd cmd);

    void onOpenVocab(String JsonObject, String unit, String autoSpeak);

    void onCheckVocab(String id, String unit, String channel);

    void onOpenPackage(AbsFragment fragment, Cmd cmd);

    void onPausePackage(AbsFragment fragment, Cmd cmd);

    void onPlaySound(Cmd cmd);

    void onPlayBgMusic(Cmd cmd);

    void onControlBgMusic(Cmd cmd);

    void onPlayOperate(Cmd cmd);

    void onOpenPk(String classId, String videoId, String unit);

    /**
     * Unlike the other view-related callbacks, this one receives the CustomWebView itself rather
     * than an AbsFragment.
     */
    void onScreenShot(CustomWebView view, JsonObject js);

    void onAudioScoreInit(AbsFragment fragment,Cmd cmd);

    void onAudioScoreUpload(AbsFragment fragment,Cmd cmd);

    void onStartAudioScore(String text, String audioPath);

    void onCancelAudioScore();

    void getDeviceNetInfo(AbsFragment fragment);

    String onQueryCsMsg();

    void onOpenChangePhone();

    void onOpenBindPhone();

    void onOpenChangePwd();

    void onCheckFace(JsonObject js);

    /**
     * Receives the Exception object rather than a request payload, and its void return gives the
     * caller no signal whether the error was handled.
     */
    void onMsgError(Exception e);

    void modifyPhoneNumber(AbsFragment fragment, JsonObject jsonObject);

    void scanQrCode(AbsFragment fragment, JsonObject jsonObject);

    void onOpenScanner(AbsFragment fragment);

    void onChooseImage(AbsFragment fragment, Cmd cmd);

    void onUploadImage(AbsFragment fragment, Cmd cmd);

    String getBooks();

    /**
     * Takes already-parsed entries as a List of String-to-String maps, unlike most methods here,
     * which take a JsonObject or a JSON string.
     */
    void onAddBook(List<HashMap<String, String>> books);

    void onAppBookDownload(String json);

    void onRefreshBookToken();

    void onDownload(AbsFragment fragment, Cmd cmd);

    /**
     * Returns a String result directly, unlike onDownload, which returns nothing.
     */
    String onCheckDownloadResource(Cmd cmd);

    void showAlert(AbsFragment fragment, JsonObject jsonObject);

    void showTips(AbsFragment fragment, JsonObject jsonObject);

    void alertMember(AbsFragment fragment, JsonObject jsonObject);

    void saveImg(AbsFragment fragment, Cmd cmd);

    void coinTip(JsonObject json);

    void onSetPushTag(Cmd cmd);

    void onOpenChineseTest(Cmd data);

    void onUnionPay(AbsFragment fragment,JsonObject jsonObj);

    void onDownloadApp(Cmd cmd);

    void onGoToPc(AbsFragment fragment);

    void onStartMediaDownload(Cmd cmd);

    void miguAuth(AbsFragment fragment, JsonObject data);

    void miguPayReq(AbsFragment fragment,JsonObject data);

    void hwPayReq(AbsFragment fragment,JsonObject data);

    void xmPayReq(AbsFragment fragment,JsonObject data);

    void onCmccVertify(AbsFragment fragment, Cmd cmd);

    void onGeyanVertify(AbsFragment fragment, Cmd cmd);

    void onGetLocation(AbsFragment fragment);

    void onUploadLog(AbsFragment fragment);

    void onReportDnsInfo(AbsFragment fragment);

    void onOpenGiftTake(JsonObject js);

    void onSign(JsonObject js);

    void onAppSign();

    void onAppUpdate();

    void queryToken(AbsFragment fragment);

    void onOpenUrl(String url);

    void onDetectDevice();

    void onAppPopup(JsonObject js);

    void onBackControl();

    /**
     * Distinct from checkAllPay: this one takes no fragment and returns a String, while
     * checkAllPay takes a fragment and returns nothing.
     */
    String checkPay();

    String onGetGroupUnread(String json);

    void onDelImFriend(String json);

    String queryStudyState();

    void onClassSchedule(JsonObject js);

    String getSystemInfo();

    void openOttLancher();

    void onOpenNative(JsonObject jsonObject);

    /**
     * gdxx and gdjfrq travel as separate String arguments beside the JsonObject rather than inside
     * it.
     */
    void onOpenView(JsonObject jsonObject,String gdxx, String gdjfrq);


    void openDeviceSetting();

    void openSettingView();

    void openMiniProgram(JsonObject jsonObject);
}
