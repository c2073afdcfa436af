/*
 * Tracks a face in camera preview frames and reports whether it sits inside the preview view.
 * process uses the same timing, frame skipping and background re-detection as LivenessDetector. It
 * then copies the tracked landmarks into facePoints with the axes swapped and flipped. From these
 * it builds a bounding rectangle and maps it into view coordinates for the bounds check.
 * facePoints and faceRect are written under lock, so getFocusPoint and outside readers of faceRect
 * see each update whole.
 */
package com.tencent.authsdk.liveness;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.tencent.authsdk.camera.CameraManager;
import com.uls.facetrack.UlsFunction;
import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import java.util.Arrays;

public class SurfaceFrameProcessor implements FrameProcessor {

    private int frameCount = 0;
    private int frameInterval = 1;

    private float[] facePoints;
    private Context context;
    private SurfaceView surfaceView;

    /**
     * Public so callers can synchronise on it when reading faceRect.
     */
    public Object lock = new Object();
    /**
     * Set to null at the start of every process call and rebuilt only when a face is found, in
     * frame coordinates after the axis swap.
     */
    public Rect faceRect = null;

    public SurfaceFrameProcessor(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
        UlsGlassesTryOn.activate(this.context);
        UlsGlassesTryOn.init();
    }

    @Override
    public int process(byte[] data, Camera.Size size, int rotation) {
        final long detectionStartTime = System.currentTimeMillis();
        // initialize the starting time
        if (UlsGlassesTryOn.mTimingCounter == 0) {
            UlsGlassesTryOn.mTimeStartFrame = detectionStartTime;
        }
        ++frameCount;
        if (frameCount >= frameInterval) {
            UlsFunction.refreshClock();
            UlsGlassesTryOn.mAliveFace = UlsGlassesTryOn.mUlsMultiTracker.update(data, size.width, size.height, UlsMultiTracker.ImageDataType.NV21);
            frameCount = 0;
        }
        // timing and quality control
        final long detectionFinishTime = System.currentTimeMillis();
        ++UlsGlassesTryOn.mTimingCounter;
        UlsGlassesTryOn.mTimingMS += detectionFinishTime - detectionStartTime;
        if (UlsGlassesTryOn.mTimingCounter == 10)    // Every 10 frames, check and change the frame interval
        {
            double framePerSec = 1000.0 /
                    ((double) (detectionFinishTime - UlsGlassesTryOn.mTimeStartFrame) / (UlsGlassesTryOn.mTimingCounter - 1));
            if ((int) framePerSec < 20 && frameInterval < 2) {
                ++frameInterval;
            }
            UlsGlassesTryOn.mTimingCounter = 0;
            UlsGlassesTryOn.mTimingMS = 0;
        }
        // check to see if need to re-acquire the track
        if (UlsGlassesTryOn.mAliveFace == 0 && detectionStartTime - UlsGlassesTryOn.mTimeDoFaceDet >= 500
                && !UlsGlassesTryOn.mbFaceDetectionThreadRunning) {
            // face detection thread is not running, need to start it again
            UlsGlassesTryOn.mbFaceDetectionThreadRunning = true;
            Thread faceDetectionThread = new Thread(new SurfaceDetectTask(this, data, size, rotation));
            faceDetectionThread.start();
        }
        // 获取脸部关键点
        float[] shape = UlsGlassesTryOn.mUlsMultiTracker.getShape(0);
        synchronized (this.lock) {
            faceRect = null;
            if (shape != null) {
                facePoints = Arrays.copyOf(shape, shape.length);
                // Each (x, y) pair becomes (height - y, width - x), which swaps and flips both
                // axes. For a 640x480 frame the point (100, 50) becomes (430, 540).
                for (int i = 0; i < facePoints.length; i += 2) {
                    float tempY = size.height - facePoints[i + 1];
                    float tempX = size.width - facePoints[i];
                    facePoints[i] = tempY;
                    facePoints[i + 1] = tempX;
                }
            } else {
                facePoints = null;
            }
        }
        // 检查人脸是否位于预览区域内: 0 在区域内, 1 超出区域, 2 未检测到人脸
        Rect surfaceFrame = surfaceView.getHolder().getSurfaceFrame();
        int viewWidth = surfaceFrame.width();
        int viewHeight = surfaceFrame.height();
        // Because the axes are swapped, the view height is scaled against the frame width and the
        // view width against the frame height.
        double heightRatio = (float) viewHeight / size.width;
        double widthRatio = (float) viewWidth / size.height;
        if (facePoints == null) {
            return 2;
        } else {
            int top, right, left, bottom;
            // The box edges come from fixed landmark values: the x of points 0 and 16 give right
            // and left, index 37 less 100 gives top, and index 17 gives bottom.
            right = (int) facePoints[0];
            left = (int) facePoints[16 * 2];
            top = (int) facePoints[37] - 100;
            bottom = (int) facePoints[17];
            synchronized (this.lock) {
                faceRect = new Rect(left, top, right, bottom);
            }
            int rightSurface = (int) ((right * widthRatio) + surfaceView.getX());
            int leftSurface = (int) ((left * widthRatio) + surfaceView.getX());
            int topSurface = (int) ((top * heightRatio) + surfaceView.getY());
            int bottomSurface = (int) ((bottom * heightRatio) + surfaceView.getY());
            // Returns 1 when the left edge is within 100 pixels of the view's left side, the right
            // edge is within 100 pixels of its right side, or the top is above the view; the
            // bottom is not checked.
            return (leftSurface < surfaceView.getX() + 100f || rightSurface > (surfaceView.getX() + surfaceFrame.width() - 100f) || topSurface < surfaceView.getY()) ? 1 : 0;
        }
    }

    @Override
    public float[] getFocusPoint() {
        Camera.Size size = CameraManager.getInstance().getPreviewSize();
        Rect surfaceFrame = surfaceView.getHolder().getSurfaceFrame();
        int viewWidth = surfaceFrame.width();
        float heightRatio;
        float widthRatio;
        heightRatio = (float) surfaceFrame.height() / size.width;
        widthRatio = (float) viewWidth / size.height;
        float[] focusPoint = null;
        // facePoints is checked and copied under the lock. The anchor used is point 44.
        synchronized (this.lock) {
            if (facePoints != null) {
                focusPoint = new float[2];
                System.arraycopy(facePoints, 44 * 2, focusPoint, 0, 2);
                focusPoint[0] = focusPoint[0] * widthRatio + surfaceView.getX();
                focusPoint[1] = focusPoint[1] * heightRatio + surfaceView.getY();
            }
        }
        return focusPoint;
    }
}
