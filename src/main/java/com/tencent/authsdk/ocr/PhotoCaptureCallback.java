/*
 * Receives the picture bytes from the camera, decodes them, releases the camera, and hands the
 * cropped and encoded image string to the capture activity.
 */
package com.tencent.authsdk.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;

class PhotoCaptureCallback implements Camera.PictureCallback {
    final CameraPresenter presenter;
    final Point point;

    PhotoCaptureCallback(CameraPresenter cameraPresenter, Point point) {
        this.presenter = cameraPresenter;
        this.point = point;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap bitmap = null;
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The camera is released only when data arrived; with null data the activity is still
            // called, with a null string.
            this.presenter.releaseCamera();
        }
        String encodedPhoto = this.presenter.cropAndEncode(bitmap, this.point);
        this.presenter.activity.onPhotoCaptured(encodedPhoto);
    }
}
