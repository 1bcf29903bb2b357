/*
 * Hosts one RockerView child and, while touch is enabled, lets a press anywhere in this frame
 * become the rocker's starting point. A press moves the rocker so its centre lies under the
 * finger. Later moves are forwarded as synthetic events measured from that centre. Release puts
 * the rocker back at the gravity and margins read from the layout. onFinishInflate must run before
 * the other methods, since it captures the child and its declared layout; most setters and getters
 * just forward to the rocker.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PositionedRockerView extends FrameLayout {

   private RockerView rocker;
   private OnRockerGroupTouchListener touchListener;
   protected PositionedRockerView() {
      super(null);
   }

   public PositionedRockerView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Centre of the rocker in its own coordinates, half its declared size; every synthetic down and
    * move is aimed relative to this point.
    */
   private int originX;
   private int originY;
   /**
    * Rest size and placement copied from the child's layout params in onFinishInflate; applyLayout
    * writes them back after each release.
    */
   private int rockerWidth;
   private int rockerHeight;
   private int gravity;
   private int topMargin;
   private int rightMargin;
   private int bottomMargin;
   private int leftMargin;
   private boolean touchEnabled;

   /**
    * Where the current press began in this frame's coordinates, kept so that moves can be turned
    * into an offset from it.
    */
   private int touchX;
   private int touchY;

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // The rocker is the child declared in the layout; its size, gravity and margins there are
      // its rest layout, and its centre is the origin.
      rocker = (RockerView) getChildAt(0);
      // The first child must be a RockerView or the cast throws. The width and height read here
      // are the raw declared values, so the child needs explicit pixel sizes; wrap_content or
      // match_parent would store their negative constants and give a negative origin.
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rocker.getLayoutParams();
      rockerWidth = params.width;
      rockerHeight = params.height;
      gravity = params.gravity;
      topMargin = params.topMargin;
      rightMargin = params.rightMargin;
      bottomMargin = params.bottomMargin;
      leftMargin = params.leftMargin;
      originX = rockerWidth / 2;
      originY = rockerHeight / 2;
   }

   /**
    * Builds new params rather than editing the child's own, so the touch margins a press set are
    * dropped and only the captured rest values remain.
    */
   private void applyLayout() {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rockerWidth, rockerHeight);
      params.gravity = gravity;
      params.topMargin = topMargin;
      params.rightMargin = rightMargin;
      params.bottomMargin = bottomMargin;
      params.leftMargin = leftMargin;
      rocker.setLayoutParams(params);
   }


   public void reset() {
      rocker.clampOffset();
   }

   public void setRockerVisible(boolean visible) {
      rocker.setVisibility(visible?VISIBLE:INVISIBLE);
   }

   public int getMaxX() {
      return rocker.getMaxX();
   }

   public int getMaxY() {
      return rocker.getMaxY();
   }

   public float getXV() {
      return rocker.getXV();
   }

   public float getYV() {
      return rocker.getYV();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // The listener is told about every event this frame receives, even when touch is disabled,
      // and before the rocker sees it.
      if(touchListener!=null){
         touchListener.onTouch(this,event);
      }
      if(touchEnabled){
         FrameLayout.LayoutParams params = null;
         switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
               touchX = (int) event.getX();
               touchY = (int) event.getY();
               // Puts the rocker's centre on the finger: a 200x200 rocker pressed at (500, 300)
               // gets leftMargin 400 and topMargin 200. The synthetic down at originX, originY
               // then starts the rocker's gesture from its own centre.
               params = new FrameLayout.LayoutParams(rockerWidth, rockerHeight);
               params.leftMargin = touchX - params.width / 2;
               params.topMargin = touchY - params.height / 2;
               rocker.setLayoutParams(params);
               MotionEvent down = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, originX, originY, 0);
               rocker.onTouchEvent(down);
               break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
               // The synthetic up is sent before the rocker is moved so its gesture ends first.
               // The centred params set next are replaced by applyLayout, which restores the
               // declared gravity and margins, and the rocker is shown again.
               MotionEvent up = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
               rocker.onTouchEvent(up);
               params = new FrameLayout.LayoutParams(rockerWidth, rockerHeight);
               params.gravity = Gravity.CENTER;
               rocker.setLayoutParams(params);
               applyLayout();
               setRockerVisible(true);
               break;
            }
            case MotionEvent.ACTION_MOVE: {
               // Adds the finger's travel since the press to the rocker centre: with originX 100,
               // a press at x 500 and a move to x 530, the rocker receives x 130.
               float x = originX - (touchX - event.getX());
               float y = originY - (touchY - event.getY());
               MotionEvent move = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
               rocker.onTouchEvent(move);
               break;
            }
         }
         // Consuming the gesture while touch is enabled keeps the move and up events coming here;
         // otherwise FrameLayout's default handling decides.
         return true;
      }else{
         return super.onTouchEvent(event);
      }
   }

   public void setCentre(boolean centre) {
      rocker.setCentre(centre);
   }

   public void setManual(boolean manual) {
      rocker.setManual(manual);
   }

   public void setMaxX(int maxX) {
      rocker.setMaxX(maxX);
   }

   public void setMaxY(int maxY) {
      rocker.setMaxY(maxY);
   }

   public void setOnRockerGroupTouchListener(OnRockerGroupTouchListener listener) {
      this.touchListener=listener;
   }

   /**
    * This flag alone decides whether presses reposition the rocker; it starts false.
    */
   public void setTouch(boolean touch) {
      this.touchEnabled=touch;
   }

   public void setXV(int xv) {
      rocker.setXV(xv);
   }

   public void setYV(int yv) {
      rocker.setYV(yv);
   }

   public interface OnRockerGroupTouchListener {
      void onTouch(View view, MotionEvent event);
   }
}
