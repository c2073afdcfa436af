/*
 * Runs one full face detection on a single NV21 frame on a background thread, so the tracker can
 * find a face again after losing it. It uses the camera's current rotation, then clears the shared
 * running flag and records the finish time, which LivenessDetector.processFrame checks before
 * starting another detection.
 */
package com.tencent.authsdk.liveness;

import android.hardware.Camera;

import com.tencent.authsdk.camera.CameraManager;
import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

class LivenessDetectTask implements Runnable {

    private final byte[] frameData;
    private final Camera.Size frameSize;
    private final LivenessDetector detector;


    LivenessDetectTask(LivenessDetector detector, byte[] frameData, Camera.Size size) {
        this.detector = detector;
        this.frameData = frameData;
        this.frameSize = size;
    }

    @Override
    public void run() {
        UlsGlassesTryOn.mUlsMultiTracker.findFacesAndAdd(frameData, frameSize.width, frameSize.height, CameraManager.getInstance().getRotation(), UlsMultiTracker.ImageDataType.NV21);
        UlsGlassesTryOn.mbFaceDetectionThreadRunning = false;
        UlsGlassesTryOn.mTimeDoFaceDet = System.currentTimeMillis();
    }
}
