/*
 * Vertical trim control that works like the horizontal one but moves its thumb along y. It shares
 * the trim_view layout and the TrimView attributes. The decrease button moves the thumb up and
 * lowers position toward 0; the increase button moves it down toward max. Position starts at
 * max/2. onLayout derives the step from the track height and re-places the thumb. Taps step once,
 * long presses repeat every 200 ms until release, and steps play a click or, at the centre, a
 * second sound.
 */
package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.SoundPlayer;
import com.valdelix.macrochip.utronix.fpv.R;

public class VerticalTrimView extends LinearLayout {
    /**
     * Step count along the track, from the max attribute, 32 by default.
     */
    private int max;
    private int position;

    /**
     * Pixels per step along y, 0 until the first onLayout, so steps taken earlier change position
     * without moving the thumb.
     */
    private float stepSize=0.0f;
    /**
     * Position that selects limitSoundId, set to max/2 in onLayout and 0 before that.
     */
    private int centerPosition=0;
    private int soundId;
    private int limitSoundId;
    private ImageView thumb;
    private ImageView track;

    private CustomButton decreaseButton;
    private CustomButton increaseButton;
    private boolean decreasing=false;
    private boolean increasing=false;

    /**
     * Bound to the looper of the thread that builds the view, so repeated steps run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * One step per run in the direction whose flag is set, holding at 0 or max, then reposts
     * itself after 200 ms. It is removed only by the buttons' touch listeners, so it keeps running
     * at a limit for as long as the finger is down.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (decreasing) {
                if (VerticalTrimView.this.position > 0) {
                    VerticalTrimView.this.position --;
                    // A decrease moves the thumb up by one step, since a smaller y is higher on
                    // screen.
                    VerticalTrimView.this.thumb.setY(VerticalTrimView.this.thumb.getY() - stepSize);
                    playSound();
                }
            } else if (increasing) {
                if (VerticalTrimView.this.position < VerticalTrimView.this.max) {
                    VerticalTrimView.this.position ++;
                    VerticalTrimView.this.thumb.setY(VerticalTrimView.this.thumb.getY() + stepSize);
                    playSound();
                }
            }
            handler.postDelayed(this, 200); // 设置重复间隔时间
        }
    };

    public VerticalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.trim_view, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrimView);

        max = a.getInt(R.styleable.TrimView_max, 32);
        Drawable thumbDrawable = a.getDrawable(R.styleable.TrimView_thumb);
        Drawable decreaseIcon = a.getDrawable(R.styleable.TrimView_decreaseIcon);
        Drawable increaseIcon = a.getDrawable(R.styleable.TrimView_increaseIcon);
        Drawable trackDrawable=a.getDrawable(R.styleable.TrimView_track);
        // A zero buttonMargin, buttonSize or trackSize leaves the layout's own values in place.
        int buttonMargin= (int) a.getDimension(R.styleable.TrimView_buttonMargin,0);
        int buttonSize= (int)a.getDimension(R.styleable.TrimView_buttonSize,0);
        int trackSize= (int)a.getDimension(R.styleable.TrimView_trackSize,0);

        a.recycle();

        // Logs the track size read from the attributes.
        DebugLog.info(trackSize);

        decreaseButton = (CustomButton) findViewById(R.id.trim_decrease);
        increaseButton = (CustomButton) findViewById(R.id.trim_increase);
        track=(ImageView)findViewById(R.id.trim_track);
        thumb = (ImageView) findViewById(R.id.trim_thumb);

        thumb.setImageDrawable(thumbDrawable);
        decreaseButton.setImageDrawable(decreaseIcon);
        increaseButton.setImageDrawable(increaseIcon);

        // Without trackSize the drawable is the image; with one it is the background, stretched to
        // the forced height. The track must be a RelativeLayout child for the cast.
        if(trackSize==0){
            track.setImageDrawable(trackDrawable);
        }else{
            track.setBackground(trackDrawable);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) track.getLayoutParams();
            layoutParams.height=trackSize;
        }

        // These casts need both buttons to be direct children of a LinearLayout. The decrease
        // button's bottom margin and the increase button's top margin are set, the sides facing
        // the track when decrease sits above it.
        LayoutParams decreaseButtonLayoutParams= (LayoutParams) decreaseButton.getLayoutParams();
        LayoutParams increaseButtonLayoutParams= (LayoutParams) increaseButton.getLayoutParams();
        if(buttonMargin!=0) {
            decreaseButtonLayoutParams.bottomMargin = buttonMargin;
            increaseButtonLayoutParams.topMargin = buttonMargin;
        }
        if(buttonSize!=0){
            decreaseButtonLayoutParams.width=buttonSize;
            decreaseButtonLayoutParams.height=buttonSize;

            increaseButtonLayoutParams.width=buttonSize;
            increaseButtonLayoutParams.height=buttonSize;
        }

        // With the default max of 32 the thumb starts at position 16, mid-track.
        position = max/2;

        setupListeners();
        // Default click and centre sounds; a soundId of 0 passed to setSoundIds makes steps
        // silent.
        setSoundIds(R.raw.trim_click,R.raw.trim_center);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners()
    {
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerticalTrimView.this.position > 0) {
                    VerticalTrimView.this.position --;
                    VerticalTrimView.this.thumb.setY(VerticalTrimView.this.thumb.getY() - stepSize);
                    playSound();
                }
            }
        });

        // Consuming the long press stops a click step on release. The posted runnable steps at
        // once and then every 200 ms.
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                decreasing = true;
                handler.post(repeatRunnable);
                return true;
            }
        });

        // Lifting or cancelling stops the repeat. Returning false leaves the event to the button's
        // own click handling.
        decreaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    decreasing = false;
                    handler.removeCallbacks(repeatRunnable);
                }
                return false; // 返回 false，让其他事件继续处理
            }
        });

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerticalTrimView.this.position < VerticalTrimView.this.max) {
                    VerticalTrimView.this.position ++;
                    VerticalTrimView.this.thumb.setY(VerticalTrimView.this.thumb.getY() + stepSize);
                    playSound();
                }
            }
        });

        increaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                increasing = true;
                handler.post(repeatRunnable);
                return true;
            }
        });

        increaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    increasing = false;
                    handler.removeCallbacks(repeatRunnable);
                }
                return false; // 返回 false，让其他事件继续处理
            }
        });
    }


    private void playSound() {
        if (this.soundId != 0) {
            // Plays the centre sound instead of the click only when limitSoundId is set and the
            // step lands on centerPosition, for example position 16 with max 32.
            if (this.limitSoundId != 0 && this.position == this.centerPosition) {
                SoundPlayer.playSound(getContext(),limitSoundId);
            } else {
                SoundPlayer.playSound(getContext(),soundId);
            }
        }
    }

    public int getMax() {
        return max;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        DebugLog.infoAll(this.getClass().getName(),"--onLayout--");
        // Recomputed on every layout: a 256-pixel track with max 32 gives 8 pixels per step, and
        // position 16 puts the thumb's top at 128 minus half its height, rounded down, centring it
        // on the step.
        this.stepSize = (float) this.track.getHeight() / this.max;
        this.centerPosition = this.max / 2;
        this.thumb.setY(this.stepSize * this.position - this.thumb.getHeight() / 2);
    }

    public void setSoundIds(int soundId, int limitSoundId) {
        this.soundId = soundId;
        this.limitSoundId = limitSoundId;
    }

    public void setPosition(int position) {
        // Callers must keep the value within 0..max, as the buttons only step from what is stored.
        // Before the first layout stepSize is 0, so the thumb sits at minus half its height until
        // onLayout places it again.
        this.position = position;
        this.thumb.setY(this.stepSize * position - this.thumb.getHeight() / 2);
    }
}
