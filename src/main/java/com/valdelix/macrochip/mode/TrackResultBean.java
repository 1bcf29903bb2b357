package com.valdelix.macrochip.mode;

/**
 * Both fields are set together by the constructor; the rect array is stored as given, not copied.
 */
public class TrackResultBean {

    private float saleFactor;
    private int[] rect;

    public TrackResultBean(float saleFactor, int[] rect) {
        this.saleFactor = saleFactor;
        this.rect = rect;
    }

    public int[] getRect() {
        return rect;
    }

    public float getSaleFactor() {
        return saleFactor;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }

    public void setSaleFactor(float saleFactor) {
        this.saleFactor = saleFactor;
    }

}
