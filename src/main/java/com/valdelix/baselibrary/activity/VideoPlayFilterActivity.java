/*
 * Plays the video whose path arrives in the intent by drawing it through a GL surface view: the
 * renderer reports a SurfaceTexture, the MediaPlayer is attached to it and prepared
 * asynchronously, and each new frame requests a render. Playback controls (seek bar, play/pause,
 * rewind/forward by a thirtieth of the duration, share, filter toggle) sit in top and bottom bars.
 * A background thread posts message 100 once a second to refresh progress on the main thread, and
 * message 101 toggles the bars, usually sent delayed as an auto-hide. onCreate must call initViews
 * before initPlayer, because initPlayer uses the views it finds.
 */
package com.valdelix.baselibrary.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import lib.media.app.render.gl.GlRenderer;
import app.gpu.render.RenderContext;
import app.preview.BaseActivity;

import com.valdelix.baselibrary.egl.view.VideoSurfaceView;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoPlayFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; initViews reads it once, so it must be set before
     * the activity is created.
     */
    public static boolean filterButtonVisible = true;
    /**
     * Runs once asynchronous preparation finishes. The seek bar's range is the duration in
     * milliseconds, and seekStep is a thirtieth of it, e.g. 90000 ms gives 3000 ms per rewind or
     * forward press. running is set before the thread starts so its loop does not exit at once.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer player) {
            mediaPlayer.start();
            seekBar.setProgress(0);
            seekBar.setMax(mediaPlayer.getDuration());
            seekStep = mediaPlayer.getDuration() / 30;
            running = true;
            playing = true;
            durationText.setText(formatTime(mediaPlayer.getDuration()));
            startProgressThread();
        }
    };
    /**
     * Hands the new size to the renderer through queueEvent, so it is applied on the view's render
     * queue rather than inside the player callback.
     */
    MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    surfaceView.getSurfaceRenderer().setVideoSize(width, height);
                }
            });
        }
    };
    private VideoSurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private ImageButton backButton;
    private ImageButton filterButton;
    private ImageButton shareButton;
    private ImageButton playButton;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private TextView titleView;
    private View topBar;
    private View bottomBar;
    private Thread progressThread;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    private boolean running = false;
    private boolean playing = false;
    private String videoUrl;
    private boolean controlsVisible = true;
    private boolean updateProgress = true;
    private int seekStep = 0;
    private boolean filterEnabled;
    /**
     * Runs on the main thread. Message 100 copies the player position into the time text, and into
     * the seek bar only while updateProgress is true. Message 101 flips controlsVisible and
     * animates to match, arming a new auto-hide whenever the bars reappear.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    if (mediaPlayer != null) {
                        if (updateProgress)
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        currentTimeText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                    }
                    break;
                }
                case 101: {
                    controlsVisible = !controlsVisible;
                    if (controlsVisible) {
                        showControls();
                        scheduleAutoHide();
                    } else {
                        hideControls();
                    }
                    break;
                }
            }
            return false;
        }
    });
    /**
     * Reaching the end of the video closes the screen; looping is switched off in initPlayer.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            finish();
        }
    };
    /**
     * Touching the bar pauses playback and releasing it resumes. Only user changes above zero
     * seek, so a drag to the very start issues no seek.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            resumePlayback();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            pausePlayback();
        }

        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            if (fromUser && progress > 0 && mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
                if (mediaPlayer.isPlaying()) {
                    scheduleAutoHide();
                }
            }
        }
    };
    /**
     * Counts frames delivered by the SurfaceTexture; the count goes to the renderer as its frame
     * index.
     */
    private int frameCount;
    /**
     * Preparation starts only here, once the renderer's texture exists, so the player has an
     * output surface before it decodes.
     */
    GlRenderer.SurfaceTextureCallback surfaceCallback = new GlRenderer.SurfaceTextureCallback() {


        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            surfaceTexture.setOnFrameAvailableListener(frameListener);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(preparedListener);
        }
    };
    /**
     * Each decoded frame bumps the counter and asks the view to draw it.
     */
    SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            ++frameCount;
            surfaceView.getSurfaceRenderer().setFrameIndex(frameCount);
            surfaceView.requestRender();
        }
    };

    /** Opens the video at path. */
    public static Intent createIntent(Context context, String path) {
        // The extra key must match the one initPlayer reads.
        return new Intent(context, VideoPlayFilterActivity.class).putExtra("VIDEO_URL", path);
    }

    /**
     * Example: 75000 ms formats as "01:15".
     */
    public static String formatTime(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // a duration, not a wall-clock time: no zone offset
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(millis);
    }

    /**
     * Registers the texture callback first; the player is only prepared once that callback fires.
     * Sets the static RenderContext.context to this activity.
     */
    private void initPlayer() {
        videoUrl = getIntent().getStringExtra("VIDEO_URL");
        titleView.setText(new File(videoUrl).getName());
        RenderContext.context = this;
        surfaceView.getSurfaceRenderer().setSurfaceTextureCallback(surfaceCallback);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.error(e);
            // A video that cannot be opened closes the screen before the player is ever prepared.
            finish();
            return;
        }
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        // The bars start visible, so this first 101 message hides them two seconds after start-up.
        handler.sendEmptyMessageDelayed(101, 2000);
    }

    private void initViews() {
        surfaceView = (VideoSurfaceView) this.findViewById(R.id.surface_view);
        backButton = (ImageButton) this.findViewById(R.id.back_button);
        titleView = (TextView) this.findViewById(R.id.title_text);
        filterButton = (ImageButton) this.findViewById(R.id.filter_button);
        shareButton = (ImageButton) this.findViewById(R.id.share_button);
        playButton = (ImageButton) this.findViewById(R.id.play_button);
        currentTimeText = (TextView) this.findViewById(R.id.current_time_text);
        seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
        durationText = (TextView) this.findViewById(R.id.duration_text);
        topBar = this.findViewById(R.id.top_bar);
        bottomBar = this.findViewById(R.id.bottom_bar);
        rewindButton = (ImageButton) this.findViewById(R.id.rewind_button);
        forwardButton = (ImageButton) this.findViewById(R.id.forward_button);

        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        // Uses GONE rather than INVISIBLE, so the hidden button takes no layout space.
        filterButton.setVisibility(filterButtonVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fades both bars out and moves the top bar up by its own height. It does not change
     * controlsVisible; the message 101 handler has already flipped it.
     */
    private void hideControls() {
        ObjectAnimator topFade = ObjectAnimator.ofFloat(topBar, "alpha", 1, 0);
        ObjectAnimator bottomFade = ObjectAnimator.ofFloat(bottomBar, "alpha", 1, 0);
        ObjectAnimator topSlide = ObjectAnimator.ofFloat(topBar, "translationY", 0, -topBar.getHeight());
        ObjectAnimator bottomSlide = ObjectAnimator.ofFloat(bottomBar, "translationY", topBar.getTop(), topBar.getHeight());
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(topFade, bottomFade, topSlide, bottomSlide);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Drops any pending toggle so the bars stay up, e.g. while paused or after sharing.
     */
    private void cancelAutoHide() {
        handler.removeMessages(101);
        // Hidden bars come back, so the state matches what is on screen.
        if (!controlsVisible) {
            showControls();
        }
        controlsVisible = true;
    }

    /**
     * While the bars animate in, updateProgress is false, so message 100 leaves the seek bar
     * alone. The end and cancel callbacks both set it back to true.
     */
    private void showControls() {
        ObjectAnimator topFade = ObjectAnimator.ofFloat(topBar, "alpha", 0, 1);
        ObjectAnimator bottomFade = ObjectAnimator.ofFloat(bottomBar, "alpha", 0, 1);
        ObjectAnimator topSlide = ObjectAnimator.ofFloat(topBar, "translationY", -topBar.getHeight(), 0);
        ObjectAnimator bottomSlide = ObjectAnimator.ofFloat(bottomBar, "translationY", topBar.getTop() + topBar.getHeight(), topBar.getTop());
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(topFade, bottomFade, topSlide, bottomSlide);
        animator.setDuration(500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                updateProgress = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateProgress = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                updateProgress = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Ticks every second while running; ticks that fall while paused post nothing. The thread is
     * stopped from onDestroy by clearing running and interrupting its sleep.
     */
    private void startProgressThread() {
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    if (playing)
                        handler.sendEmptyMessage(100);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    /**
     * Removing first leaves at most one pending toggle, so the three seconds count from the latest
     * interaction.
     */
    private void scheduleAutoHide() {
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, 3000);
    }

    /**
     * Pausing also keeps the controls on screen by cancelling auto-hide.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        playing = false;
        playButton.setImageResource(R.drawable.ic_play);
        cancelAutoHide();
    }

    /**
     * Resuming arms auto-hide again so the bars fade while the video plays.
     */
    private void resumePlayback() {
        mediaPlayer.start();
        playing = true;
        playButton.setImageResource(R.drawable.ic_pause);
        scheduleAutoHide();
    }

    /**
     * The authority is the package name plus ".fileProvider" and has to match a FileProvider
     * declared for the app. The read-grant flag lets the chosen app open the content URI.
     */
    public static void shareVideo(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);//传输图片或者文件 采用流的方式
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);//设置分享行为
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("video/*");//设置分享内容的类型
        context.startActivity(Intent.createChooser(intent, "share"));//设置分享列表的标题，并且每次都显示分享列表
    }

    /**
     * Filter, rewind and forward fall through to scheduleAutoHide at the end; back, share and play
     * return early because they finish the screen or handle the bars themselves.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            this.finish();
            return;
        } else if (id == R.id.filter_button) {
            filterEnabled = !filterEnabled;
            surfaceView.getSurfaceRenderer().setFilterEnabled(filterEnabled);
        } else if (id == R.id.share_button) {
            shareVideo(this, new File(videoUrl));
            cancelAutoHide();
            return;
        } else if (id == R.id.play_button) {
            // Chooses by the player's real state rather than the playing flag.
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
            return;
        } else if (id == R.id.rewind_button) {
            if (mediaPlayer == null) return;
            // Example: at 10000 ms with a 3000 ms step this seeks to 7000 ms. Posting 100
            // refreshes the time and bar at once instead of waiting for the next tick.
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - seekStep);
            handler.sendEmptyMessage(100);
        } else if (id == R.id.forward_button) {
            if (mediaPlayer == null) return;
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + seekStep);
            handler.sendEmptyMessage(100);
        } else {
            return;
        }
        scheduleAutoHide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window setup comes before setContentView, as window features must be requested before
        // content is added.
        setupWindow();
        setContentView(R.layout.activity_video_play_filter);

        initViews();
        initPlayer();


    }

    /**
     * Clears running before interrupting so the woken thread leaves its loop. The player is nulled
     * after release so the null checks in message 100 and the click handlers skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressThread != null) {
            running = false;
            progressThread.interrupt();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Pausing through pausePlayback also switches the button icon and keeps the controls shown
     * when the user returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            }
        }
    }

    /**
     * A touch down toggles the bars immediately and drops any pending auto-hide, so a tap either
     * reveals or hides them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeMessages(101);
            handler.sendEmptyMessage(101);
        }
        return super.onTouchEvent(event);
    }
}
