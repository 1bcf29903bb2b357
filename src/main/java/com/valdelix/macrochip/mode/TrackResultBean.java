/*
 * Pairs a scale factor with an int-array rectangle as one tracking result, stored as given behind
 * getters and setters.
 */
package com.valdelix.macrochip.mode;

public class TrackResultBean {

    private float scaleFactor;
    /**
     * Kept by reference, so later changes to the caller's array show through here.
     */
    private int[] rect;

    public TrackResultBean(float scaleFactor, int[] rect) {
        this.scaleFactor = scaleFactor;
        this.rect = rect;
    }

    public int[] getRect() {
        return rect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

}
