/*
 * Drives the front camera preview and samples face detection into counters held on
 * WangXiaoActivity. The preview starts only when a surface exists (surfaceReady) and a preview is
 * wanted (wantPreview). These flags are set from two directions: the surface callbacks and the
 * public startCamera/stopCamera. The camera's face callback only records when the last face was
 * seen and whether it looked focused. A one-second handler tick reads those values, raises the
 * activity's counters and triggers uploads. The tick keeps running only while detection is
 * running, so stopping detection also stops the counting.
 */
package com.jalrorix.wangxiao;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorix.util.Logger;
import com.jalrorix.wangxiao.event.QueryUserStatusEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;

/**
 * The user's own front camera beside the video in the tablet landscape layout. While face
 * detection is on (the video lesson stage) it counts, once a second, whether a face is in the
 * picture (WangXiaoActivity.userPresent) and whether it looks at the screen (focus), and reports
 * both every 30 seconds through uploadFaceStatus, and when the server asks (query_user_state).
 */
public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.FaceDetectionListener {
    private static final String ARG_FACE_DETECTING = "face_detecting";
    private static final int MSG_FACE_TICK = 1;
    /**
     * Counted in ticks of the face timer, so one upload happens per 30 counted seconds.
     */
    private static final int UPLOAD_EVERY_TICKS = 30;
    /**
     * Camera.Face scores run from 1 to 100; a face scoring this much counts as looking at the
     * screen.
     */
    private static final int FOCUS_SCORE = 50;

    private SurfaceView surfaceView;
    private TextView tipView;
    private Camera camera;
    private boolean surfaceReady;
    /**
     * True between a successful startPreview and the stopPreview call in stopCamera; it guards
     * both against running twice.
     */
    private boolean previewing;
    /**
     * Whether the preview should run; startCamera sets it and stopCamera clears it.
     */
    private boolean wantPreview = true;
    private boolean faceDetecting;
    /**
     * Unlike faceDetecting, which only says detection is wanted, this is true only once the camera
     * has actually started detection.
     */
    private boolean detectionRunning;
    /**
     * Wall-clock ms of the last callback that held a face. It starts at 0, so no second counts as
     * present until a face is seen.
     */
    private long lastFaceTime;
    private boolean lastFaceFocused;
    /**
     * Never reset, so the upload rhythm carries across stops. If detection stops at tick 20 and
     * later restarts, the next upload comes 10 ticks after the restart.
     */
    private int ticks;

    public static CameraFragment newInstance(boolean faceDetecting) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FACE_DETECTING, faceDetecting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            faceDetecting = getArguments().getBoolean(ARG_FACE_DETECTING);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView = view.findViewById(R.id.camera_preview);
        tipView = view.findViewById(R.id.camera_tip);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and its surface are gone, so the camera is released rather than just paused.
        stopCamera(true);
        surfaceReady = false;
    }

    public void startCamera() {
        wantPreview = true;
        // When the surface is not ready yet, wantPreview stays true and surfaceCreated starts the
        // preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * Stops the preview and the face counting; release also gives the camera back to the system
     * so other screens can open it.
     */
    public void stopCamera(boolean release) {
        // Cleared first so a later surfaceCreated does not reopen the camera after an explicit
        // stop.
        wantPreview = false;
        stopFaceDetection();
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            if (release) {
                camera.release();
                camera = null;
            }
        }
    }

    public void setFaceDetecting(boolean detecting) {
        faceDetecting = detecting;
        // When preview is not running yet, startPreview begins detection itself once it starts,
        // because faceDetecting is now set.
        if (detecting && previewing) {
            startFaceDetection();
        } else if (!detecting) {
            stopFaceDetection();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (wantPreview) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // stopCamera clears wantPreview, so the wish is saved and restored to let surfaceCreated
        // restart the preview.
        boolean want = wantPreview;
        stopCamera(true);
        // The preview comes back when the surface does.
        wantPreview = want;
    }

    private void startPreview() {
        // getDisplayOrientation reads the window through activity, so nothing opens while the
        // fragment is detached.
        if (previewing || activity == null) {
            return;
        }
        try {
            // A camera kept by stopCamera(false) is reused here instead of opened again.
            if (camera == null) {
                int cameraId = findFrontCamera();
                camera = Camera.open(cameraId);
                camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            }
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
            tipView.setVisibility(View.GONE);
            if (faceDetecting) {
                startFaceDetection();
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(e, "打开摄像头失败");
            if (camera != null) {
                camera.release();
                camera = null;
            }
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // With no front-facing camera, the first camera is used.
        return 0;
    }

    /**
     * The usual front-camera rotation for the current display rotation, mirrored.
     */
    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a sensor orientation of 270 with display rotation 0 gives (270 + 0) % 360 =
            // 270, and then (360 - 270) % 360 = 90. The outer % 360 turns a result of 360 into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera: orientation 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startFaceDetection() {
        // A maximum of 0 means the camera cannot detect faces. Then no tick chain starts, and
        // nothing is counted or uploaded.
        if (detectionRunning || camera == null || camera.getParameters().getMaxNumDetectedFaces() <= 0) {
            return;
        }
        camera.setFaceDetectionListener(this);
        camera.startFaceDetection();
        detectionRunning = true;
        // Removing any pending tick first keeps only one one-second chain alive.
        handler.removeMessages(MSG_FACE_TICK);
        handler.sendEmptyMessageDelayed(MSG_FACE_TICK, 1000);
    }

    private void stopFaceDetection() {
        handler.removeMessages(MSG_FACE_TICK);
        if (detectionRunning && camera != null) {
            camera.stopFaceDetection();
            camera.setFaceDetectionListener(null);
        }
        detectionRunning = false;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces != null && faces.length > 0) {
            lastFaceTime = System.currentTimeMillis();
            // Only the first face in the array decides focus.
            lastFaceFocused = faces[0].score >= FOCUS_SCORE;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserStatus(QueryUserStatusEvent event) {
        WangXiaoActivity wx = getWxActivity();
        // The server's query is answered only while detection is actually running.
        if (wx != null && detectionRunning) {
            wx.uploadFaceStatus();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_FACE_TICK) {
            WangXiaoActivity wx = getWxActivity();
            if (wx != null && detectionRunning) {
                // A face seen within the last 1.5 s counts for this second.
                if (System.currentTimeMillis() - lastFaceTime < 1500) {
                    wx.userPresent++;
                    if (lastFaceFocused) {
                        wx.focus++;
                    }
                }
                ticks++;
                if (ticks % UPLOAD_EVERY_TICKS == 0) {
                    wx.uploadFaceStatus();
                }
                // The next tick is scheduled only inside this branch. If the activity is gone or
                // detection stopped, the chain ends here until startFaceDetection starts it again.
                handler.sendEmptyMessageDelayed(MSG_FACE_TICK, 1000);
            }
            return true;
        }
        return super.handleMessage(msg);
    }
}
