/*
 * Draws a joystick: a square base image with a ball image over it, the ball moved from the centre
 * by an offset that follows the touch and is kept inside a circle. onSizeChanged must run before
 * drawing or reading values, because it sizes both bitmaps, fixes the centre and sets the radius
 * the ball may travel. The offset is stored with y pointing up, and getXV/getYV map it onto
 * 0..maxX and 0..maxY with the midpoint at rest. setXV/setYV do the reverse mapping. On release x
 * always returns to the centre, while y returns only when centring is on.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.utils.BitmapUtil;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.DensityUtil;
import com.valdelix.macrochip.utronix.fpv.R;

public class RockerView extends View {

    /**
     * Edge length of the ball in pixels, taken from the ballSize attribute or 40 dp by default.
     */
    private int ballSize;
    /**
     * Farthest the ball's centre may move from the base's centre, in pixels; set in onSizeChanged.
     */
    private int radius;
    private int width;
    private int height;
    private int baseSize;

    private Bitmap backgroundBitmap = null;
    private Bitmap ballBitmap = null;
    private Paint paint;

    private int[] centre = new int[2];
    /**
     * Ball position relative to the centre: [0] grows to the right and [1] grows upward, the
     * opposite of screen y.
     */
    private int[] offset = new int[]{0, 0};
    private int maxX = 255;
    private int maxY = 255;

    private boolean pressed = false;
    /**
     * When false, releasing the touch keeps the vertical offset where it was.
     */
    private boolean centred = true;
    /**
     * When false, touches go to View's default handling and the offset no longer follows the
     * finger.
     */
    private boolean manual = true;

    private Context context;

    public RockerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        this.context = context;
        int size;
        // Without attributes both bitmaps stay null, and onSizeChanged then makes plain
        // translucent squares for them.
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RockerView);
            backgroundBitmap = BitmapUtil.drawableToBitmap(typedArray.getDrawable(R.styleable.RockerView_background));
            ballBitmap = BitmapUtil.drawableToBitmap(typedArray.getDrawable(R.styleable.RockerView_ball));
            size = (int) typedArray.getDimension(R.styleable.RockerView_ballSize, DensityUtil.dp2px(this.context, 40.0F));
        } else {
            size = DensityUtil.dp2px(context, 40.0F);
        }
        this.ballSize = size;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 摇杆偏移量限制
     */
    public void clampOffset() {
        float fDistance;
        // Pulls an offset that lies outside the circle back onto its edge, keeping its direction.
        // With radius 100, offset (120, 160) has distance 200 and becomes (60, 80). The redraw
        // happens whether or not anything changed.
        if (Math.pow(this.offset[0], 2.0D) + Math.pow(this.offset[1], 2.0D) > Math.pow(this.radius, 2.0D)) {
            fDistance = (float) Math.sqrt(Math.pow(this.offset[0], 2.0D) + Math.pow(this.offset[1], 2.0D));
            this.offset[0] = (int) (this.offset[0] / fDistance * this.radius);
            this.offset[1] = (int) (this.offset[1] / fDistance * this.radius);
        }
        invalidate();
    }

    /**
     * 坐标轴，X最大值
     */
    public int getMaxX() {
        return this.maxX;
    }

    /**
     * 坐标轴，Y最大值
     */
    public int getMaxY() {
        return this.maxY;
    }

    public float getXV() {
        // Returns 0 until onSizeChanged has set a base size.
        if (this.baseSize <= 0) {
            return 0.0f;
        }
        // Integer arithmetic throughout. With maxX 255 and radius 100: offset 100 gives
        // 25500/2/100 + 127 = 254, offset 0 gives 127, and offset -100 gives -127 + 127 = 0.
        return ((this.maxX * this.offset[0]) / 2 / this.radius) + (this.maxX / 2);
    }

    /**
     * 坐标轴，当前Y值
     */
    public float getYV() {
        if (this.baseSize <= 0) {
            return 0.0f;
        }
        return ((this.maxY * this.offset[1]) / 2 / this.radius) + (this.maxY / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Screen y grows downward, so the upward offset[1] is subtracted when computing the ball's
        // top edge.
        int drawLeft = this.centre[0] - this.ballSize / 2 + this.offset[0];
        int drawTop = this.centre[1] - this.ballSize / 2 - this.offset[1];
        canvas.drawBitmap(this.backgroundBitmap, this.centre[0] - this.baseSize / 2, this.centre[1] - this.baseSize / 2, null);
        canvas.drawBitmap(this.ballBitmap, drawLeft, drawTop, null);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        DebugLog.debug("--onSizeChanged--");
        // The base is the shorter side.
        height = h;
        this.width = w;
        int size;
        if (this.width > height) {
            size = height;
        } else {
            size = this.width;
        }
        this.baseSize = size;
        // Keeps the whole ball inside the base. In a 300x200 view with an 80 px ball, the base is
        // 200, the radius is 100 - 40 = 60 and the centre is (150, 100).
        this.radius = size / 2 - (this.ballSize / 2);
        Bitmap bitmapFinal;
        // A missing image is replaced by a translucent grey square. An existing one is scaled to
        // the base and replaces the stored bitmap, so a later size change scales this already
        // scaled copy.
        if (this.backgroundBitmap == null) {
            paint.setColor(0x8FECECEC);
            bitmapFinal = BitmapUtil.createColorBitmap(this.baseSize, paint);
        } else {
            bitmapFinal = BitmapUtil.scaleBitmap(this.backgroundBitmap, this.baseSize, this.baseSize);
        }
        this.backgroundBitmap = bitmapFinal;
        if (ballBitmap == null) {
            paint.setColor(0x8F3366FF);
            bitmapFinal = BitmapUtil.createColorBitmap(this.ballSize, paint);
        } else {
            bitmapFinal = BitmapUtil.scaleBitmap(this.ballBitmap, this.ballSize, this.ballSize);
        }
        this.ballBitmap = bitmapFinal;
        this.centre[0] = this.width / 2;
        this.centre[1] = height / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.manual) {
            return super.onTouchEvent(motionEvent);
        }
        int nowX = (int) motionEvent.getX();
        int nowY = (int) motionEvent.getY();
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A press counts only inside a square reaching half the base size each way from
                // the ball's current position. Otherwise pressed stays false and later moves are
                // ignored.
                if (Math.abs(nowX - (this.centre[0] + this.offset[0])) < this.baseSize / 2 &&
                        Math.abs(nowY - (this.centre[1] - this.offset[1])) < this.baseSize / 2) {
                    this.pressed = true;
                    // The touch point becomes the offset, with y flipped to point up, and is then
                    // pulled back into the circle the same way clampOffset does it.
                    this.offset[0] = (nowX - this.centre[0]);
                    this.offset[1] = (this.centre[1] - nowY);
                    DebugLog.infoAll((Math.pow(this.offset[0], 2.0D) + Math.pow(this.offset[1], 2.0D) > Math.pow(this.radius, 2.0D)));
                if (Math.pow(this.offset[0], 2.0D) + Math.pow(this.offset[1], 2.0D) > Math.pow(this.radius, 2.0D)) {
                    float fDistance = (float) Math.sqrt(Math.pow(this.offset[0], 2.0D) + Math.pow(this.offset[1], 2.0D));
                    this.offset[0] = (int) (this.offset[0] / fDistance * this.radius);
                    this.offset[1] = (int) (this.offset[1] / fDistance * this.radius);
                } else {
                    if (Math.abs(this.offset[0]) > this.radius) {
                        this.offset[0] = this.offset[0] > 0 ? this.radius : -this.radius;
                    }
                    if (Math.abs(this.offset[1]) > this.radius) {
                        this.offset[1] = this.offset[1] > 0 ? this.radius : -this.radius;
                    }
                }
            }
                invalidate();
                return true;
                // On up or cancel, x always snaps back to the centre and y does so only when
                // centred is true. The break leads to the code after the switch, which clears
                // pressed and redraws.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.offset[0] = 0;
                    if (this.centred) {
                        this.offset[1] = 0;
                        break;
                    }
                    break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after ACTION_DOWN has accepted the press.
                if (this.pressed) {
                    this.offset[0] = nowX - this.centre[0];
                    this.offset[1] = this.centre[1] - nowY;
            if (Math.pow(this.offset[0], 2.0D) + Math.pow(this.offset[1], 2.0D) > Math.pow(this.radius, 2.0D)) {
                float fDistance = (float) Math.sqrt(Math.pow(this.offset[0], 2.0D) + Math.pow(this.offset[1], 2.0D));
                this.offset[0] = (int) (this.offset[0] / fDistance * this.radius);
                this.offset[1] = (int) (this.offset[1] / fDistance * this.radius);
            } else {
                if (Math.abs(this.offset[0]) > this.radius) {
                    this.offset[0] = this.offset[0] > 0 ? this.radius : -this.radius;
                }
                if (Math.abs(this.offset[1]) > this.radius) {
                    this.offset[1] = this.offset[1] > 0 ? this.radius : -this.radius;
                }
            }
        }
                invalidate();
                return true;
                default:
                    invalidate();
                    return true;

        }
        this.pressed = false;
        invalidate();
        return true;
    }

    /**
     * A decoded resource is scaled to the base, a square of baseSize. If decoding fails, a square
     * of baseSize is generated instead.
     */
    public void setBackgroundId(int backgroundId) {
        Bitmap bitmapFinal;
        this.backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundId);
        if (this.backgroundBitmap == null) {
            paint.setColor(0x8FECECEC);
            bitmapFinal = BitmapUtil.createColorBitmap(this.baseSize, paint);
        } else {
            bitmapFinal = BitmapUtil.scaleBitmap(this.backgroundBitmap, this.baseSize, this.baseSize);
        }
        this.backgroundBitmap = bitmapFinal;
        // Called for its redraw; it also pulls the offset back inside the circle.
        clampOffset();
    }

    public void setCentre(boolean centred) {
        this.centred = centred;
        // Turning centring on also returns the ball to the middle at once.
        if (this.centred) {
            this.offset[0] = 0;
            this.offset[1] = 0;
            clampOffset();
        }
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    /**
     * 坐标轴，设置当前X值
     */
    public void setXV(int currX) {
        // Inverse of getXV. With maxX 255 the half is 127, so 254 gives an offset of radius and 0
        // gives minus radius. Integer division truncates, and nothing here requests a redraw.
        this.offset[0] = ((currX - (this.maxX / 2)) * this.radius) / (this.maxX / 2);
    }

    public void setYV(int currY) {
        // Same mapping for y. Larger values move the ball up because offset[1] points up.
        this.offset[1] = ((currY - (this.maxY / 2)) * this.radius) / (this.maxY / 2);
    }
}
