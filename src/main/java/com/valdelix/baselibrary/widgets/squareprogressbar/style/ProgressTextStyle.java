/*
 * Holds how a progress bar's value text is drawn. Alignment, size and visibility come from the
 * constructor, while unit and color keep their defaults because the class has no setters.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar.style;

import android.graphics.Color;
import android.graphics.Paint;

public class ProgressTextStyle {
    private Paint.Align align;
    private float textSize;
    private boolean showText;
    /**
     * Unit defaults to a percent sign, and text color defaults to black.
     */
    private String unit = "%";
    private int textColor = Color.BLACK;

    public ProgressTextStyle(Paint.Align align, float textSize, boolean showText) {
        this.align = align;
        this.textSize = textSize;
        this.showText = showText;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public String getUnit() {
        return unit;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isShowText() {
        return showText;
    }
}
