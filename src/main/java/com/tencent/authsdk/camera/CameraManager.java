/*
 * Process-wide wrapper around android.hardware.Camera that keeps one open camera at a time.
 * prepare opens the first camera with the requested facing, startPreview picks a preview size,
 * works out the display rotation and starts drawing into the given surface, and release stops and
 * frees the camera so a later prepare can reopen it. The camera id, facing, rotation and preview
 * size are shared state that the getters read after startPreview. startPreview and takePicture
 * expect prepare to have opened a camera first. Methods that touch the camera are synchronized on
 * the single instance.
 */
package com.tencent.authsdk.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理: 打开前置或后置相机, 开启预览并记录预览尺寸和帧的旋转角度, 拍照, 释放
 */
public class CameraManager {

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one camera handle.
     */
    private static CameraManager instance;

    private Camera camera;
    /**
     * Id of the opened camera; startPreview reads that camera's mounting orientation through it.
     */
    private int cameraId;
    /**
     * Facing recorded at prepare and reported by shouldFlip; startPreview takes its own front
     * argument for the rotation formula.
     */
    private boolean front;
    /**
     * Degrees computed in startPreview; 0 until the first preview.
     */
    private int rotation;
    /**
     * Null until startPreview has chosen a size; release does not clear it.
     */
    private Camera.Size previewSize;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * 打开相机, 已打开时不重复打开
     */
    public synchronized void prepare(boolean front) {
        // With a camera already open this returns at once, even if the other facing is asked for,
        // so release must come first to switch cameras.
        if (camera != null) {
            return;
        }
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first id whose facing matches; with no match it throws, and camera stays null.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                cameraId = id;
                this.front = front;
                camera = Camera.open(id);
                return;
            }
        }
        throw new RuntimeException("no camera facing " + facing);
    }

    /**
     * 开启预览: 选择与视图宽高比最接近的预览尺寸, 按屏幕方向旋转
     *
     * @param displayRotation 屏幕方向, Surface.ROTATION_*
     */
    public synchronized void startPreview(SurfaceHolder holder, int width, int height, int displayRotation, boolean front) throws IOException {
        Camera.Parameters parameters = camera.getParameters();
        // Long side over short side, so the ratio is at least 1 whichever way the view is held; a
        // 480x640 view gives 1.333.
        double viewRatio = (double) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            double diff = Math.abs((double) size.width / size.height - viewRatio);
            double bestDiff = best == null ? Double.MAX_VALUE : Math.abs((double) best.width / best.height - viewRatio);
            // Keeps the size whose width/height is closest to the view ratio, and the wider one on
            // a tie; for 1.333, 640x480 (diff 0) beats 800x480 (diff 0.333), and 1280x960 then
            // ties and replaces it.
            if (best == null || diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
        previewSize = best;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // displayRotation is a Surface.ROTATION_* value from 0 to 3, so this gives 0, 90, 180 or
        // 270 degrees.
        int degrees = displayRotation * 90;
        // Example: a front camera mounted at 270 with the display at ROTATION_0 gives (360 - 270)
        // % 360 = 90.
        if (front) {
            // 前置相机的画面是镜像的, 需要反向补偿
            rotation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Example: a back camera mounted at 90 with the display at ROTATION_90 gives (90 - 90
            // + 360) % 360 = 0; the added 360 keeps the result non-negative.
            rotation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(rotation);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * @return 预览的显示角度, 预览帧按此角度旋转
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * 前置相机的画面需要翻转
     */
    public boolean shouldFlip() {
        return front;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * The null shutter and raw callbacks leave the given callback as the only one invoked, with
     * the JPEG data.
     */
    public synchronized void takePicture(Camera.PictureCallback callback) {
        camera.takePicture(null, null, callback);
    }

    /**
     * Does nothing when no camera is open; rotation and previewSize keep their last values.
     */
    public synchronized void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
