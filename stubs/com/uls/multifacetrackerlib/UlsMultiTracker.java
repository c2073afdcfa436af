/*
 * Stand-in for the native multi-face tracker, which no registry serves. It tracks one face: the
 * face that the run puts in front of the camera with showFace(). findFacesAndAdd() finds it, and
 * update() keeps tracking it, wherever it moves, until the run takes it away (showFace(null)).
 */
package com.uls.multifacetrackerlib;

public class UlsMultiTracker {

    public enum ImageDataType { NV21 }

    /** A face as the tracker reports it. */
    public static class Face {
        public float[] shape;           // landmark points as x, y pairs, at least 48 points
        public float[] gaze;
        public float[] rotationAngles;  // pitch, yaw, roll in radians
        public float[] translation;     // x, y in the image
        public float scale;
        public float[] confidence;
        public float poseQuality;
        public float[] pupils;
    }

    private Face inView;
    private boolean tracking;

    public synchronized void showFace(Face face) {
        inView = face;
    }

    public synchronized void findFacesAndAdd(byte[] data, int width, int height, int rotation, ImageDataType type) {
        tracking = inView != null;
    }

    /** @return the number of faces still tracked in this frame */
    public synchronized int update(byte[] data, int width, int height, ImageDataType type) {
        tracking = tracking && inView != null;
        return tracking ? 1 : 0;
    }

    private Face face(int index) {
        return index == 0 && tracking ? inView : null;
    }

    public synchronized float[] getShape(int index) {
        return face(index) == null ? null : face(index).shape;
    }

    public synchronized int getNumberOfPoints(int index) {
        return face(index) == null ? 0 : face(index).shape.length / 2;
    }

    public synchronized float[] getGaze(int index) {
        return face(index) == null ? null : face(index).gaze;
    }

    public synchronized float[] getRotationAngles(int index) {
        return face(index) == null ? null : face(index).rotationAngles;
    }

    public synchronized float[] getTranslationInImage(int index) {
        return face(index) == null ? null : face(index).translation;
    }

    public synchronized float getScaleInImage(int index) {
        return face(index) == null ? 0 : face(index).scale;
    }

    public synchronized float[] getConfidence(int index) {
        return face(index) == null ? null : face(index).confidence;
    }

    public synchronized float getPoseQuality(int index) {
        return face(index) == null ? 0 : face(index).poseQuality;
    }

    public synchronized float[] getPupils(int index) {
        return face(index) == null ? null : face(index).pupils;
    }
}
