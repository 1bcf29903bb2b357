/*
 * Wraps one RockerView child so that, while touch is enabled, a press anywhere in the frame moves
 * the rocker under the finger and drives it with synthetic events taken relative to its centre. It
 * keeps no declared gravity or margins. On press the rocker is made visible, and on release it is
 * centred in this frame and setCentre(true) is forwarded. onFinishInflate has to run first to
 * capture the child and its size; the remaining methods mostly forward to the rocker.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RockerGroupView extends FrameLayout {
   private RockerView rocker;
   private int originX;
   private int originY;
   private int rockerWidth;
   private int rockerHeight;
   private int touchX;
   private int touchY;
   private boolean touchEnabled;
   private PositionedRockerView.OnRockerGroupTouchListener touchListener;

   public void reset() {
      this.rocker.clampOffset();
   }

   public void setRockerVisible(boolean visible) {
      this.rocker.setVisibility(visible ? VISIBLE : INVISIBLE);
   }

   public int getMaxX() {
      return this.rocker.getMaxX();
   }

   public int getMaxY() {
      return this.rocker.getMaxY();
   }

   public float getXV() {
      return this.rocker.getXV();
   }

   public float getYV() {
      return this.rocker.getYV();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // The listener sees every event, including the ones this view passes to FrameLayout when
      // touch is off.
      if (this.touchListener != null) {
         this.touchListener.onTouch(this, event);
      }

      if (this.touchEnabled) {
         FrameLayout.LayoutParams params;
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               this.touchX = (int) event.getX();
               this.touchY = (int) event.getY();
               // Centres the rocker on the finger: a 160-wide rocker pressed at x 300 gets
               // leftMargin 220. The synthetic down at the origin then starts the rocker's gesture
               // from its own centre.
               params = new FrameLayout.LayoutParams(this.rockerWidth, this.rockerHeight);
               params.leftMargin = this.touchX - params.width / 2;
               params.topMargin = this.touchY - params.height / 2;
               this.rocker.setLayoutParams(params);
               MotionEvent downEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, this.originX, this.originY, 0);
               this.rocker.onTouchEvent(downEvent);
               this.setRockerVisible(true);
               break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
               // Ends the rocker's gesture before moving it, then places it centred in this frame
               // with no margins and forwards setCentre(true).
               MotionEvent upEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
               this.rocker.onTouchEvent(upEvent);
               params = new FrameLayout.LayoutParams(this.rockerWidth, this.rockerHeight);
               params.gravity = Gravity.CENTER;
               this.rocker.setLayoutParams(params);
               this.setCentre(true);
               break;
            case MotionEvent.ACTION_MOVE:
               // Equal to originX plus the finger's travel: with originX 80, a press at x 300 and
               // a move to x 260, the rocker receives x 40.
               float moveX = this.originX - (this.touchX - event.getX());
               float moveY = this.originY - (this.touchY - event.getY());
               MotionEvent moveEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, moveX, moveY, 0);
               this.rocker.onTouchEvent(moveEvent);
               break;
         }

         // Claiming the gesture here is what keeps the later move and up events arriving at this
         // view.
         return true;
      } else {
         return super.onTouchEvent(event);
      }
   }

   public void setBackgroundId(int id) {
      this.rocker.setBackgroundId(id);
   }

   public void setCentre(boolean centre) {
      this.rocker.setCentre(centre);
   }

   public void setManual(boolean manual) {
      this.rocker.setManual(manual);
   }

   public void setMaxX(int maxX) {
      this.rocker.setMaxX(maxX);
   }

   public void setMaxY(int maxY) {
      this.rocker.setMaxY(maxY);
   }

   public void setOnRockerGroupTouchListener(PositionedRockerView.OnRockerGroupTouchListener listener) {
      this.touchListener = listener;
   }

   public void setTouch(boolean touch) {
      this.touchEnabled = touch;
   }

   public void setXV(int xv) {
      this.rocker.setXV(xv);
   }

   public void setYV(int yv) {
      this.rocker.setYV(yv);
   }

   protected RockerGroupView() {
      super(null);
   }

   public RockerGroupView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // The rocker is the child declared in the layout; its declared size sets the size it keeps
      // under the finger, and its centre is the origin.
      this.rocker = (RockerView) getChildAt(0);
      // The first child must be a RockerView for the cast to succeed. The raw declared width and
      // height are used, so the child needs explicit pixel sizes for the origin to be its centre.
      this.rockerWidth = this.rocker.getLayoutParams().width;
      this.rockerHeight = this.rocker.getLayoutParams().height;
      this.originX = this.rockerWidth / 2;
      this.originY = this.rockerHeight / 2;
   }
}
