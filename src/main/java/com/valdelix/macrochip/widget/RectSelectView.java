/*
 * Draws a drag-to-select rectangle over a dashed limit frame and reports the finished selection to
 * a listener. setDrawRect supplies the limit, setTouch turns input on, and onTouchEvent grows
 * followRect from the press point, clamps it to the limit and on release either reports it or
 * zeroes it. onDraw paints followRect filled and outlined in the stroke colour, the dashed limit
 * when it is shown, and an optional label under the rectangle.
 */
package com.valdelix.macrochip.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class RectSelectView extends View {

    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * The selection being drawn, in view pixels; an all-zero rect means no selection.
     */
    private Rect followRect;
    private String text;
    private Paint textPaint;
    /**
     * Bounds a drag must start inside and is clamped to; while it is null no selection can start.
     */
    private Rect limitRect;
    private Paint dashPaint;
    private boolean showDrawRect = true;

    public RectSelectView(Context context) {
        super(context);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8);
        strokePaint.setColor(Color.GREEN);

        followRect = new Rect();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GREEN);
        fillPaint.setAlpha(50);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.GREEN);
        textPaint.setStyle(Paint.Style.FILL);

        dashPaint = new Paint();
        dashPaint.setColor(Color.YELLOW);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(3);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20f, 10}, 0));

    }

    /**
     * 清空
     */
    public void clear() {
        followRect.set(0, 0, 0, 0);
        text = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill copies the stroke colour on every draw, so setColor recolours both at a fixed
        // 50 alpha.
        fillPaint.setColor(strokePaint.getColor());
        fillPaint.setAlpha(50);
        strokePaint.setAlpha(220);

        canvas.drawRect(followRect, strokePaint);
        canvas.drawRect(followRect, fillPaint);

        if (showDrawRect && limitRect != null) {
            // Switches this view to a software layer before the dashed limit frame is drawn, and
            // does so on every draw where the frame shows.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            canvas.drawRect(limitRect, dashPaint);
        }

        if (text != null && !text.isEmpty()) {
            textPaint.setColor(strokePaint.getColor());
            // The label is centred under the selection, 50 px below its bottom edge.
            canvas.drawText(text, followRect.centerX(), followRect.bottom + 50, textPaint);
        }
    }

    private boolean touchEnabled = false;

    private int downX, downY;
    private OnRectSelectListener listener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is off, nothing changes and false is returned, so events pass on to views
        // below.
        if (touchEnabled) {
            // Any touch resets the stroke to green, overriding a colour set earlier through
            // setColor.
            strokePaint.setColor(Color.GREEN);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // only start a selection inside the limit rect
                    if (limitRect == null
                            || !(event.getX() >= limitRect.left
                            && event.getY() >= (limitRect.top)
                            && event.getX() <= (limitRect.right)
                            && event.getY() <= (limitRect.bottom))) {
                        break;
                    }
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    if (listener != null) {
                        listener.onSelectStart();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A zero downX or downY marks "no drag in progress", so a press exactly on x =
                    // 0 or y = 0 is ignored as well.
                    if (downX == 0 || downY == 0) {
                        break;
                    }
                    // Orders the corners so left is at most right and top at most bottom,
                    // whichever way the finger moves.
                    if (event.getX() > downX) {
                        followRect.left = downX;
                        followRect.right = (int) event.getX();
                    } else {
                        followRect.left = (int) event.getX();
                        followRect.right = downX;
                    }
                    if (event.getY() > downY) {
                        followRect.top = downY;
                        followRect.bottom = (int) event.getY();
                    } else {
                        followRect.top = (int) event.getY();
                        followRect.bottom = downY;
                    }
                    // Clamps each side to the limit; for example, dragging past limitRect.right
                    // stops the rect at that edge.
                    if (followRect.left < limitRect.left) {
                        followRect.left = limitRect.left;
                    }
                    if (followRect.top < limitRect.top) {
                        followRect.top = limitRect.top;
                    }
                    if (followRect.right > limitRect.right) {
                        followRect.right = limitRect.right;
                    }
                    if (followRect.bottom > limitRect.bottom) {
                        followRect.bottom = limitRect.bottom;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Computed lazily from the view height with integer division: height 1080
                    // gives 1080 / 720 = 1, so 80 px; any height under 720 gives 0, so every
                    // non-empty rect passes the size check.
                    if (minSize == 0) {
                        minSize = (getHeight() / 720) * 80;
                    }
                    //差值判断
                    if (followRect.bottom - followRect.top > minSize && followRect.right - followRect.left > minSize) {
                        //再判断比例
                        if ((followRect.bottom - followRect.top) / 4 < (followRect.right - followRect.left)) {
                            if (listener != null) {
                                listener.onRectSelected(followRect.left, followRect.top, followRect.right - followRect.left, followRect.bottom - followRect.top);
                            }
                        } else {
                            //清除并不回调
                            followRect.left = 0;
                            followRect.right = 0;
                            followRect.top = 0;
                            followRect.bottom = 0;
                            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        //清除并不回调
                        followRect.left = 0;
                        followRect.right = 0;
                        followRect.top = 0;
                        followRect.bottom = 0;
                    }
                    // Clears the drag marker so moves before the next valid press are ignored.
                    downX = 0;
                    downY = 0;
                    break;
            }
            invalidate();
        }
        return touchEnabled;
    }


    /**
     * The new colour shows on the next redraw, since this setter does not invalidate.
     */
    public void setColor(int color) {
        strokePaint.setColor(color);
    }

    public void setDrawRect(Rect drawRect) {
        this.limitRect = drawRect;
        invalidate();
    }

    /**
     * Replaces the drawn Rect object itself, so later drags and clear() change the caller's Rect.
     */
    public void setFollowRect(Rect followRect) {
        this.followRect = followRect;
        invalidate();
    }

    public void setOnFollowListener(OnRectSelectListener listener) {
        this.listener = listener;
    }

    public void setShowDrawRect(boolean showDrawRect) {
        // Takes effect on the next redraw only.
        this.showDrawRect = showDrawRect;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTouch(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    private int minSize = 0;

    public interface OnRectSelectListener {

        void onSelectStart();

        /**
         * Reports the top-left corner plus width and height in view pixels, each above minSize.
         */
        void onRectSelected(int x, int y, int width, int height);
    }
}
