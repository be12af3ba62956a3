package com.jalrorix.wangxiao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.activity.BaseWebViewActivity;
import com.jalrorix.commonlib.activity.LoadResActivity;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.stubserver.StubServer;
import com.jalrorix.tools.JalrorixSDKManager;
import com.jalrorix.tv.AppHost;
import com.jalrorix.tv.WebActivity;
import com.jalrorix.tv.WebAppInterface;
import com.jalrorix.videocache.VideoProxy;
import com.jalrorix.wangxiao.util.guide.GuideHelper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Enters the live class as a TV user does: the web home's page bridge gets the class json the class server
 * stand-in gives, LoadResActivity prepares, and the route opens WangXiaoActivity. Also presses the remote's keys.
 */
final class LiveClass {

    private LiveClass() {
    }

    /**
     * Seconds from the lesson's beginning (lesson.json) to {@code secondsInto} into the first stage of this name, for
     * {@link #classJson(int)}.
     */
    static int late(String stage, int secondsInto) throws IOException {
        int late = 0;
        for (JsonElement s : lesson().getAsJsonArray("stages")) {
            if (stage.equals(s.getAsJsonObject().get("name").getAsString())) {
                return late + secondsInto;
            }
            late += s.getAsJsonObject().get("seconds").getAsInt();
        }
        throw new IllegalArgumentException("no stage " + stage);
    }

    /** The index in the schedule of the first stage of this name, for ClassServer.enterStage. */
    static int stage(String stage) throws IOException {
        JsonArray stages = lesson().getAsJsonArray("stages");
        for (int i = 0; i < stages.size(); i++) {
            if (stage.equals(stages.get(i).getAsJsonObject().get("name").getAsString())) {
                return i;
            }
        }
        throw new IllegalArgumentException("no stage " + stage);
    }

    /** The lesson the class server plays. */
    static JsonObject lesson() throws IOException {
        try (InputStream in = ClassServer.class.getResourceAsStream("lesson.json")) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The class json the page gets from the class server; the lesson began {@code lateSeconds} earlier. */
    static String classJson(int lateSeconds) throws Exception {
        return get(StubServer.url("/api/class/enter_info?late=" + lateSeconds));
    }

    /**
     * The class json of a lesson whose readings are read aloud on a phone: it carries scan_url, the QR code the TV
     * shows for them.
     */
    static String classJsonWithScan(int lateSeconds) throws Exception {
        return get(StubServer.url("/api/class/enter_info?late=" + lateSeconds + "&scan=1"));
    }

    /**
     * The class json of a lesson whose first 视频授课 stage is followed by a 暂停中 stage, which the class server's
     * pause_lesson moves a playback into.
     */
    static String classJsonWithPause(int lateSeconds) throws Exception {
        return get(StubServer.url("/api/class/enter_info?late=" + lateSeconds + "&pause=1"));
    }

    /**
     * The class json of a class whose 课前预习 stage has the lesson's races (race_url); the lesson began
     * {@code lateSeconds} earlier.
     */
    static String classJsonWithRaces(int lateSeconds) throws Exception {
        return get(StubServer.url("/api/class/enter_info?races=1&late=" + lateSeconds));
    }

    /** The class json the page gets for this user of the lesson (e.g. its assistant). */
    static String classJson(int lateSeconds, long userId) throws Exception {
        return get(StubServer.url("/api/class/enter_info?late=" + lateSeconds + "&user_id=" + userId));
    }

    /** The id of the lesson's first user with this role ("学生", "助教"). */
    static long user(String role) throws IOException {
        for (JsonElement user : lesson().getAsJsonArray("users")) {
            if (role.equals(user.getAsJsonObject().get("role").getAsString())) {
                return user.getAsJsonObject().get("id").getAsLong();
            }
        }
        throw new IllegalArgumentException("no " + role);
    }

    /**
     * The route of the class as an in-school assistant opens it: isSchoolInstructor gives the waiting room with the
     * students who have entered (WaitStudentFragment) instead of the plain prepare screen. No entry of the program
     * sets it (the TV page bridge leaves it false).
     */
    static Intent asSchoolInstructor(Intent route) {
        return route.putExtra("isSchoolInstructor", true);
    }

    /** Another user of the lesson enters the class json's run on their own device; close() leaves it. */
    static WebSocketClient join(String classJson, long userId) throws Exception {
        String ws = new JsonParser().parse(classJson).getAsJsonObject().get("ws_url").getAsString();
        WebSocketClient client = new WebSocketClient(URI.create(ws.replaceFirst("user_id=\\d+", "user_id=" + userId))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        if (!client.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new AssertionError("user " + userId + " could not enter");
        }
        return client;
    }

    /** The intent the route opens the class with, after the web home entered it with this class json. */
    static Intent route(String classJson) throws Exception {
        AppHost.playsAnyMedia();
        Intent page = new Intent().putExtra("LOADURL", AppHost.server() + "/namischool/v2/index.html").putExtra("type", 3);
        ActivityController<WebActivity> home = Robolectric.buildActivity(WebActivity.class, page).setup();
        try {
            WebActivity web = home.get();
            WebView view = web.findViewById(com.jalrorix.tv.R.id.wb_user);
            ((WebAppInterface) shadowOf(view).getJavascriptInterface("Namiboxnet")).enterClass(classJson, "sess-1001", 3);
            ActivityController<LoadResActivity> loading = Robolectric.buildActivity(LoadResActivity.class,
                    shadowOf(web).getNextStartedActivityForResult().intent).setup();
            try {
                LoadResActivity load = loading.get();
                AppHost.waitFor(load::isFinishing);
                return shadowOf(load).getNextStartedActivity();
            } finally {
                loading.pause().stop().destroy();
            }
        } finally {
            // the web home's work (its version check, its launch image) stays in this test
            home.pause().stop().destroy();
        }
    }

    /**
     * The route of a class with chat. The TV page bridge enters every class without it (WebViewUtil sets hasIM
     * false and im_banned true) and no entry of the program turns it on; WangXiaoActivity's own defaults, without
     * those two overrides, are chat on and not banned. is_custompad: a custom pad, the one device that shows
     * danmu in the forced fullscreen of the TV route.
     */
    static Intent withChat(Intent route) {
        route.removeExtra("hasIM");
        route.removeExtra("im_banned");
        return route.putExtra("is_custompad", true);
    }

    /**
     * The route of a class out of forced fullscreen: upright it shows the tab pager (points, lesson, and chat with
     * hasIM) under the video, and after class the medal screen. The TV page bridge enters every class in forced
     * fullscreen (WebViewUtil sets forceFullscreen) and no entry of the program leaves it out; WangXiaoActivity's
     * own default is without it.
     */
    static Intent windowed(Intent route) {
        route.removeExtra("forceFullscreen");
        return route;
    }

    /**
     * The route of a playback of the class: its stage buttons (play/pause, back and forward 30 s) show with the control
     * bar, and the remote's Left seeks back. No entry of the program sets playback (the TV page bridge leaves it out).
     */
    static Intent playback(Intent route) {
        return route.putExtra("playback", true);
    }

    /**
     * The route of a class out of the TV route (isOtt false, out of forced fullscreen) with the device's camera
     * (hasCamera): a tablet held sideways shows its front camera beside the video (CameraFragment). The TV page
     * bridge enters every class without a camera and in the TV route.
     */
    static Intent withCamera(Intent route) {
        return windowed(route).putExtra("isOtt", false).putExtra("hasCamera", true);
    }

    /** The host turns to the landscape the class asked for, as Android would: a configuration change. */
    static void turnToLandscape(ActivityController<WangXiaoActivity> controller) {
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppHost.idle();
    }

    /** Robolectric's TextureView never gets a surface; this hands it one as the platform does once the view is drawn. */
    static void surfaceAvailable(ExoVideoFragment video) {
        TextureView texture = video.getView().findViewById(R.id.texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
    }

    /**
     * The intent a command of a web page routes to (e.g. verify_exercise, exercise_review): as an app of the SDK does,
     * the course resources are loaded (JalrorixSDKManager.loadResource, which the class's screens draw from), then
     * the SDK's web screen (openWeb) opens the page, which sends the command through its bridge; the web screen is
     * then closed.
     */
    static Intent pageCommand(String command) throws Exception {
        AtomicReference<String> loaded = new AtomicReference<>();
        JalrorixSDKManager.getInstance().loadResource(new JalrorixSDKManager.ResourceCallback() {
            @Override
            public void onLoadSuccess() {
                loaded.set("");
            }

            @Override
            public void onLoadFail(String error) {
                loaded.set(error);
            }
        });
        AppHost.waitFor(() -> loaded.get() != null);
        if (!loaded.get().isEmpty()) {
            throw new AssertionError("course resources: " + loaded.get());
        }
        JalrorixSDKManager.getInstance().openWeb(AppHost.server() + "/namischool/v1/index.html");
        ActivityController<BaseWebViewActivity> web = Robolectric.buildActivity(BaseWebViewActivity.class, AppHost.nextStarted()).setup();
        try {
            WebView view = (WebView) web.get().getFragment().getView();
            ((AbsWebViewFragment.Bridge) shadowOf(view).getJavascriptInterface(AbsWebViewFragment.BRIDGE_NAME)).postMessage(command);
            AppHost.idle();
            return AppHost.nextStarted();
        } finally {
            web.pause().stop().destroy();
        }
    }

    /**
     * The route of a class with the old versions of its screens (the interrupt quiz InteruptFragment, the old
     * result rows). No entry of the program sets useWxOldVersion (the TV page bridge leaves it out); the class's own
     * default is the new versions.
     */
    static Intent oldVersion(Intent route) {
        return route.putExtra("useWxOldVersion", true);
    }

    /** Enters the class of this class json and waits until it shows its first stage; the caller destroys it. */
    static ActivityController<WangXiaoActivity> enter(String classJson) throws Exception {
        return open(route(classJson));
    }

    /** Opens the class from a routed intent and waits until it shows its first stage. */
    static ActivityController<WangXiaoActivity> open(Intent route) throws Exception {
        ActivityController<WangXiaoActivity> controller = Robolectric.buildActivity(WangXiaoActivity.class, route).setup();
        WangXiaoActivity wx = controller.get();
        AppHost.waitLive(() -> wx.getCurrentStage() != null);
        return controller;
    }

    /**
     * Leaves the class as a user does, so that nothing of it reaches the next test: the class finishes and is
     * destroyed, a guide it shows goes with it, and the video cache's proxy (one per process) stops its downloads.
     */
    static void leave(ActivityController<WangXiaoActivity> controller) {
        controller.get().finish();
        controller.pause().stop().destroy();
        GuideHelper.hideGuide();
        VideoProxy.shutdown();
    }

    /** The stage fragment the class shows under this tag, when it is on screen. */
    static Fragment showing(WangXiaoActivity wx, String tag) {
        Fragment fragment = wx.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /** How many messages of this type the server received from the class json's run. */
    static int sent(String classJson, String type) throws IOException {
        return sentData(classJson, type).size();
    }

    /** The data of each message of this type the server received from the class json's run. */
    static List<JsonElement> sentData(String classJson, String type) throws IOException {
        List<JsonElement> data = new ArrayList<>();
        for (JsonElement message : ClassServer.received(classJson)) {
            if (type.equals(message.getAsJsonObject().get("type").getAsString())) {
                data.add(message.getAsJsonObject().get("data"));
            }
        }
        return data;
    }

    /** The dialog fragment the class shows, if any. */
    static DialogFragment openDialog(WangXiaoActivity wx) {
        for (Fragment fragment : wx.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** Waits for the class to show a dialog (e.g. the leave dialog: Back is handled 100 ms after the press). */
    static Dialog shownDialog(WangXiaoActivity wx) throws Exception {
        AppHost.waitLive(() -> openDialog(wx) != null && openDialog(wx).getDialog() != null && openDialog(wx).getDialog().isShowing());
        return openDialog(wx).getDialog();
    }

    /** Picks the dialog's button with this text, as OK on the focused button would. */
    static void choose(Dialog dialog, String text) {
        ViewGroup row = dialog.findViewById(R.id.dialog_util_row1);
        for (int i = 0; i < row.getChildCount(); i++) {
            Button button = (Button) row.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** GETs one of the class json's http_urls (e.g. class_score) as JSON. */
    static JsonObject link(String classJson, String name) throws Exception {
        String url = new JsonParser().parse(classJson).getAsJsonObject().getAsJsonObject("http_urls").get(name).getAsString();
        return new JsonParser().parse(get(url)).getAsJsonObject();
    }

    /** The text of a TextView, or of the class's drawn labels (LabelView, ImageTextView). */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        return ReflectionHelpers.getField(view, "mText");
    }

    /** A short press of a remote key on the window that has the focus (an activity or a dialog). */
    static void press(Window.Callback window, int keyCode) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppHost.idle();
    }

    /**
     * Answers the question the answering stage shows with a remote number key (key 1 for the first choice) and
     * waits until the class server has scored it.
     */
    static void answer(WangXiaoActivity wx, int keyCode) throws Exception {
        AppHost.waitLive(() -> wx.findViewById(R.id.choice1) != null && wx.findViewById(R.id.choice1).isShown());
        int finished = wx.getRoomData().getUser(wx.welcome.id).finished_exercises_count;
        press(wx, keyCode);
        AppHost.waitLive(() -> wx.getRoomData().getUser(wx.welcome.id).finished_exercises_count > finished);
    }

    /**
     * A short press of a remote key as the window delivers it (ViewRootImpl's input stages, which press() skips):
     * a key the screen doesn't use moves the focus (arrows) or clicks the focused view (OK). The class must be the
     * focused window, as the front activity is on a device (ActivityController.windowFocusChanged(true)).
     */
    static void remote(Activity activity, int keyCode) {
        if (!activity.hasWindowFocus()) {
            throw new AssertionError("the window has no focus: the keys would be dropped");
        }
        Object root = activity.getWindow().getDecorView().getParent();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(now, now, action, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                    InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD);
            ReflectionHelpers.callInstanceMethod(root, "dispatchInputEvent",
                    ReflectionHelpers.ClassParameter.from(InputEvent.class, key));
            AppHost.idle();
        }
    }

    /** Moves the remote's focus to this view with the arrow keys, the way a user heads for it on the screen. */
    static void moveTo(Activity activity, View target) {
        for (int presses = 0; presses < 20; presses++) {
            View focused = activity.getWindow().getDecorView().findFocus();
            if (focused == target) {
                return;
            }
            if (focused == null) {
                throw new AssertionError("nothing has the focus");
            }
            Rect from = new Rect();
            Rect to = new Rect();
            focused.getGlobalVisibleRect(from);
            target.getGlobalVisibleRect(to);
            if (to.top >= from.bottom) {
                remote(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            } else if (to.bottom <= from.top) {
                remote(activity, KeyEvent.KEYCODE_DPAD_UP);
            } else {
                remote(activity, to.centerX() > from.centerX() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }
        throw new AssertionError("the focus does not reach " + target + " from " + activity.getWindow().getDecorView().findFocus());
    }

    /** A newly entered class shows its first-time guide over the screen; any remote key closes it. */
    static void closeGuide(WangXiaoActivity wx) {
        if (GuideHelper.isShowing()) {
            press(wx, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        if (GuideHelper.isShowing()) {
            throw new AssertionError("the guide stays");
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    /** The student reads on the phone (the page behind the QR code), which hands the score in to the class server. */
    static void phoneReads(String classJson, int exerciseId, int score) throws Exception {
        String link = new JsonParser().parse(classJson).getAsJsonObject().getAsJsonObject("http_urls").get("submit_exercise").getAsString();
        HttpURLConnection post = (HttpURLConnection) new URL(link).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("exercise_id=" + exerciseId + "&user_answer=" + score + "&speed=20000").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            assertTrue(readAll(in).contains("\"correct\":true"));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
