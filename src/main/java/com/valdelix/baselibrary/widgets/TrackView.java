/*
 * Records a finger's path as a blue trail and as evenly spaced points, then replays those points
 * after the finger lifts by moving a ball to a new point every 40 ms. During replay each pair of
 * points sets offset to a 44-pixel step in the direction of travel, and getXV/getYV report that
 * step around the midpoints of maxX and maxY. The touch handler fills pointQueue, and the
 * dispatcher runnable drains it on the handler's thread and posts messages back. The handler moves
 * and shows the ball, and finally resets the offsets after a delay chosen by level. onSizeChanged
 * must run before the first touch, because the trail bitmap is sized from the view.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.utils.DensityUtil;
import com.valdelix.macrochip.utronix.fpv.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TrackView extends View {

    private int ballSize;
    private int radius;
    private int width;
    private int height;

    private Bitmap ballBitmap;

    private int[] centre = new int[2];
    private int[] offset = new int[]{0, 0};
    /**
     * Where the ball is drawn relative to the centre, with y pointing up. Unlike offset, it
     * follows every replayed point.
     */
    private int[] drawOffset = new int[]{0, 0};
    private TrackPoint startPoint = new TrackPoint();
    private TrackPoint endPoint = new TrackPoint();
    private int maxX = 255;
    private int maxY = 255;
    private boolean dragging = false;
    private float lastX;
    private float lastY;
    /**
     * Either 0 or 1: whether the next polled point starts a pair or ends it.
     */
    private int step = 0;
    /**
     * Path length, in whole pixels, moved since the last batch of points was emitted.
     */
    private int pendingLength = 0;
    /**
     * Values 1 to 5 pick the reset delay after a replay; any other value sends no reset.
     */
    private int level = 1;
    /**
     * Set to 1 on a press, to 2 by each replayed point and to 0 when the queue empties. The ball
     * is drawn only while this is 2.
     */
    private int state = 0;
    private Canvas trackCanvas = null;
    private Bitmap trackBitmap = null;
    private Paint trackPaint = null;
    /**
     * Holds at most 5000 points. When it is full, new points are dropped instead of blocking the
     * touch thread.
     */
    final BlockingQueue<TrackPoint> pointQueue = new LinkedBlockingQueue<>(5000);
    /**
     * Created without a Looper, so it runs on the thread that builds the view. Message 1 places
     * the ball on a replayed point and shows it. Message 3 returns both offsets to zero. Any other
     * code returns without a redraw.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    TrackPoint trackPoint = (TrackPoint) message.obj;
                    drawOffset[0] = (int) (trackPoint.x - centre[0]);
                    drawOffset[1] = (int) (centre[1] - trackPoint.y);
                    state = 2;
                    break;
                case 3:
                    drawOffset[0] = 0;
                    drawOffset[1] = 0;
                    offset[0] = 0;
                    offset[1] = 0;
                    break;
                default:
                    return;
            }
            invalidate();
        }
    };
    // Replays the queued track points every 40 ms, then resets after a level-dependent delay
    Runnable dispatcher = new Runnable() {
        public void run() {
            // An empty queue ends the replay: level 1 resets at once, and levels 2 to 5 reset
            // after 500 to 2000 ms. Returning here stops the runnable from rescheduling itself.
            if (pointQueue.isEmpty()) {
                state = 0;
                step = 0;
                Message message = new Message();
                message.what = 3;
                switch (level) {
                    case 1:
                        handler.sendMessage(message);
                        return;
                    case 2:
                        handler.sendMessageDelayed(message, 500);
                        return;
                    case 3:
                        handler.sendMessageDelayed(message, 1000);
                        return;
                    case 4:
                        handler.sendMessageDelayed(message, 1500);
                        return;
                    case 5:
                        handler.sendMessageDelayed(message, 2000);
                        return;
                    default:
                        return;
                }
            }
            TrackPoint trackPoint = pointQueue.poll();
            if (step == 0) {
                startPoint = trackPoint;
            } else if (step == 1) {
                endPoint = trackPoint;
                float distance = (float) Math.sqrt(Math.pow(endPoint.x - startPoint.x, 2.0d) + Math.pow(endPoint.y - startPoint.y, 2.0d));
                float sinA = (startPoint.y - endPoint.y) / distance;
                float cosA = (endPoint.x - startPoint.x) / distance;
                offset[0] = (int) (44.0f * cosA);
                offset[1] = (int) (44.0f * sinA);
            }
            step++;
            if (step > 1) {
                step = 0;
            }
            Message message = new Message();
            message.obj = trackPoint;
            message.what = 1;
            handler.sendMessage(message);
            handler.postDelayed(dispatcher, 40);
        }
    };
    private Context context;

    /**
     * Scales to exactly newWidth by newHeight with filtering, stretching the image if the aspect
     * ratio differs. Going from 100x50 to 40x40 uses factors 0.4 and 0.8.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(newWidth / ((float) width), newHeight / ((float) height));
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public TrackView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        this.ballSize = DensityUtil.dp2px(context, 40.0F);

        if (this.ballBitmap == null) {
            this.ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.track_ball);
        }
    }

    /**
     * @Description: 获取最大X
     */
    public int getMaxX() {
        return this.maxX;
    }

    /**
     * @Description: 获取最大Y
     */
    public int getMaxY() {
        return this.maxY;
    }


    /**
     * @Description: 获取当前X方向偏移
     */
    public float getXV() {
        // Centre value plus offset, with no scaling. A replay sets offset to at most 44 each way,
        // which gives 83 to 171 with maxX 255.
        return this.maxX / 2 + this.offset[0];
    }

    /**
     * @Description: 获取当前Y方向偏移
     */
    public float getYV() {
        return this.maxY / 2 + this.offset[1];
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int drawLeft = (this.centre[0] - this.ballSize / 2) + this.drawOffset[0];
        int drawTop = (this.centre[1] - this.ballSize / 2) - this.drawOffset[1];
        // The trail is drawn before the ball, so the ball stays on top.
        if (!(this.trackBitmap == null || this.trackPaint == null)) {
            canvas.drawBitmap(this.trackBitmap, 0.0f, 0.0f, this.trackPaint);
        }
        if (this.state == 2) {
            canvas.drawBitmap(this.ballBitmap, drawLeft, drawTop, null);
        }
        // Once the replay has used every point, the trail bitmap is wiped. This frame has already
        // drawn it, so the trail disappears at the next redraw.
        if (this.pointQueue.isEmpty() && this.trackCanvas != null) {
            this.trackCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        this.height = h;
        this.width = w;
        // Here radius is half the ball, so setXV/setYV map the full range onto plus or minus that
        // many pixels.
        this.radius = this.ballSize / 2;
        if (this.ballBitmap != null) {
            this.ballBitmap = scaleBitmap(this.ballBitmap, this.ballSize, this.ballSize);
        }
        this.centre[0] = this.width / 2;
        this.centre[1] = this.height / 2;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        int realX = (int) motionEvent.getX();
        int realY = (int) motionEvent.getY();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press discards any points still waiting to be replayed and stops their
            // replay, so only one replay ever runs and its pairs start afresh.
            if (!this.pointQueue.isEmpty()) {
                this.pointQueue.clear();
            }
            this.handler.removeCallbacks(this.dispatcher);
            this.step = 0;
            this.state = 1;
            this.lastX = motionEvent.getX();
            this.lastY = motionEvent.getY();
            // Created once, at the view's size at the first press; a later size change keeps the
            // old bitmap.
            if (this.trackBitmap == null) {
                this.trackBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ALPHA_8);
                this.trackCanvas = new Canvas(this.trackBitmap);
                this.trackPaint = new Paint();
                // An ALPHA_8 bitmap stores only alpha, so the trail is drawn in this paint's colour.
                this.trackPaint.setColor(Color.BLUE);
                this.trackPaint.setStrokeWidth(10.0f);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Replay starts only after the finger lifts, and it runs on the handler's thread.
            this.handler.post(this.dispatcher);
            this.dragging = false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            if (this.trackCanvas != null) {
                this.trackCanvas.drawLine(this.lastX, this.lastY, x, y, this.trackPaint);
            }
            float length = (float) Math.sqrt(Math.pow(x - this.lastX, 2.0d) + Math.pow(y - this.lastY, 2.0d));
            this.pendingLength = (int) (this.pendingLength + length);
            // Points are emitted once 10 px of path has built up. They are all placed along the
            // latest segment, from its start and 10 px apart. A remainder of 7 plus a move of 25.4
            // gives 32, so n = 3 points at 0, 10 and 20 px, and the reset to 0 drops the rest of
            // the length. A zero-length move never reaches the division, because pendingLength is
            // below 10 before it is added to.
            if (this.pendingLength >= 10) {
                int n = this.pendingLength / 10;
                float sinA = (y - this.lastY) / length;
                float cosA = (x - this.lastX) / length;
                for (int i = 0; i < n; i++) {
                    TrackPoint trackPoint = new TrackPoint();
                    // lastX and lastY are cast to int before the step is added, so each point
                    // starts from a whole-pixel position.
                    trackPoint.x = (int) this.lastX + cosA * 10.0f * i;
                    trackPoint.y = (int) this.lastY + sinA * 10.0f * i;
                    try {
                        if (this.pointQueue.remainingCapacity() != 0) {
                            this.pointQueue.put(trackPoint);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                this.pendingLength = 0;
            }
            this.lastX = x;
            this.lastY = y;
            if (this.dragging) {
                this.offset[0] = realX - this.centre[0];
                this.offset[1] = this.centre[1] - realY;
            }
        }
        invalidate();
        return true;
    }

    /**
     * Chooses the delay before the reset that follows a replay.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    /**
     * @Description: 设置当前X
     */
    public void setXV(int currX) {
        // Maps 0..maxX onto minus to plus radius. With maxX 255, 254 gives radius and 127 gives 0.
        this.offset[0] = ((currX - (this.maxX / 2)) * this.radius) / (this.maxX / 2);
    }

    public void setYV(int currY) {
        this.offset[1] = ((currY - (this.maxY / 2)) * this.radius) / (this.maxY / 2);
    }

    /**
     * One replay position in view pixels, with screen y pointing down.
     */
    private class TrackPoint {
        float x;
        float y;
    }
}
