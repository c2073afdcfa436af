/*
 * Turns camera preview frames into liveness decisions and a captured face picture. processFrame
 * runs the shared tracker on each frame, or on every second frame when the device is slow. When
 * the face is lost it starts a background LivenessDetectTask. It copies the tracked shape, pose,
 * gaze and pupils into the static arrays of UlsGlassesTryOn and passes pose and shape to the
 * liveness analysis. handleResult compares that result with the value given through setLastResult
 * and drives the callback to success, retry, reset or failure. When the static analyzing flag is
 * set, the next frame is saved as the face bitmap that is handed over on success.
 */
package com.tencent.authsdk.liveness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.tencent.authsdk.camera.CameraManager;
import com.tencent.authsdk.state.AuthStore;
import com.uls.facetrack.UlsFunction;
import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LivenessDetector {

    private static final String TAG = LivenessDetector.class.getSimpleName();
    /**
     * Counts frames since the last tracker update; the tracker runs when this reaches
     * frameInterval, which starts at 1 (every frame) and can rise to 2.
     */
    private int frameCount = 0;
    private int frameInterval = 1;

    private int successCount = 0;   // 结果匹配次数
    private int stepCount = 0;      // 结果不匹配次数
    private int stepInterval = 50;  // 每累计这么多次不匹配, 重试次数加一
    private int retryCount = 0;     // 重试次数

    /**
     * Static and volatile, so the flag is shared by every detector instance and seen across
     * threads; it is only changed through the synchronized setter.
     */
    private static volatile boolean analyzing = false;  // 为 true 时截取下一帧作为人脸图片
    /**
     * Stays null until a frame is captured; reset does not clear it, and once it is set no further
     * capture is requested.
     */
    private Bitmap faceBitmap;

    /**
     * Each of the four cosines in isMisaligned must be above this value for the face to count as
     * aligned.
     */
    final double threshold = 0.85;

    /**
     * handleResult reports success on exactly the third match; matches before it trigger onReset
     * and later ones do nothing.
     */
    private static int requiredHits = 3;

    private int lastResult;  // 与活体检测结果比较的值, 由外部设置

    public static synchronized void setAnalyzing(boolean flag) {
        analyzing = flag;
    }

    public static synchronized boolean isAnalyzing() {
        return analyzing;
    }

    private LivenessCallback callback;

    /**
     * Activates the tracking library with the context before reset, since reset calls
     * UlsGlassesTryOn.init.
     */
    public LivenessDetector(Context context, LivenessCallback callback) {
        this.callback = callback;
        UlsGlassesTryOn.activate(context);
        reset();
    }

    // 像素点求Cos
    public float cosineAngle(float firstX, float firstY, float midX, float midY,
                             float endX, float endY) {
        // The cosine of the angle at first between mid and end. When mid or end equals first, the
        // division is by zero and gives NaN.
        float vector1X = midX - firstX;
        float vector1Y = midY - firstY;
        double distance1 = Math.sqrt(vector1X * vector1X + vector1Y * vector1Y);
        float vector2X = endX - firstX;
        float vector2Y = endY - firstY;
        double distance2 = Math.sqrt(vector2X * vector2X + vector2Y * vector2Y);
        double dotProduct = vector1X * vector2X + vector1Y * vector2Y;
        return (float) (dotProduct / (distance1 * distance2));
    }

    // 根据规则判断人脸是否错位
    private boolean isMisaligned(float[] points) {
        boolean result = false;
        if (points != null) {
            float cosLeftCheek = cosineAngle(points[72], points[73], points[74],
                    points[75], points[82], points[83]);
            float cosRightCheek = cosineAngle(points[78], points[79], points[76],
                    points[77], points[80], points[81]);
            float cosLeftEye = cosineAngle(points[84], points[85], points[86],
                    points[87], points[94], points[95]);
            float cosRightEye = cosineAngle(points[90], points[91], points[88],
                    points[89], points[92], points[93]);
            result = !(cosLeftCheek > threshold) || !(cosRightCheek > threshold) ||
                    !(cosLeftEye > threshold) || !(cosRightEye > threshold);

        } else {
            // no face detected.
            result = false;
        }
        return result;
    }

    /**
     * Needs a gaze array of at least two values; centred means |gaze[1]| below 0.3 and |gaze[0]|
     * below 0.27, and a null array is never centred.
     */
    private boolean isGazeCentered(float[] gaze) {
        // 判断视线是否居中
        if (gaze != null) {
            return Math.abs(gaze[1]) < 0.3 && Math.abs(gaze[0]) < 0.27;
        } else {
            return false;
        }
    }

    /**
     * Handles one NV21 preview frame and always returns 0; any exception inside is passed to
     * handleResult as result -1.
     */
    public int processFrame(byte[] data, Camera.Size size) {
        try {
            // The flag is cleared first so only this one frame is taken. The frame is cloned,
            // compressed to JPEG at quality 100 and decoded. It is mirrored on both axes if the
            // camera asks for it, then rotated about its centre by the camera rotation.
            if (isAnalyzing()) {
                setAnalyzing(false);
                YuvImage yuv = new YuvImage(data.clone(), ImageFormat.NV21, size.width, size.height, null);
                if (yuv != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    yuv.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, out);
                    Bitmap bmp = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Matrix matrix = new Matrix();
                    if (CameraManager.getInstance().shouldFlip()) {
                        matrix.postScale(-1, -1);
                    }
                    matrix.postRotate(CameraManager.getInstance().getRotation(), bmp.getWidth() / 2, bmp.getHeight() / 2);
                    faceBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    setAnalyzing(false);
                }
            }

            final long detectionStartTime = System.currentTimeMillis();
            // initialize the starting time
            if (UlsGlassesTryOn.mTimingCounter == 0) {
                UlsGlassesTryOn.mTimeStartFrame = detectionStartTime;
            }
            ++frameCount;
            // With frameInterval 2 the tracker update runs on every second frame, and mAliveFace
            // keeps the previous result in between.
            if (frameCount >= frameInterval) {
                UlsFunction.refreshClock();
                UlsGlassesTryOn.mAliveFace = UlsGlassesTryOn.mUlsMultiTracker.update(data, size.width, size.height, UlsMultiTracker.ImageDataType.NV21);
                frameCount = 0;
            }

            // timing and quality control
            final long detectionFinishTime = System.currentTimeMillis();
            ++UlsGlassesTryOn.mTimingCounter;
            UlsGlassesTryOn.mTimingMS += detectionFinishTime - detectionStartTime;

            if (UlsGlassesTryOn.mTimingCounter == 10) {    // Every 10 frames, check and change the frame interval
                // From the first to the tenth frame there are nine gaps. For example 540 ms over 9
                // gaps is 60 ms each, about 16.7 fps, which truncates to 16 and is below 20, so
                // frameInterval rises from 1 to 2. It never goes higher, and only reset brings it
                // back to 1.
                double framePerSec = 1000.0 / ((double) (detectionFinishTime - UlsGlassesTryOn.mTimeStartFrame) / (UlsGlassesTryOn.mTimingCounter - 1));

                if ((int) framePerSec < 20 && frameInterval < 2) {
                    ++frameInterval;
                }
                UlsGlassesTryOn.mTimingCounter = 0;
                UlsGlassesTryOn.mTimingMS = 0;
            }

            // check to see if need to re-acquire the track
            if (UlsGlassesTryOn.mAliveFace == 0 &&
                detectionStartTime - UlsGlassesTryOn.mTimeDoFaceDet >= 500
                && !UlsGlassesTryOn.mbFaceDetectionThreadRunning ) {
                // face detection thread is not running, need to start it again
                UlsGlassesTryOn.mbFaceDetectionThreadRunning = true;
                Thread faceDetectionThread = new Thread(new LivenessDetectTask(this, data, size));
                faceDetectionThread.start();
            }


            // 获取特征参数
            if (UlsGlassesTryOn.mAliveFace > 0) {
                // The face picture is requested only when both shape and gaze are present for face
                // 0.
                float[] shape = UlsGlassesTryOn.mUlsMultiTracker.getShape(0);
                float[] gaze = UlsGlassesTryOn.mUlsMultiTracker.getGaze(0);
                if (shape != null && gaze != null) {
                    boolean isMisaligned = isMisaligned(shape);
                    boolean isGazeCentered = isGazeCentered(gaze);
                    // A face picture is requested when the face is aligned and the gaze is
                    // centred, but only if no face bitmap exists yet.
                    if (!isMisaligned && isGazeCentered) {
                        if (faceBitmap == null) {
                            setAnalyzing(true);
                        }
                    }
                }
                // using only one face to track

                for (int i = 0; i < 1; ++i) {
                    // Only index 0 is filled. getRotationAngles fills pose slots 0 to 2,
                    // translation fills 3 and 4, and scale fills 5; mPose[0] is null when there is
                    // no translation.
                    UlsGlassesTryOn.mShape[i] = UlsGlassesTryOn.mUlsMultiTracker.getShape(i);
                    UlsGlassesTryOn.mConfidence[i] = UlsGlassesTryOn.mUlsMultiTracker.getConfidence(i);
                    float[] translation = UlsGlassesTryOn.mUlsMultiTracker.getTranslationInImage(i);
                    if (translation != null) {
                        UlsGlassesTryOn.mPose[i] = new float[6];
                        float[] rotation = UlsGlassesTryOn.mUlsMultiTracker.getRotationAngles(i);
                        UlsGlassesTryOn.mPose[i][0] = rotation[0];
                        UlsGlassesTryOn.mPose[i][1] = rotation[1];
                        UlsGlassesTryOn.mPose[i][2] = rotation[2];
                        UlsGlassesTryOn.mPose[i][3] = translation[0];
                        UlsGlassesTryOn.mPose[i][4] = translation[1];
                        UlsGlassesTryOn.mPose[i][5] = UlsGlassesTryOn.mUlsMultiTracker.getScaleInImage(i);
                    } else {
                        UlsGlassesTryOn.mPose[i] = null;
                    }
                    UlsGlassesTryOn.mPoseQuality[i] = UlsGlassesTryOn.mUlsMultiTracker.getPoseQuality(i);
                    UlsGlassesTryOn.mGaze[i] = UlsGlassesTryOn.mUlsMultiTracker.getGaze(i);
                    UlsGlassesTryOn.mPupils[i] = UlsGlassesTryOn.mUlsMultiTracker.getPupils(i);
                }
            } else {
                // The loop starts at mAliveFace, so when it is 0 the index-0 entries are cleared
                // and later readers see no stale face.
                for (int i = UlsGlassesTryOn.mAliveFace; i < 1; ++i) {
                    UlsGlassesTryOn.mShape[i] = null;
                    UlsGlassesTryOn.mConfidence[i] = null;
                    UlsGlassesTryOn.mPose[i] = null;
                    UlsGlassesTryOn.mPoseQuality[i] = 0;
                    UlsGlassesTryOn.mGaze[i] = null;
                    UlsGlassesTryOn.mPupils[i] = null;
                }
            }

            // 开始活体检测
            float[] shape = null;
            int nPt = 0;
            float yaw = 0.0f;
            float pitch = 0.0f;
            float roll = 0.0f;

            // Converts the pose angles from radians to degrees; roll is also shifted, so a stored
            // angle of π/2 (90 degrees) gives roll 0. Without a face the analysis gets zero
            // points, a null shape and zero angles, and countFrames is called instead.
            if (UlsGlassesTryOn.mAliveFace > 0) {
                shape = UlsGlassesTryOn.mShape[0];
                nPt = UlsGlassesTryOn.mUlsMultiTracker.getNumberOfPoints(0);
                yaw = (float) (UlsGlassesTryOn.mPose[0][1] * 180.0f / Math.PI);
                roll = (float) (-1.0 * (UlsGlassesTryOn.mPose[0][2] * 180.0f / Math.PI - 90.0));
                pitch = (float) (UlsGlassesTryOn.mPose[0][0] * 180.0f / Math.PI);
            } else {
                UlsFunction.countFrames();
            }

            int result = UlsFunction.doLivenessAnalysis(nPt, shape, yaw, roll, pitch, UlsGlassesTryOn.mAliveFace);

            handleResult(result);
        } catch (Exception e) {
            handleResult(-1);
        }
        return 0;
    }

    /**
     * A result equal to lastResult is a match, anything else a mismatch. Every mismatch calls
     * onRetry, or onFail once retryCount exceeds the configured maxRetryCount. retryCount grows by
     * one every stepInterval (50) mismatches, so with a limit of 2 the 150th mismatch is the first
     * to fail. Mismatches never reset successCount.
     */
    private void handleResult(int result) {
        // With a tracked face and result 0, a face capture is requested for the next frame if none
        // exists yet.
        if (UlsGlassesTryOn.mAliveFace != 0 && result == 0) {
            if (faceBitmap == null) {
                setAnalyzing(true);
            }
        }
        if (result != lastResult) {
            ++stepCount;
            if (stepCount % stepInterval == 0) {
                retryCount++;
            }
            if (retryCount > AuthStore.getSdkConfig().maxRetryCount) {
                this.callback.onFail();
            } else {
                this.callback.onRetry();
            }
        } else {
            ++successCount;
            if (successCount == requiredHits) {
                this.callback.onSuccess(faceBitmap);
            } else if (successCount <= requiredHits) {
                stepCount = 0;
                retryCount = 0;
                this.callback.onReset();
            }
        }
    }

    /**
     * Restores the counters and the frame interval and reinitialises the shared tracker state;
     * faceBitmap and lastResult are kept.
     */
    public void reset() {
        successCount = 0;
        stepCount = 0;
        retryCount = 0;
        frameCount = 0;
        frameInterval = 1;
        UlsGlassesTryOn.init();
    }

    public void setLastResult(int lastResult) {
        this.lastResult = lastResult;
    }

    /**
     * Receives the outcomes of handleResult, always on the thread that called processFrame.
     */
    public interface LivenessCallback {

        void onSuccess(Bitmap faceBitmap);

        void onFail();

        void onRetry();

        void onReset();
    }
}
