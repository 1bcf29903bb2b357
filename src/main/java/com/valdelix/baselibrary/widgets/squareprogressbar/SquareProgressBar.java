/*
 * Setters store stroke width, colour, corner radius, direction and progress and invalidate; each
 * onDraw rebuilds the outline from the current size, measures it and strokes the leading share of
 * its length.
 */
package com.valdelix.baselibrary.widgets.squareprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a progress line drawn along its square edge, from the middle of the top edge,
 * clockwise or counter-clockwise.
 */
public class SquareProgressBar extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private boolean clockwise = true;
    private boolean roundedCorners;
    private float radius;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(10));
        paint.setColor(Color.WHITE);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The line's width in dp. */
    public void setWidth(int width) {
        paint.setStrokeWidth(dp(width));
        invalidate();
    }

    /** The line's colour, as "#RRGGBB". */
    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setRoundedCorners(boolean roundedCorners, int radius) {
        this.roundedCorners = roundedCorners;
        this.radius = dp(radius);
        invalidate();
    }

    public void setProgress(int percent) {
        // Clamps to 0..100: -5 becomes 0, 130 becomes 100.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void updateProgress(int percent, boolean clockwise) {
        // Direction is set before setProgress so that its redraw uses it.
        this.clockwise = clockwise;
        setProgress(percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0) {
            return;
        }
        // A stroke straddles its path, so insetting by half its width keeps the whole line inside
        // the view.
        float inset = paint.getStrokeWidth() / 2;
        RectF edge = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        // Caps the radius at half the shorter side: a 90x50 px edge turns a 40 px radius into 25.
        float r = roundedCorners ? Math.min(radius, Math.min(edge.width(), edge.height()) / 2) : 0;
        Path outline = new Path();
        // The path starts at the top middle and runs clockwise through the top-right,
        // bottom-right, bottom-left and top-left corners back to its start.
        outline.moveTo(edge.centerX(), edge.top);
        corner(outline, edge.right - r, edge.top, edge.right - 2 * r, edge.top, -90, r);
        corner(outline, edge.right, edge.bottom - r, edge.right - 2 * r, edge.bottom - 2 * r, 0, r);
        corner(outline, edge.left + r, edge.bottom, edge.left, edge.bottom - 2 * r, 90, r);
        corner(outline, edge.left, edge.top + r, edge.left, edge.top, 180, r);
        outline.lineTo(edge.centerX(), edge.top);
        PathMeasure measure = new PathMeasure(outline, false);
        Path line = new Path();
        measure.getSegment(0, measure.getLength() * progress / 100f, line, true);
        if (!clockwise) {
            // Counter-clockwise from the top middle is the clockwise line mirrored left to right.
            canvas.scale(-1, 1, getWidth() / 2f, 0);
        }
        canvas.drawPath(line, paint);
    }

    /** A straight line to (x, y), then the corner arc of radius r in the box at (left, top). */
    private static void corner(Path path, float x, float y, float left, float top, float startAngle, float r) {
        path.lineTo(x, y);
        // With square corners no arc is added and the straight lines meet at the corner points.
        if (r > 0) {
            path.arcTo(new RectF(left, top, left + 2 * r, top + 2 * r), startAngle, 90);
        }
    }
}
