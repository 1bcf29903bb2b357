/*
 * Turns two-finger touch movement into rotation callbacks. Each move compares the direction of the
 * line between pointers 0 and 1 with its direction on the previous event, and reports the
 * difference in degrees with the pair's midpoint.
 */
package com.bravetra.view;

import android.view.MotionEvent;

/**
 * 旋转手势辅助类
 *
 */
public class RotateGestureHelper {
    private float lastAngle;
    private float currentAngle;
    private float x0, y0, x1, y1;

    /**
     * Gets every accepted rotation. It is called on the thread that delivers the touch events.
     */
    private RotateListener listener;

    public RotateGestureHelper(RotateListener listener) {
        this.listener = listener;
    }

    private float calculateAngle(MotionEvent event) {
        x0 = event.getX(0);
        y0 = event.getY(0);
        x1 = event.getX(1);
        y1 = event.getY(1);
        // Returns the slope, not an angle; callers turn it into degrees with atan, which gives
        // values in (-90, 90). It also stores both points in the fields later read for the
        // midpoint.
        return (y1 - y0) / (x1 - x0);
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // Resets the baseline when a pointer goes down or up while two are present, so
                    // the next move measures from the new pair.
                    lastAngle = calculateAngle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() <= 1) {
                    return;
                }
                currentAngle = calculateAngle(event);
                double angle = Math.toDegrees(Math.atan(currentAngle)) - Math.toDegrees(Math.atan(lastAngle));
                // When the line passes through vertical, atan jumps from about 89 to about -89,
                // giving roughly -178. Differences over 120 degrees are dropped, but the baseline
                // still advances on the next line.
                if (Math.abs(angle) <= 120) {
                    listener.onRotate((float) angle, (x0 + x1) / 2, (y0 + y1) / 2);
                }
                lastAngle = currentAngle;
                break;
        }
    }

}
