package com.tencent.authsdk.liveness;

import android.hardware.Camera;

/**
 * 处理相机预览帧
 */
public interface FrameProcessor {

    /**
     * @return 0 人脸在预览区域内, 1 超出区域, 2 未检测到人脸
     */
    int process(byte[] data, Camera.Size size, int rotation);

    /**
     * @return 对焦点的视图坐标, 没有人脸时为 null
     */
    float[] getFocusPoint();
}
