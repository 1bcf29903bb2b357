/*
 * Settings for a text watermark: the text plus size, corner, colour and margin, with defaults of
 * 100, bottom right, white and 30. The text starts null until set, and the code that reads these
 * fields decides units and drawing.
 */
package com.valdelix.baselibrary.model;

import android.graphics.Color;

public class Watermark {

    public enum Direction {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
    }

    private String text;
    private int size = 100;
    private Direction direction = Direction.RIGHT_BOTTOM;
    /**
     * An ARGB colour int, as used by android.graphics.Color.
     */
    private int color = Color.WHITE;
    private int margin = 30;

    public int getColor() {
        return color;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getMargin() {
        return margin;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setText(String text) {
        this.text = text;
    }


}
