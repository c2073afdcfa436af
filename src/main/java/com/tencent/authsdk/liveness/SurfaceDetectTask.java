/*
 * Runs one full face detection on a single NV21 frame on a background thread so the tracker can
 * find a face again. The rotation is fixed when the task is built. It then clears the shared
 * running flag and records the finish time, which SurfaceFrameProcessor.process checks before
 * starting another detection.
 */
package com.tencent.authsdk.liveness;

import android.hardware.Camera;

import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

class SurfaceDetectTask implements Runnable {
    private final byte[] frameData;
    private final Camera.Size frameSize;
    private final int rotation;
    private SurfaceFrameProcessor processor;


    SurfaceDetectTask(SurfaceFrameProcessor processor, byte[] frameData, Camera.Size size, int rotation) {
        this.processor = processor;
        this.frameData = frameData;
        this.frameSize = size;
        this.rotation = rotation;
    }

    @Override
    public void run() {
        UlsGlassesTryOn.mUlsMultiTracker.findFacesAndAdd(frameData, frameSize.width, frameSize.height, this.rotation, UlsMultiTracker.ImageDataType.NV21);
        UlsGlassesTryOn.mbFaceDetectionThreadRunning = false;
        UlsGlassesTryOn.mTimeDoFaceDet = System.currentTimeMillis();
    }
}
