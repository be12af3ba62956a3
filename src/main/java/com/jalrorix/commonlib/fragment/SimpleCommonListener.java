/*
 * Implements every CommonListener method with a body that has no effect, so a subclass can
 * override only the callbacks it needs. Each void method ignores its arguments and returns at
 * once. The value-returning methods give fixed defaults: false from hasDefaultMenu, an empty
 * string from queryStudyState, and null from the other seven String methods. The class has no
 * fields, so instances share no state and the methods may be called in any order and any number of
 * times.
 */
package com.jalrorix.commonlib.fragment;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CustomWebView;

import java.util.HashMap;
import java.util.List;

/**
 * The class is concrete and declares no constructor, so it can be created directly as a listener
 * that ignores every request.
 */
public class SimpleCommonListener implements CommonListener{


    /**
     * The login-related stubs here and below do nothing, so a login request has no effect unless a
     * subclass overrides the matching method.
     */
    @Override
    public void appLogin() {

    }

    @Override
    public void onShowShare(AbsFragment fragment, String img, JsonObject json) {

    }

    @Override
    public void onRefreshHtml() {

    }

    @Override
    public void onOpenLogin() {

    }

    @Override
    public void onOpenMain(AbsFragment fragment,JsonObject js) {

    }

    @Override
    public void refreshUser(AbsFragment fragment,JsonObject js) {

    }

    @Override
    public void onOpenReply(AbsFragment fragment,JsonObject js) {

    }

    @Override
    public void onStartUpload(Cmd cmd) {

    }

    @Override
    public void onShowTab(AbsFragment fragment,String json) {

    }


    @Override
    public void refreshMain(AbsFragment fragment,JsonObject js) {

    }

    @Override
    public void onOpenOfflineCache() {

    }

    @Override
    public void onVerifyExercise(JsonObject js) {

    }

    @Override
    public void onExerciseReview(JsonObject js) {

    }

    @Override
    public void onEnterClass(JsonObject js) {

    }

    @Override
    public void onJumpTool(JsonObject js) {

    }

    @Override
    public void onJumpLanmu(JsonObject js) {

    }

    /**
     * Always false whatever the json argument holds; the string is never read, so null or
     * malformed input makes no difference.
     */
    @Override
    public boolean hasDefaultMenu(String json) {
        return false;
    }

    @Override
    public void onLoginStatus(JsonObject js) {

    }

    @Override
    public void onRegToken() {

    }

    @Override
    public void onReviewClass(JsonObject js) {

    }

    @Override
    public void onAppAction(Cmd cmd,JsonObject data) {

    }

    @Override
    public void onPaySuccess(Cmd cmd) {

    }

    /**
     * Returns null rather than an empty string, so with only this base class in place the
     * start-recording path yields no value; the fragment and cmd are not touched.
     */
    @Override
    public String onStartRecord(AbsFragment fragment, Cmd cmd) {
        return null;
    }

    @Override
    public void onEndRecord() {

    }

    @Override
    public void onShowNotification(Cmd cmd) {

    }

    @Override
    public void onCancelNotification(Cmd cmd) {

    }

    @Override
    public void beginApplication(JsonObject js) {

    }

    @Override
    public void checkAllPay(AbsFragment fragment) {

    }

    /**
     * The payment stubs (onAliPay, onWXPay and later the JsonObject-based ones) ignore both the
     * fragment and the request, so no payment starts unless a subclass overrides them.
     */
    @Override
    public void onAliPay(AbsFragment fragment,Cmd cmd) {

    }

    @Override
    public void onUpdateContact(AbsFragment fragment) {

    }

    @Override
    public void onWXPay(AbsFragment fragment,Cmd cmd) {

    }

    @Override
    public void onWXAuth(AbsFragment fragment,Cmd cmd) {

    }

    @Override
    public void onLoginIM() {

    }

    @Override
    public void onBookRefresh() {

    }

    @Override
    public void onCommitWork() {

    }

    @Override
    public void onModifyWork(Cmd cmd) {

    }

    @Override
    public void onWorksUpload(AbsFragment fragment,Cmd cmd) {

    }


    /**
     * Media playback and audio-scoring stubs from here down ignore their Cmd or JsonObject and
     * start nothing.
     */
    @Override
    public void onVideoPlay(AbsFragment fragment, JsonObject js) {

    }

    @Override
    public void onPlayAudio(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onOpenAudioScore(Cmd cmd) {

    }

    @Override
    public void onStopAudioScore() {

    }

    @Override
    public void onPhotoView(Cmd cmd) {

    }

    @Override
    public void onOpenVocab(String JsonObject, String unit, String autoSpeak) {

    }

    @Override
    public void onCheckVocab(String id, String unit, String channel) {

    }

    @Override
    public void onOpenPackage(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onPausePackage(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onPlaySound(Cmd cmd) {

    }

    @Override
    public void onPlayBgMusic(Cmd cmd) {

    }

    @Override
    public void onControlBgMusic(Cmd cmd) {

    }

    @Override
    public void onPlayOperate(Cmd cmd) {

    }

    @Override
    public void onOpenPk(String classId, String videoId, String unit) {

    }

    @Override
    public void onScreenShot(CustomWebView view, JsonObject js) {

    }

    @Override
    public void onAudioScoreInit(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onAudioScoreUpload(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onStartAudioScore(String text, String audioPath) {

    }

    @Override
    public void onCancelAudioScore() {

    }

    @Override
    public void getDeviceNetInfo(AbsFragment fragment) {

    }

    @Override
    public String onQueryCsMsg() {
        // Null, not an empty string, is the default result for this query.
        return null;
    }

    @Override
    public void onOpenChangePhone() {

    }

    @Override
    public void onOpenBindPhone() {

    }

    @Override
    public void onOpenChangePwd() {

    }

    @Override
    public void onCheckFace(JsonObject js) {

    }

    @Override
    public void onMsgError(Exception e) {

    }

    @Override
    public void modifyPhoneNumber(AbsFragment fragment, JsonObject jsonObject) {

    }

    @Override
    public void scanQrCode(AbsFragment fragment, JsonObject jsonObject) {

    }

    @Override
    public void onChooseImage(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onUploadImage(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public String getBooks() {
        // Returns null rather than an empty JSON array string, so code reading the result through
        // this base class gets no book data at all.
        return null;
    }

    /**
     * The list is never read, so null, empty or duplicate entries are all accepted and discarded
     * alike.
     */
    @Override
    public void onAddBook(List<HashMap<String, String>> books) {

    }

    @Override
    public void onAppBookDownload(String json) {

    }

    @Override
    public void onRefreshBookToken() {

    }

    @Override
    public void onDownload(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void showAlert(AbsFragment fragment, JsonObject jsonObject) {

    }

    @Override
    public void showTips(AbsFragment fragment, JsonObject jsonObject) {

    }

    @Override
    public void alertMember(AbsFragment fragment, JsonObject jsonObject) {

    }

    @Override
    public void saveImg(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void coinTip(JsonObject json) {

    }

    @Override
    public void onSetPushTag(Cmd cmd) {

    }

    @Override
    public void onOpenChineseTest(Cmd data) {

    }

    /**
     * Its place in the class does not matter; it overrides the interface method by signature
     * wherever it appears.
     */
    @Override
    public void onSetTabRead(JsonObject js) {

    }

    @Override
    public void onUnionPay(AbsFragment fragment, JsonObject jsonObj) {

    }

    @Override
    public void onDownloadApp(Cmd cmd) {

    }

    @Override
    public void onGoToPc(AbsFragment fragment) {

    }

    @Override
    public void onStartMediaDownload(Cmd cmd) {

    }

    /**
     * Like the other payment stubs, these four ignore the JsonObject payload whether it is null or
     * not.
     */
    @Override
    public void miguAuth(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void miguPayReq(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void hwPayReq(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void xmPayReq(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void onCmccVertify(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onGeyanVertify(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onGetLocation(AbsFragment fragment) {

    }

    @Override
    public void onUploadLog(AbsFragment fragment) {

    }

    @Override
    public void onOpenGiftTake(JsonObject js) {

    }

    @Override
    public void onSign(JsonObject js) {

    }

    @Override
    public void onAppSign() {

    }

    @Override
    public void onAppUpdate() {

    }

    @Override
    public void queryToken(AbsFragment fragment) {

    }

    @Override
    public void onOpenUrl(String url) {

    }

    @Override
    public void onDetectDevice() {

    }

    @Override
    public void onAppPopup(JsonObject js) {

    }

    @Override
    public void onBackControl() {

    }

    @Override
    public String checkPay() {
        // Null here, although checkAllPay above returns nothing at all; the two defaults are not
        // interchangeable.
        return null;
    }

    @Override
    public String onGetGroupUnread(String json) {
        // The json argument is not parsed, so any input, valid or not, gives null.
        return null;
    }

    @Override
    public void onDelImFriend(String json) {

    }

    @Override
    public String queryStudyState() {
        // The only String method in this class that returns a non-null default, so callers of this
        // one always get a value, the empty string.
        return "";
    }

    @Override
    public void onClassSchedule(JsonObject js) {

    }

    @Override
    public void onOpenScanner(AbsFragment fragment) {

    }

    @Override
    public String onCheckDownloadResource(Cmd cmd) {
        // Null is returned whatever the cmd holds; the resource check never runs here.
        return null;
    }

    @Override
    public void onReportDnsInfo(AbsFragment fragment) {

    }

    @Override
    public String getSystemInfo() {
        // Null rather than an empty string, matching most of the other String defaults in this
        // class.
        return null;
    }

    @Override
    public void openOttLancher() {

    }

    @Override
    public void onOpenNative(JsonObject jsonObject) {

    }

    @Override
    public void onOpenView(JsonObject jsonObject, String gdxx, String gdjfrq) {

    }

    @Override
    public void openDeviceSetting() {

    }

    @Override
    public void openSettingView() {

    }

    /**
     * Because this class is concrete, any method later added to CommonListener without a default
     * body needs a stub here too, or this class stops compiling.
     */
    @Override
    public void openMiniProgram(JsonObject jsonObject) {

    }


}
