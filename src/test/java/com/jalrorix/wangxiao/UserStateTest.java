package com.jalrorix.wangxiao;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalrorix.stubserver.ClassServer;
import com.jalrorix.tv.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class server's query_user_state: at the video lesson the front camera beside the video (a tablet
 * held sideways) answers it with what it has counted (upload_user_state); without a camera nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class UserStateTest {

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void theCameraAnswersTheServersQuestionWithWhatItCounted() throws Exception {
        // the tablet's front camera detects faces
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera device = Camera.open(0);
        device.getParameters().set("max-num-detected-faces-hw", 1);
        device.release();

        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = openOnATablet(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            CameraFragment camera = cameraShown(controller);
            // the user is in the picture, looking at the screen: the camera counts the seconds
            Camera.Face face = new Camera.Face();
            face.rect = new Rect(-200, -200, 200, 200);
            face.score = 90;
            long present = wx.userPresent;
            long focus = wx.focus;
            AppHost.waitLive(() -> {
                camera.onFaceDetection(new Camera.Face[]{face}, null);
                return wx.userPresent >= present + 2;
            });
            assertEquals(wx.userPresent - present, wx.focus - focus);
            assertEquals("the 30 s upload is not due yet", 0, LiveClass.sent(classJson, "upload_user_state"));

            // the class server asks again as the video lesson begins anew: the answer follows, with the counts
            ClassServer.enterStage(classJson, LiveClass.stage("视频授课"), 0);
            AppHost.waitLive(() -> LiveClass.sent(classJson, "upload_user_state") == 1);
            JsonObject answer = LiveClass.sentData(classJson, "upload_user_state").get(0).getAsJsonObject();
            assertTrue(answer.get("switchon").getAsBoolean());
            assertTrue(answer.toString(), answer.get("userpresent").getAsLong() >= present + 2);
            assertTrue(answer.toString(), answer.get("focus").getAsLong() >= focus + 2);
        } finally {
            LiveClass.leave(controller);
        }
    }

    @Test
    public void withoutACameraTheQuestionGetsNoAnswer() throws Exception {
        String classJson = LiveClass.classJson(LiveClass.late("视频授课", 0));
        ActivityController<WangXiaoActivity> controller = openOnATablet(classJson);
        WangXiaoActivity wx = controller.get();
        try {
            CameraFragment camera = cameraShown(controller);
            assertEquals("the tablet has no camera to open", View.VISIBLE, camera.getView().findViewById(R.id.camera_tip).getVisibility());

            // the server asks as the video lesson begins anew, then moves on to the exercises: once the class shows
            // them it has handled the question, and what it sent then has reached the server
            ClassServer.enterStage(classJson, LiveClass.stage("视频授课"), 0);
            ClassServer.enterStage(classJson, LiveClass.stage("中断答题中"), 0);
            AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_INTERUPT));
            Thread.sleep(500);
            assertEquals(0, LiveClass.sent(classJson, "upload_user_state"));
        } finally {
            LiveClass.leave(controller);
        }
    }

    /** The class opens on a tablet, upright, on mobile data: the user goes on when asked, and the class connects. */
    private static ActivityController<WangXiaoActivity> openOnATablet(String classJson) throws Exception {
        ActivityController<WangXiaoActivity> controller = Robolectric.buildActivity(WangXiaoActivity.class,
                LiveClass.withCamera(LiveClass.route(classJson))).setup();
        WangXiaoActivity wx = controller.get();
        AppHost.waitLive(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitLive(() -> wx.getCurrentStage() != null);
        return controller;
    }

    /** The tablet turns sideways at the video lesson: the camera shows beside the video and gets its surface. */
    private static CameraFragment cameraShown(ActivityController<WangXiaoActivity> controller) throws Exception {
        WangXiaoActivity wx = controller.get();
        AppHost.waitLive(() -> wx.isCurrentStage(WangXiaoActivity.STAGE_VIDEO));
        LiveClass.turnToLandscape(controller);
        assertEquals(WangXiaoActivity.MODE_LANDSCRAPE, wx.getScreenMode());
        AppHost.waitLive(() -> wx.getCameraFragment() != null && wx.getCameraFragment().getView() != null);
        SurfaceView preview = wx.getCameraFragment().getView().findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return wx.getCameraFragment();
    }
}
