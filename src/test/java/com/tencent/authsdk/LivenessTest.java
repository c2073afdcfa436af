/*
 * Robolectric tests for the liveness detector and the surface frame processor, run on a front
 * camera opened through CameraManager against two shadow cameras. A shadow YuvImage turns the
 * luminance plane into a grey JPEG, so face pictures can be made from frames, and the tracker is
 * handed hand-made landmark faces through showFace. Each test feeds the same 640x480 frame buffer
 * and records detector callbacks, in order, in calls. After each test the camera is released and
 * the SDK config cleared, so the next test reopens the camera and starts without a config.
 */
package com.tencent.authsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.authsdk.camera.CameraManager;
import com.tencent.authsdk.liveness.LivenessDetector;
import com.tencent.authsdk.liveness.SurfaceFrameProcessor;
import com.tencent.authsdk.state.AuthStore;
import com.uls.facetrack.UlsFunction;
import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LivenessTest.DeviceYuvImage.class)
public class LivenessTest {

    /** The device's JPEG encoder for camera frames, which Robolectric's YuvImage lacks: the luminance as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class DeviceYuvImage {
        @RealObject
        private YuvImage yuv;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            // Only the first width*height bytes, the luminance plane, are read, and the rectangle
            // is ignored; a byte of 255 becomes 0xffffffff and 0 becomes opaque black.
            int[] pixels = new int[yuv.getWidth() * yuv.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xff000000 | (yuv.getYuvData()[i] & 0xff) * 0x010101;
            }
            return Bitmap.createBitmap(pixels, yuv.getWidth(), yuv.getHeight(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 640 * 480 * 3 / 2 = 460800 bytes, a full luminance plane plus half as much again; all zero
     * unless a test fills it.
     */
    private final byte[] frame = new byte[640 * 480 * 3 / 2];
    private final List<String> calls = new ArrayList<>();
    private Bitmap faceBitmap;
    /**
     * The preview size that startPreview chose for the front camera.
     */
    private Camera.Size size;

    private final LivenessDetector.LivenessCallback callback = new LivenessDetector.LivenessCallback() {
        public void onSuccess(Bitmap bitmap) {
            calls.add("success");
            faceBitmap = bitmap;
        }

        public void onFail() {
            calls.add("fail");
        }

        public void onRetry() {
            calls.add("retry");
        }

        public void onReset() {
            calls.add("reset");
        }
    };

    static void addCameras() {
        // Id 0 faces back (facing 0) mounted at 90 and id 1 faces front mounted at 270, so
        // prepare(true) opens id 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Before
    public void startFrontCamera() throws Exception {
        addCameras();
        CameraManager.getInstance().prepare(true);
        // A 480x640 view has ratio 1.333; with the front camera at 270 and ROTATION_0 the rotation
        // comes out as (360 - 270) % 360 = 90.
        CameraManager.getInstance().startPreview(new ShadowSurfaceView.FakeSurfaceHolder(), 480, 640, Surface.ROTATION_0, true);
        size = CameraManager.getInstance().getPreviewSize();
        // The analyzing flag is static, so it is reset before each test to keep state from
        // carrying over.
        LivenessDetector.setAnalyzing(false);
    }

    @After
    public void releaseCamera() {
        CameraManager.getInstance().release();
        // Clearing the config keeps the maxRetryCount one test sets out of the next test.
        AuthStore.setSdkConfig(null);
    }

    /** 48 landmark points in a row from (x, y), 4 px apart, with the eye and cheek corners aligned. */
    static UlsMultiTracker.Face face(float x, float y, float yaw) {
        UlsMultiTracker.Face face = new UlsMultiTracker.Face();
        face.shape = new float[96];
        for (int i = 0; i < 48; i++) {
            // Point i sits at x + 4i, so point 47 is at x + 188, and every point shares y.
            face.shape[2 * i] = x + 4 * i;
            face.shape[2 * i + 1] = y;
        }
        // Index 2i is point i's x, so point 40 takes point 38's x and point 46 takes point 44's.
        face.shape[80] = face.shape[76];
        face.shape[92] = face.shape[88];
        face.gaze = new float[]{0.1f, 0.1f};
        // Roll of PI/2 with the given yaw; the translation repeats the start point.
        face.rotationAngles = new float[]{0, yaw, (float) (Math.PI / 2)};
        face.translation = new float[]{x, y};
        return face;
    }

    /** Shows the face and gives the tracker one frame to find it. */
    private void track(UlsMultiTracker.Face face, Runnable frameStep) throws InterruptedException {
        UlsGlassesTryOn.mUlsMultiTracker.showFace(face);
        frameStep.run();
        // Polls every 5 ms, with no timeout, until the detection thread flag clears, so the next
        // frame sees a face that has already been found.
        while (UlsGlassesTryOn.mbFaceDetectionThreadRunning) {
            Thread.sleep(5);
        }
    }

    @Test
    public void stillFaceSucceedsAtTheThirdMatchWithItsPicture() throws Exception {
        // Columns 320-639 of each row hold 255; once the picture is turned to 480x640 they lie in
        // its top half, which the pixel checks at y 160 and y 480 confirm.
        for (int i = 0; i < 640 * 480; i++) {
            frame[i] = (byte) (i % 640 < 320 ? 0 : 255);  // the forehead, lit, shown in the preview's top half
        }
        LivenessDetector detector = new LivenessDetector(app, callback);
        detector.setLastResult(UlsFunction.ACTION_STILL);
        // The tracked frame plus four more produce exactly retry, reset, reset, success, in that
        // order.
        track(face(224, 240, 0), () -> detector.processFrame(frame, size));
        for (int i = 0; i < 4; i++) {
            detector.processFrame(frame, size);
        }
        assertEquals(List.of("retry", "reset", "reset", "success"), calls);
        assertEquals(480, faceBitmap.getWidth());
        assertEquals(640, faceBitmap.getHeight());
        assertTrue(Color.red(faceBitmap.getPixel(240, 160)) > 200);
        assertTrue(Color.red(faceBitmap.getPixel(240, 480)) < 50);
    }

    @Test
    public void noFaceRetriesUntilTheRetriesPassTheMaximum() {
        // With maxRetryCount 1 and no face shown, frames 1 to 99 each call retry and the 100th
        // calls fail.
        AuthStore.setSdkConfig(new SdkConfig.Builder().maxRetryCount(1).build());
        LivenessDetector detector = new LivenessDetector(app, callback);
        for (int i = 0; i < 100; i++) {
            detector.processFrame(frame, size);
        }
        assertEquals(Collections.nCopies(99, "retry"), calls.subList(0, 99));
        assertEquals("fail", calls.get(99));
    }

    @Test
    public void alignedFaceWithCentredGazeAsksForAPicture() throws Exception {
        LivenessDetector detector = new LivenessDetector(app, callback);
        detector.setLastResult(UlsFunction.ACTION_TURN_LEFT);
        UlsMultiTracker.Face face = face(224, 240, 0.5f);
        // shape[78] + 4 is point 40's own grid x, which undoes the alignment face() set up, so
        // analysis stays off.
        face.shape[80] = face.shape[78] + 4;
        track(face, () -> detector.processFrame(frame, size));
        detector.processFrame(frame, size);
        assertFalse(LivenessDetector.isAnalyzing());

        face.shape[80] = face.shape[76];
        // Alignment is back, but gaze (0.5, 0) still keeps analysis off; only (0.1, 0.1) turns it
        // on.
        face.gaze = new float[]{0.5f, 0};
        detector.processFrame(frame, size);
        assertFalse(LivenessDetector.isAnalyzing());

        face.gaze = new float[]{0.1f, 0.1f};
        detector.processFrame(frame, size);
        assertTrue(LivenessDetector.isAnalyzing());
        // The asserted values fit the cosine between the vectors from the first point to the other
        // two: (1,0) with (2,0) gives 1, and (1,0) with (0,3) gives 0.
        assertEquals(1f, detector.cosineAngle(0, 0, 1, 0, 2, 0), 1e-6);
        assertEquals(0f, detector.cosineAngle(0, 0, 1, 0, 0, 3), 1e-6);
    }

    @Test
    public void surfaceProcessorPlacesTheFaceInTheView() throws Exception {
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                // A 960x1280 surface, twice the 480x640 frame once it is turned, so view
                // coordinates are frame coordinates times 2.
                return new Rect(0, 0, 960, 1280);
            }
        };
        SurfaceView view = new SurfaceView(app) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        SurfaceFrameProcessor processor = new SurfaceFrameProcessor(app, view);
        int rotation = CameraManager.getInstance().getRotation();
        track(face(224, 240, 0), () -> processor.process(frame, size, rotation));
        assertEquals(0, processor.process(frame, size, rotation));
        float[] focus = processor.getFocusPoint();
        // Focus x comes from the face's y, mirrored: 2 * (480 - 240) = 480.
        assertEquals(2 * (480 - 240), focus[0], 0.01);
        // Focus y comes from point 44's x, 224 + 4 * 44 = 400, mirrored: 2 * (640 - 400) = 480.
        assertEquals(2 * (640 - 224 - 4 * 44), focus[1], 0.01);

        // Starting at y 470 the face gives 1; showing no face then gives 2 and leaves faceRect
        // null.
        UlsGlassesTryOn.mUlsMultiTracker.showFace(face(224, 470, 0));
        assertEquals(1, processor.process(frame, size, rotation));

        UlsGlassesTryOn.mUlsMultiTracker.showFace(null);
        assertEquals(2, processor.process(frame, size, rotation));
        assertNull(processor.faceRect);
    }
}
