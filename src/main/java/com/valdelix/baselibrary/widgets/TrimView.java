/*
 * Horizontal trim control: a thumb on a track, moved one step at a time by a decrease and an
 * increase button, with position kept between 0 and max and starting at max/2. The constructor
 * inflates trim_view, reads the TrimView attributes and wires the buttons; onLayout then turns the
 * track width into a pixel step and places the thumb from position. A tap moves one step. A long
 * press repeats every 200 ms until the finger lifts. Each step plays a click, or a second sound on
 * reaching the centre.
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

public class TrimView extends LinearLayout {

    /**
     * Number of steps across the track, from the max attribute, 32 when it is absent.
     */
    private int max;
    private int position;

    /**
     * Pixels per step, 0 until the first onLayout, so steps taken before layout change position
     * but not the thumb.
     */
    private float stepSize=0.0f;
    /**
     * Position that plays limitSoundId; set to max/2 in onLayout, so it is 0 before the first
     * layout.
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
     * Bound to the looper of the thread that builds the view, so the repeat runs there.
     */
    private Handler handler = new Handler();
    /**
     * Takes one step per run in whichever direction flag is set, holding at 0 or max, and reposts
     * itself every 200 ms. Only the touch listeners remove it, so it keeps running at a limit for
     * as long as the finger is down.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (decreasing) {
                if (TrimView.this.position > 0) {
                    TrimView.this.position --;
                    // Moves the thumb one step from where it is now; onLayout later recomputes its
                    // place from position.
                    TrimView.this.thumb.setX(TrimView.this.thumb.getX() - stepSize);
                    playSound();
                }
            } else if (increasing) {
                if (TrimView.this.position < TrimView.this.max) {
                    TrimView.this.position ++;
                    TrimView.this.thumb.setX(TrimView.this.thumb.getX() + stepSize);
                    playSound();
                }
            }
            handler.postDelayed(this, 200); // 设置重复间隔时间
        }
    };

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(context, R.layout.trim_view, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrimView);

        max = a.getInt(R.styleable.TrimView_max, 32);
        Drawable thumbDrawable = a.getDrawable(R.styleable.TrimView_thumb);
        Drawable decreaseIcon = a.getDrawable(R.styleable.TrimView_decreaseIcon);
        Drawable increaseIcon = a.getDrawable(R.styleable.TrimView_increaseIcon);
        Drawable trackDrawable=a.getDrawable(R.styleable.TrimView_track);
        // A zero buttonMargin, buttonSize or trackSize means the sizes the layout declares are
        // kept.
        int buttonMargin= (int) a.getDimension(R.styleable.TrimView_buttonMargin,0);
        int buttonSize= (int)a.getDimension(R.styleable.TrimView_buttonSize,0);
        int trackSize= (int)a.getDimension(R.styleable.TrimView_trackSize,0);
        a.recycle();

        decreaseButton = (CustomButton) findViewById(R.id.trim_decrease);
        increaseButton = (CustomButton) findViewById(R.id.trim_increase);
        track=(ImageView)findViewById(R.id.trim_track);
        thumb = (ImageView) findViewById(R.id.trim_thumb);

        thumb.setImageDrawable(thumbDrawable);
        decreaseButton.setImageDrawable(decreaseIcon);
        increaseButton.setImageDrawable(increaseIcon);
        // Without trackSize the drawable is set as the image; with one it becomes the background
        // so it stretches to the forced width. The track must sit in a RelativeLayout for this
        // cast.
        if(trackSize==0){
            track.setImageDrawable(trackDrawable);
        }else{
            track.setBackground(trackDrawable);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) track.getLayoutParams();
            layoutParams.width=trackSize;
        }

        // These casts need both buttons to be direct children of a LinearLayout; the margins go on
        // the sides facing the track.
        LayoutParams decreaseButtonLayoutParams= (LayoutParams) decreaseButton.getLayoutParams();
        LayoutParams increaseButtonLayoutParams= (LayoutParams) increaseButton.getLayoutParams();
        if(buttonMargin!=0) {
            decreaseButtonLayoutParams.rightMargin = buttonMargin;
            increaseButtonLayoutParams.leftMargin = buttonMargin;
        }
        if(buttonSize!=0){
            decreaseButtonLayoutParams.width=buttonSize;
            decreaseButtonLayoutParams.height=buttonSize;

            increaseButtonLayoutParams.width=buttonSize;
            increaseButtonLayoutParams.height=buttonSize;
        }

        // Starts mid-track: with the default max of 32 the position is 16.
        position = max/2;
        setupListeners();
        // Default sounds; setSoundIds can replace them, and a soundId of 0 silences every step.
        setSoundIds(R.raw.trim_click,R.raw.trim_center);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TrimView.this.position > 0) {
                    TrimView.this.position --;
                    TrimView.this.thumb.setX(TrimView.this.thumb.getX() - stepSize);
                    playSound();
                }
            }
        });

        // Returning true consumes the long press, so no extra click step follows on release. The
        // runnable posted here takes its first step at once.
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                decreasing = true;
                handler.post(repeatRunnable);
                return true;
            }
        });

        // Stops the repeat when the finger lifts or the gesture is cancelled. Returning false
        // still lets the button handle the event for its click and long click.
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
                if (TrimView.this.position < TrimView.this.max) {
                    TrimView.this.position ++;
                    TrimView.this.thumb.setX(TrimView.this.thumb.getX() + stepSize);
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
            // The centre sound replaces the click only when limitSoundId is set: with max 32,
            // stepping from 15 to 16, or from 17 to 16, plays it.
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
        // Recomputed on every layout: a 320-pixel track with max 32 gives 10 pixels per step.
        // Position 16 then puts the thumb's left edge at 160 minus half its width, rounded down,
        // so its centre sits on the step.
        this.stepSize = (float) this.track.getWidth() / this.max;
        this.centerPosition = this.max / 2;
        this.thumb.setX(this.stepSize * this.position - this.thumb.getWidth() / 2);
    }

    public void setSoundIds(int soundId, int limitSoundId) {
        this.soundId = soundId;
        this.limitSoundId = limitSoundId;
    }

    public void setPosition(int position) {
        // Callers must keep the value within 0..max, since the buttons only step from whatever is
        // stored. Before the first layout stepSize is 0, so the thumb is placed at minus half its
        // width until onLayout repositions it.
        this.position = position;
        this.thumb.setX(this.stepSize * position - this.thumb.getWidth() / 2);
    }

}
