/*
 * Stand-in for the customised ijkplayer's video widget (an RTSP player, not served; a player is
 * not rebuilt here): it hands the path to android.media.MediaPlayer, shows it on its surface and
 * calls the listeners as the player would. It sees no stream data, so the data and frame
 * listeners are kept but never called, and recording only reports its start and its end
 * (the file that the real player writes is not written).
 */
package player.ijk.media.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

import player.media.MediaType;
import player.media.OnRecordVideoListener;

public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayer player;
    private String path;
    private int render;
    private int aspectRatio;
    private PlayerOptions options;
    private String recordPath;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnReceivedDataListener onReceivedDataListener;
    private OnReceivedRtcpSrDataListener onReceivedRtcpSrDataListener;
    private OnReceivedFrameListener onReceivedFrameListener;
    private OnRecordVideoListener onRecordVideoListener;

    public VideoPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setRender(int render) {
        this.render = render;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setOptions(PlayerOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void start() {
        if (player != null) {
            player.start();
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(this, what, extra));
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        });
        try {
            player.setDataSource(path);
            if (getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (onErrorListener != null) {
                onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    /** The stand-in plays nothing in the background. */
    public void stopBackgroundPlay() {
        stopPlayback();
    }

    public void startRecord(String dir, String tag, int width, int height) {
        recordPath = new File(dir, tag + ".mp4").getPath();
        post(() -> reportRecord(0, null));
    }

    public void stopRecord() {
        final String url = recordPath;
        recordPath = null;
        post(() -> reportRecord(1, url));
    }

    private void reportRecord(int status, String url) {
        if (onRecordVideoListener != null) {
            onRecordVideoListener.onRecordVideo(MediaType.VIDEO, status, url);
        }
    }

    public void setOnRecordVideoListener(OnRecordVideoListener listener) {
        onRecordVideoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnReceivedDataListener(OnReceivedDataListener listener) {
        onReceivedDataListener = listener;
    }

    public void setOnReceivedRtcpSrDataListener(OnReceivedRtcpSrDataListener listener) {
        onReceivedRtcpSrDataListener = listener;
    }

    public void setOnReceivedFrameListener(OnReceivedFrameListener listener) {
        onReceivedFrameListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
