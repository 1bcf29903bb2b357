/*
 * Recording panel that plays a chosen music track and drives a progress bar and timer for the
 * recording. Tapping the music label toggles a SelectMusicView whose pick sets selectedMusic and
 * the label text. The video button then asks for confirmation and calls toggleRecording, which
 * passes a callback to VideoRecorder.playFile. The callback's onSuccess starts local playback and
 * the timer UI, and onComplete stops and releases them.
 */
package com.valdelix.macrochip.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lifecycle.TaskCallback;
import app.resolution.VideoRecorder;

import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.DensityUtil;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.mode.MusicBean;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.IOException;

public class VideoRecordView extends RelativeLayout implements View.OnClickListener {

    private ImageButton closeButton;
    private TextView musicTextView;
    private CustomButton videoButton;
    private Chronometer timeChronometer;
    private ProgressBar progressBar;
    private SelectMusicView musicView;

    public VideoRecordView(Context context) {
        this(context, null);
    }

    public VideoRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_edit, this);
        closeButton = findViewById(R.id.close_btn);
        musicTextView = findViewById(R.id.music_tv);
        videoButton = findViewById(R.id.video_btn);
        timeChronometer = findViewById(R.id.video_time_chronometer);
        // The tag holds the recording state as a Boolean; onClick casts it, so it must always be
        // set before a click.
        videoButton.setTag(false);
        progressBar = findViewById(R.id.progress_bar);
        musicView = findViewById(R.id.select_music_view);
        musicTextView.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        timeChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Adds one step of progress per chronometer tick; reaching the maximum stops
                // recording.
                progressBar.setProgress(progressBar.getProgress() + 1);
                if (progressBar.getProgress() >= progressBar.getMax()) {
                    //倒计时结束
                    DebugLog.info(getContext().getString(R.string.text_end_count));
                    toggleRecording(false);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel outside its children closes an open music picker.
                if (DensityUtil.isVisible(musicView)) {
                    musicView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Non-null only while the selected track is playing during a recording.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Requires selectedMusic to be set, since its path is read both here and inside the callback.
     */
    public void toggleRecording(boolean startVideo) {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onSuccess() {
                // Guards against starting a second player if onSuccess runs again before
                // onComplete.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(selectedMusic.getPath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The recording goes on without the track playing.
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                videoButton.setTag(true);
                videoButton.setBackgroundResource(R.drawable.ic_record_video_on);
                // For example, 95000 ms gives 95 s, so the bar max is 97 and recording stops about
                // two ticks after the track ends.
                int sec = (int) (selectedMusic.getDurationMs() / 1000);

                DebugLog.infoAll("sec", sec);
                progressBar.setMax(sec + 2);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                timeChronometer.setVisibility(View.VISIBLE);
                // Resets the base so the timer shows the time since recording started.
                timeChronometer.setBase(SystemClock.elapsedRealtime());
                timeChronometer.start();
                // Locks the music choice and hides the close button until onComplete restores
                // them.
                musicTextView.setEnabled(false);
                DensityUtil.setVisible(closeButton, false);
            }

            @Override
            public void onComplete() {
                videoButton.setTag(false);
                videoButton.setBackgroundResource(R.drawable.ic_record_video_off);
                progressBar.setVisibility(View.GONE);
                timeChronometer.setVisibility(View.INVISIBLE);
                timeChronometer.stop();
                // Null when playback failed to prepare or was never started.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                musicTextView.setEnabled(true);
                DensityUtil.setVisible(closeButton, true);
            }
        };
        VideoRecorder.playFile(startVideo, selectedMusic.getPath(), callback);
    }

    private MusicBean selectedMusic;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_tv:
                // Re-registered on each tap of the label; the latest listener replaces the
                // previous one.
                musicView.setOnSelectListener(new SelectMusicView.OnMusicSelectListener() {
                    @Override
                    public void onMusicSelected(MusicBean bean) {
                        // An empty path marks the "none" entry, which clears the selection and
                        // resets the label.
                        if (ByteUtils.isEmpty(bean.getPath())) {
                            musicTextView.setTextColor(Color.WHITE);
                            musicTextView.setText(R.string.text_select);
                            selectedMusic = null;
                        } else {
                            musicTextView.setTextColor(Color.parseColor("#118BD6"));
                            String format = String.format(getContext().getString(R.string.text_selected), bean.getName(), bean.getDuration());
                            musicTextView.setText(format);
                            selectedMusic = bean;
                        }
                    }
                });
                if (DensityUtil.isVisible(musicView)) {
                    musicView.setVisibility(View.GONE);
                } else {
                    musicView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.video_btn:
                if (DensityUtil.isVisible(musicView)) {
                    musicView.setVisibility(View.GONE);
                }
                if (selectedMusic == null) {
                    Toast.makeText(getContext(), R.string.text_hint_select, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A tag of false means idle, so this branch starts a recording after the user
                // confirms.
                if (!(boolean) videoButton.getTag()) {
                    //开启
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // Format arguments are name, duration and duration again, matching the
                    // text_start_video string.
                    builder.setMessage(String.format(getContext().getString(R.string.text_start_video), selectedMusic.getName(), selectedMusic.getDuration(), selectedMusic.getDuration()));
                    builder.setNegativeButton(R.string.text_cancel, null);
                    builder.setPositiveButton(R.string.text_comfir, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            toggleRecording(true);
                        }
                    });
                    builder.show();
                } else {
                    //关闭
                    toggleRecording(false);
                }
                break;
        }
    }

    /**
     * Attaches the caller's listener directly to the close button.
     */
    public void setOnCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
