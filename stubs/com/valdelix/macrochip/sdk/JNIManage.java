/*
 * Stand-in for the native vision library (libJNIManage: hand gestures and object tracking; not
 * served, a plain stand-in that looks at no picture). Tracking keeps the box it was given: each
 * frame reports that box back in the out array, and the target is never lost. Hand detection
 * reports, for every frame, the gesture that the system property jnimanage.gesture names, read at
 * each call: 1 the photo gesture, 2 the record gesture; unset, no gesture (-1).
 */
package com.valdelix.macrochip.sdk;

public class JNIManage {

    private static final int[] trackedBox = new int[4];

    /** The folder of the decrypted hand-detection models. */
    public static void initHandFilePath(String path) {
    }

    /** Tracks in a JPEG frame; out gets x, y, width, height. True when the target is lost. */
    public static synchronized boolean setJpegData(byte[] jpeg, int[] out, boolean init, int[] config) {
        return track(out, init, config);
    }

    /** Tracks in a YUV frame of width x height, as setJpegData. */
    public static synchronized boolean setYUVData(byte[] yuv, int width, int height, int[] out, boolean init, int[] config) {
        return track(out, init, config);
    }

    private static boolean track(int[] out, boolean init, int[] config) {
        if (init) {
            System.arraycopy(config, 0, trackedBox, 0, 4);
        }
        System.arraycopy(trackedBox, 0, out, 0, 4);
        return false;
    }

    /** How much the tracked target has grown since it was selected. */
    public static float getCurrentScaleFactor() {
        return 1f;
    }

    /** The gesture in a JPEG frame, or -1 for none. */
    public static int detectHandJpeg(byte[] jpeg) {
        return gesture();
    }

    /** The gesture in a YUV frame of width x height, or -1 for none. */
    public static int detectHandYuv(byte[] yuv, int width, int height) {
        return gesture();
    }

    private static int gesture() {
        return Integer.getInteger("jnimanage.gesture", -1);
    }

    public static void unLoadDetectorHand() {
    }
}
