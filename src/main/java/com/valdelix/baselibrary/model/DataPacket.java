/*
 * One video frame, which PacketBuffer hands to the effect renderer, carried either as a Bitmap or
 * as separate Y, U and V byte arrays, with its width and height. Nothing here keeps isYuv in step
 * with which fields are filled, so the code that builds a packet must set them together.
 */
package com.valdelix.baselibrary.model;

import android.graphics.Bitmap;

public class DataPacket {
    private Bitmap bitmap;
    private byte[] y;
    private byte[] u;
    private byte[] v;
    private boolean isYuv;
    private int width;
    private int height;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getU() {
        return u;
    }

    public byte[] getV() {
        return v;
    }

    public int getWidth() {
        return width;
    }

    public byte[] getY() {
        return y;
    }

    public boolean isYuv() {
        return isYuv;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setU(byte[] u) {
        this.u = u;
    }

    public void setV(byte[] v) {
        this.v = v;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setY(byte[] y) {
        this.y = y;
    }

    public void setYuv(boolean yuv) {
        isYuv = yuv;
    }
}
