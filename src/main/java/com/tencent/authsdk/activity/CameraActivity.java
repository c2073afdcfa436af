/*
 * ID card capture screen that hands camera work to CameraPresenter and reacts to its callbacks.
 * The shutter passes the on-screen card frame size to takePicture. The presenter reports back
 * through onPhotoCaptured, which marks the screen busy and uploads the photo. It then calls
 * onOcrResult, which hides the progress view and either opens the result screen or restarts the
 * preview.
 */
package com.tencent.authsdk.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.ocr.CameraPresenter;
import com.tencent.authsdk.util.ResourceUtil;

/**
 * 身份证拍摄页: 预览, 拍照, 上传识别, 两面都识别后进入结果页
 */
public class CameraActivity extends BaseActivity {

    /**
     * 正在识别, 此时不开启预览
     */
    private static final int STATUS_RECOGNIZING = 1;

    private CameraPresenter presenter;
    private View cardFrame;
    private View progressView;
    private TextView tipView;
    /**
     * 0 when idle, and STATUS_RECOGNIZING from capture until an OCR result arrives.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getId(this, "layout", "sdk_activity_camera"));
        cardFrame = findViewById(ResourceUtil.getId(this, "id", "sdk_camera_card_frame"));
        progressView = findViewById(ResourceUtil.getId(this, "id", "sdk_camera_progress"));
        tipView = (TextView) findViewById(ResourceUtil.getId(this, "id", "sdk_camera_tip"));
        presenter = new CameraPresenter(this, (SurfaceView) findViewById(ResourceUtil.getId(this, "id", "sdk_camera_preview")));
        findViewById(ResourceUtil.getId(this, "id", "sdk_camera_btn_shutter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame size in pixels is read at tap time, after layout, so it matches the
                // frame as drawn.
                presenter.takePicture(new Point(cardFrame.getWidth(), cardFrame.getHeight()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resumePreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pausePreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public int getStatus() {
        return status;
    }

    public void onPreviewStarted() {
        // Chooses the front-side or back-side instruction, depending on which side the presenter
        // currently expects.
        tipView.setText(ResourceUtil.getId(this, "string", presenter.isFrontSide() ? "sdk_camera_front_tip" : "sdk_camera_back_tip"));
    }

    public void showCameraError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param photo 已裁剪的照片文件, 拍照失败时为 null
     */
    public void onPhotoCaptured(String photo) {
        status = STATUS_RECOGNIZING;
        presenter.uploadResult(photo);
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void onOcrResult(boolean success, IDCardInfo idCardInfo, String message) {
        status = 0;
        progressView.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Because && short-circuits, clearSideFlag runs only on success. A return of 0 opens the
        // result screen; any other value, or a failure, restarts the preview for another shot.
        if (success && presenter.clearSideFlag() == 0) {
            startActivity(new Intent(this, IdcardOcrResultActivity.class).putExtra("idcard_info", idCardInfo));
            finish();
        } else {
            presenter.resumePreview();
        }
    }
}
