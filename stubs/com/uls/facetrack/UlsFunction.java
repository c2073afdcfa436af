/*
 * Stand-in for the native liveness analysis, which no registry serves. Its action code comes from
 * the head pose of the frame it is handed: turns and nods past TURN_DEGREES, else still.
 */
package com.uls.facetrack;

public class UlsFunction {
    public static final int ACTION_STILL = 0;
    public static final int ACTION_TURN_LEFT = 1;
    public static final int ACTION_TURN_RIGHT = 2;
    public static final int ACTION_NOD_UP = 3;
    public static final int ACTION_NOD_DOWN = 4;
    public static final int ACTION_TILT = 5;
    public static final int NO_FACE = 6;

    static final float TURN_DEGREES = 15f;

    /** The native analysis times its actions from here; this one judges each frame alone. */
    public static void refreshClock() {
    }

    /** The native analysis counts the frames without a face; this one judges each frame alone. */
    public static void countFrames() {
    }

    public static int doLivenessAnalysis(int pointCount, float[] shape, float yaw, float roll, float pitch, int faceCount) {
        if (faceCount <= 0 || shape == null || pointCount < 48) {
            return NO_FACE;
        }
        if (Math.abs(yaw) >= TURN_DEGREES) {
            return yaw < 0 ? ACTION_TURN_LEFT : ACTION_TURN_RIGHT;
        }
        if (Math.abs(pitch) >= TURN_DEGREES) {
            return pitch < 0 ? ACTION_NOD_UP : ACTION_NOD_DOWN;
        }
        return Math.abs(roll) >= TURN_DEGREES ? ACTION_TILT : ACTION_STILL;
    }
}
