/*
 * Converts, creates and transforms bitmaps, each result built through Bitmap.createBitmap or copy
 * and then drawn on with a Canvas or a Matrix.
 */
package com.valdelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valdelix.baselibrary.model.Watermark;

/**
 * Bitmap helpers. scaleBitmap and addWatermark always return a new bitmap, so the caller may
 * recycle the result and keep the input.
 */
public class BitmapUtil {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy, so recycling it would also break the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain colours, report -1, and createBitmap
        // rejects sizes under 1. These fall back to 1 px.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A size x size square filled with the paint. */
    public static Bitmap createColorBitmap(int size, Paint paint) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(0, 0, size, size, paint);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole input stretched to width x height, so the aspect
        // ratio is not kept. The filter flag smooths the scaling.
        new Canvas(scaled).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated result is placed at 0,0. For 90 or 270 degrees, width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Flipped left to right. */
    public static Bitmap mirrorBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image horizontally, and createBitmap moves the flipped pixels
        // back into view.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A copy with the watermark's text in its corner; without text, a plain copy. */
    public static Bitmap addWatermark(Bitmap bitmap, Watermark watermark) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark == null || watermark.getText() == null) {
            return out;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(watermark.getColor());
        paint.setTextSize(watermark.getSize());
        Rect bounds = new Rect();
        paint.getTextBounds(watermark.getText(), 0, watermark.getText().length(), bounds);
        int margin = watermark.getMargin();
        Watermark.Direction direction = watermark.getDirection();
        boolean left = direction == Watermark.Direction.LEFT_TOP || direction == Watermark.Direction.LEFT_BOTTOM;
        boolean top = direction == Watermark.Direction.LEFT_TOP || direction == Watermark.Direction.RIGHT_TOP;
        // For a right corner on a 1000 px bitmap with margin 20 and text 100 px wide, x is 880.
        // Subtracting bounds.left below puts the text's left ink edge exactly at x.
        float x = left ? margin : out.getWidth() - margin - bounds.width();
        // y marks where the bottom of the ink goes: margin plus text height for top corners, so
        // the ink top sits at the margin, or height minus margin for bottom corners. Subtracting
        // bounds.bottom turns y into the baseline.
        float y = top ? margin + bounds.height() : out.getHeight() - margin;
        new Canvas(out).drawText(watermark.getText(), x - bounds.left, y - bounds.bottom, paint);
        return out;
    }
}
