/*
 * Drives the ID card capture screen. It opens the camera preview once the surface exists, takes a
 * photo through a capture callback that rotates, center-crops and encodes it, and uploads a chosen
 * image for recognition. Each recognition reply is merged into one card info builder. The
 * captureSide bit field decides which side is being read, and clearSideFlag steps it as sides
 * finish. The previewing, paused and surfaceReady flags together guard startPreview, so the camera
 * is not reopened while a preview runs, while paused, or without a surface.
 */
package com.tencent.authsdk.ocr;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.CameraActivity;
import com.tencent.authsdk.camera.CameraManager;
import com.tencent.authsdk.core.EventReporter;
import com.tencent.authsdk.core.api.ApiClient;
import com.tencent.authsdk.core.api.model.OcrResponse;
import com.tencent.authsdk.state.AuthStore;
import com.tencent.authsdk.util.BitmapUtil;
import com.tencent.authsdk.util.ImageEncoder;

/**
 * ocr识别类，调用相机并识别图片的类
 */
public class CameraPresenter implements SurfaceHolder.Callback {

    CameraActivity activity;

    /**
     * 是否正在预览
     */
    private boolean previewing = false;

    /**
     * 待识别的证件面，0x10位：当前识别人像面，0x01位：需要识别国徽面
     */
    private int captureSide = 0;

    /**
     * Created on the first result and kept for both sides, so front and back fields end up in one
     * card info.
     */
    IDCardInfo.Builder idCardInfoBuilder;

    private boolean paused, surfaceReady;

    private SurfaceView surfaceView;

    private ApiClient.Callback ocrCallback = new OcrResultCallback(this);

    public CameraPresenter(CameraActivity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.surfaceView.setKeepScreenOn(true);
        this.surfaceView.setFocusable(true);
        this.surfaceView.getHolder().addCallback(this);

        // The start value follows the mode: 17 (0x11) reads the front and then the back, 16 (0x10)
        // only the front, and 1 (0x01) only the back.
        if (AuthStore.getMode() == 0
                || AuthStore.getMode() == 1) {
            this.captureSide = 17;
        } else if (AuthStore.getMode() == 2) {
            if (AuthStore.getMode() == 3
                    || AuthStore.getSdkConfig().ocrSideMode == 0) {
                this.captureSide = 16;
            } else if (AuthStore.getSdkConfig().ocrSideMode == 1) {
                this.captureSide = 17;
            }
        } else if (AuthStore.getMode() == 4) {
            this.captureSide = 1;
        } else if (AuthStore.getMode() == 3) {
            this.captureSide = 16;
        }

    }

    /**
     * 获取已裁剪和编码的图片
     *
     * @param origin 相机返回的图片
     * @return 编码后的图片
     */
    final String cropAndEncode(Bitmap origin, Point point) {
        String encodedPhoto = null;
        if (origin != null) {
            //将照片旋转90°，与手机方向一致
            Bitmap rotated = BitmapUtil.rotate(origin, 90f);
            // point is the wanted crop size, centered on the rotated image. With a 1080x1920 image
            // and point 800x500, left is 140 and top is 710. A point.x of 1200 gives left -60, so
            // the full width 1080 is taken from 0.
            int x = point.x;
            int y = point.y;
            int left = rotated.getWidth() / 2 - x / 2;
            int top = rotated.getHeight() / 2 - y / 2;
            if (left < 0) {
                x = rotated.getWidth();
                left = 0;
            }
            if (top < 0) {
                y = rotated.getHeight();
                top = 0;
            }
            Bitmap bmp = Bitmap.createBitmap(rotated, left, top, x, y);

            if (bmp != null) {
                encodedPhoto = ImageEncoder.encode(bmp);
            }
            // The rotated bitmap, the crop and the origin are all recycled here, so the caller
            // must not reuse the bitmap it passed in.
            if (!rotated.isRecycled()) {
                rotated.recycle();
            }

            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        if (origin != null && !origin.isRecycled()) {
            origin.recycle();
        }

        return encodedPhoto;
    }

    /**
     * 填充识别出的结果
     */
    void fillCardInfo(OcrResponse ocrInfo) {
        if (idCardInfoBuilder == null) {
            idCardInfoBuilder = new IDCardInfo.Builder();
        }
        // The front side supplies number, name and address; the back side supplies authority and
        // validity date.
        if (isFrontSide()) {
            idCardInfoBuilder.IDcard(ocrInfo.idNumber).name(ocrInfo.name).IDcard_address(ocrInfo.address);
        } else {
            idCardInfoBuilder.authority(ocrInfo.authority).valid_date(ocrInfo.validDate);
        }
    }

    /**
     * 上传图片进行ocr识别，失败时通知activity
     */
    private void uploadImage(String path) {
        try {
            // The image is decoded to fit within 1000 by 1000. A null decode or any thrown
            // exception reports failure to the activity, and no request is sent.
            Bitmap photo = BitmapUtil.decode(path, 1000, 1000);
            if (photo != null) {
                activity.showProgress();

                // 0 asks for the front side and 1 for the back, following the current side flag.
                ApiClient.getInstance().recognize(photo, isFrontSide() ? 0 : 1, ocrCallback);
            } else {
                activity.onOcrResult(false, null, "ocr识别失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.onOcrResult(false, null, "ocr识别失败");
        }
    }

    /**
     * 释放相机，如果用户放弃识别，需要调用此方法主动释放相机
     */
    final void releaseCamera() {
        // Cleared so that a later startPreview may open the camera again.
        previewing = false;
        CameraManager.getInstance().release();
    }

    /**
     * 重新开始预览
     */
    public void resumePreview() {
        // paused must be cleared because startPreview does nothing while it is set; the surface
        // must also still be ready.
        paused = false;
        startPreview();
    }

    /**
     * 拍摄照片
     */
    public void takePicture(Point point) {
        CameraManager.getInstance().takePicture(new PhotoCaptureCallback(this, point));
    }

    /**
     * 上传已经拍摄和裁剪的图片
     *
     * @param path 待上传的图片
     */
    public void uploadResult(String path) {
        uploadImage(path);
        if (isFrontSide()) {
            EventReporter.getInstance(activity).report("ocrface.upload", 4);
        } else {
            EventReporter.getInstance(activity).report("ocrback.upload", 4);
        }
    }

    /**
     * 暂停预览
     */
    public void pausePreview() {
        paused = true;
        releaseCamera();
    }

    /**
     * 当前识别的是人像面
     */
    public boolean isFrontSide() {
        // Only the 0x10 bit counts, so both 0x11 and 0x10 read as the front side.
        return (captureSide & 0x10) == 0x10;
    }

    /**
     * 清除人像面标记
     *
     * @return 剩余的待识别标记
     */
    public int clearSideFlag() {
        // 0x11 becomes 0x01, so the back side comes next; 0x10 and 0x01 both become 0, meaning no
        // side is left.
        if ((captureSide & 0x10) == 0x10) {
            captureSide &= 0x01;
        } else {
            captureSide &= 0x0;
        }
        return captureSide;
    }

    public boolean isPreviewing() {
        // True only when both bits are set (0x11); every other value gives false.
        if ((captureSide & 0x10) == 0x10) {
            return (captureSide & 0x01) != 0x0;
        } else {
            return (captureSide & 0x0) != 0x0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    /**
     * 开启相机预览
     */
    public void startPreview() {
        // Runs only when not paused, the surface exists, no preview is running and the activity
        // status is not 1; surfaceCreated and resumePreview both arrive here.
        if (!paused && surfaceReady && !previewing && activity.getStatus() != 1) {
            try {
                CameraManager.getInstance().prepare(false);
                // The display rotation is passed so the preview can follow the screen orientation.
                int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
                CameraManager.getInstance().startPreview(surfaceView.getHolder(), surfaceView.getWidth(), surfaceView.getHeight(), orientation, false);
                previewing = true;
                activity.onPreviewStarted();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while preparing or starting leaves previewing false, so a later call
                // may try again.
                activity.showCameraError("相机开启失败");
            }

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Marking the surface gone blocks startPreview until surfaceCreated runs again.
        surfaceReady = false;
        releaseCamera();
    }

    /**
     * presenter的onDestroy方法，释放相机并把activity置null
     */
    public void onDestroy() {
        activity = null;
        releaseCamera();
    }
}
