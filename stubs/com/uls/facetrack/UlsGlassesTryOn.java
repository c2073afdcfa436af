/*
 * Stand-in for the native face tracker's shared state, which no registry serves: the one tracker
 * and what the project's frame loops read and write between frames.
 */
package com.uls.facetrack;

import android.content.Context;

import com.uls.multifacetrackerlib.UlsMultiTracker;

public class UlsGlassesTryOn {
    public static UlsMultiTracker mUlsMultiTracker;
    public static volatile boolean mbFaceDetectionThreadRunning;
    public static volatile long mTimeDoFaceDet;
    public static int mTimingCounter;
    public static long mTimeStartFrame;
    public static long mTimingMS;
    public static int mAliveFace;
    public static float[][] mShape;
    public static float[][] mConfidence;
    public static float[][] mPose;
    public static float[] mPoseQuality;
    public static float[][] mGaze;
    public static float[][] mPupils;

    /** The native tracker's activation; this stand-in takes no key. */
    public static void activate(Context context) {
    }

    /** Starts a new tracker with nothing found yet. */
    public static void init() {
        mUlsMultiTracker = new UlsMultiTracker();
        mbFaceDetectionThreadRunning = false;
        mTimeDoFaceDet = 0;
        mTimingCounter = 0;
        mTimeStartFrame = 0;
        mTimingMS = 0;
        mAliveFace = 0;
        mShape = new float[1][];
        mConfidence = new float[1][];
        mPose = new float[1][];
        mPoseQuality = new float[1];
        mGaze = new float[1][];
        mPupils = new float[1][];
    }
}
