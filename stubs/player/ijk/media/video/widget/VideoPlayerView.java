/*
 * Stand-in for the customised ijkplayer's video widget (an RTSP player, not served; a player is
 * not rebuilt here). It plays nothing, as there is no RTSP stream to be had here: start() needs no
 * surface and reports onPrepared to the app once, on the main thread, until stopPlayback. It sees
 * no stream, so the error, completion, data and frame listeners are never called and not kept;
 * the render, aspect ratio and options settings have nothing to apply to. Recording only reports
 * its start and its end (the file that the real player writes is not written).
 */
package player.ijk.media.video.widget;

import android.content.Context;
import android.view.SurfaceView;

import java.io.File;

import player.media.MediaType;
import player.media.OnRecordVideoListener;

public class VideoPlayerView extends SurfaceView {

    private boolean started;
    private String recordPath;
    private OnPreparedListener onPreparedListener;
    private OnRecordVideoListener onRecordVideoListener;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public void setRender(int render) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void setOptions(PlayerOptions options) {
    }

    public void setVideoPath(String path) {
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (started && onPreparedListener != null) {
                    onPreparedListener.onPrepared(VideoPlayerView.this);
                }
            }
        });
    }

    public void stopPlayback() {
        started = false;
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
        post(new Runnable() {
            @Override
            public void run() {
                reportRecord(0, null);
            }
        });
    }

    public void stopRecord() {
        final String url = recordPath;
        recordPath = null;
        post(new Runnable() {
            @Override
            public void run() {
                reportRecord(1, url);
            }
        });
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
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnReceivedDataListener(OnReceivedDataListener listener) {
    }

    public void setOnReceivedRtcpSrDataListener(OnReceivedRtcpSrDataListener listener) {
    }

    public void setOnReceivedFrameListener(OnReceivedFrameListener listener) {
    }
}
