/*
 * Runs a live camera preview for a streaming device and routes its frames to a renderer and a
 * recorder. onCreate creates an FHSDK play handle and, when PlayInfo.udpDevType is 7, plays
 * PlayInfo.RTSPUrl in a VideoPlayerView; otherwise it registers this activity for SDK stream and
 * frame callbacks and draws through EffectRenderer on a GLSurfaceView. Frames from update(byte[])
 * and StreamDataCallBack are turned into DataPackets by buildDataPacket, then either paced through
 * a PacketBuffer or pushed straight to EffectRenderer, and always pushed to RecordEngine. A
 * main-thread Handler sequences readiness polling, the location permission flow and the screenshot
 * thumbnail, and onDestroy tears everything down. Subclasses hook in through onYuvFrame,
 * onFrameShown and onStreamStopped.
 */
package app.preview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.drone.camera.gpu.effect.DefaultEffect;
import app.gpu.render.EffectRenderer;
import app.gpu.render.RecordEngine;
import app.gpu.tools.VertexCoords;
import app.lifecycle.CaptureListener;
import app.lifecycle.ControlListener;
import app.capture.ScreenshotManager;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.utils.BitmapUtil;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.CameraAngleSettings;
import com.valdelix.baselibrary.utils.CountryLocator;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LocationHelper;
import com.valdelix.baselibrary.utils.MediaFileUtils;
import com.valdelix.baselibrary.utils.PacketBuffer;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.squareprogressbar.SquareProgressBar;
import com.valdelix.macrochip.utronix.fpv.R;

import player.ijk.media.video.widget.OnCompletionListener;
import player.ijk.media.video.widget.OnErrorListener;
import player.ijk.media.video.widget.OnPreparedListener;
import player.ijk.media.video.widget.OnReceivedDataListener;
import player.ijk.media.video.widget.OnReceivedFrameListener;
import player.ijk.media.video.widget.OnReceivedRtcpSrDataListener;
import player.ijk.media.video.widget.PlayerOptions;
import player.ijk.media.video.widget.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as the SDK's notify, frame-update and stream-data callback, so the same instance is
 * registered on each play handle this class creates.
 */
public class PreviewActivity extends BaseActivity implements Define.CbDataInterface, Define.YUVDataCallBackInterface, Define.StreamDataCallBackInterface {
    /**
     * Frame size reported by update(int, int) and used for the next update(byte[]); it stays 0
     * until the SDK first reports a size.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Controls only whether update(byte[]) calls onYuvFrame; the RTSP frame listener calls
     * onYuvFrame regardless.
     */
    private boolean frameCallbackEnabled;
    protected FrameLayout rootLayout;
    protected View contentView;
    protected View loadingView;
    public VideoPlayerView videoPlayer;
    /**
     * Views faded out once the RTSP player is prepared; they are not used on the GL path.
     */
    private View[] overlayViews;
    private SquareProgressBar progressBar;
    /**
     * Built in setupIntroAnimation and started by message 3, so message 3 depends on
     * setupIntroAnimation having run.
     */
    private AnimatorSet shrinkAnimator;
    /**
     * Stays null unless initPacketBuffer matches the current band or device type; null means
     * frames skip pacing.
     */
    protected PacketBuffer packetBuffer;
    private GLSurfaceView glSurfaceView;
    /**
     * Passed to SquareProgressBar.updateProgress as the direction of each screenshot progress
     * update.
     */
    protected boolean progressClockwise = true;
    private boolean startupAnimationEnabled = true;
    protected String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    /**
     * Filled by requestLocationPermissions with the permissions not yet granted, then passed as
     * the request array.
     */
    protected List<String> missingPermissions = new ArrayList<>();
    // 1: poll until ready, 2: ready, 3: show the captured bitmap, 4: hide it
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Once ready, the activity is recreated so onCreate runs again and takes the
                    // ready branch, which sends message 2; removing pending 1s first stops a
                    // queued poll from recreating a second time.
                    if (AppContext.isReady()) {
                        messageHandler.removeMessages(1);
                        recreate();
                        return false;
                    }

                    // Not ready yet, so poll again in one second. The loop ends when isReady()
                    // turns true or the activity is destroyed.
                    messageHandler.sendEmptyMessageDelayed(1, 1000);
                } break;
                case 2: {
                    // Only transMode 0 marks the app context active here; location permissions are
                    // checked in either mode.
                    if (PlayInfo.transMode == 0) {
                        AppContext.getInstance().setActive(true);
                    }

                    requestLocationPermissions();
                } break;
                case 3: {
                    // The captured bitmap is shown full size and then shrunk toward a corner by
                    // shrinkAnimator, after which subclasses are told through onFrameShown.
                    loadingView.setVisibility(View.VISIBLE);
                    progressBar.setImageBitmap((Bitmap) msg.obj);
                    shrinkAnimator.start();
                    onFrameShown();
                } break;
                case 4: {
                    // Sent 400 ms after a capture starts, so the previous thumbnail is hidden and
                    // its bitmap dropped before the next one is shown.
                    loadingView.setVisibility(View.INVISIBLE);
                    progressBar.setImageBitmap(null);
                    onStreamStopped();
                } break;
            }
            return false;
        }
    });

    /**
     * Empty by default; subclasses override it to react when the thumbnail is hidden.
     */
    protected void onStreamStopped() { }

    protected void onFrameShown() { }

    /**
     * Called from update(byte[]) with the SDK-reported size, and from the RTSP frame listener with
     * PlayInfo.frameWidth and PlayInfo.frameHeight.
     */
    protected void onYuvFrame(byte[] yuv, int width, int height) { }

    @Override
    public void cb_data(int what, byte[] data, int len) {
        handleEvent(what, data, len);
    }

    public void setOverlayViews(View... freezeViews) {
        overlayViews = freezeViews;
    }

    /**
     * Options are set before setVideoPath in onCreate, so they apply to the first stream opened;
     * the error-restart path reuses the same player without setting them again.
     */
    private void configurePlayer(VideoPlayerView videoPlayer) {
        PlayerOptions options = PlayerOptions.create();
        options.setLong("mediacodec", 0);
        options.setLong("rtp-jpeg-parse-packet-method", 2);

        options.setLong("readtimeout", 5000000);
        options.setLong("preferred-image-type", 0);
        options.setLong("image-quality-min", 2);
        options.setLong("image-quality-max", 20);

        options.setLong("preferred-video-type", 2);
        options.setLong("video-need-transcoding", 1);
        options.setLong("mjpeg-pix-fmt", 1);
        options.setLong("video-quality-min", 2);
        options.setLong("video-quality-max", 20);
        options.setLong("x264-option-preset", 0);
        options.setLong("x264-option-tune", 5);
        options.setLong("x264-option-profile", 1);
        options.setString("x264-params", "crf=20");

        videoPlayer.setOptions(options);
    }

    public void setFrameCallbackEnabled(boolean enabled) {
        frameCallbackEnabled = enabled;
    }

    public void restartStream() {
        // Device 53 waits 500 ms before rendering is re-enabled; every other device re-enables in
        // the next main-loop pass.
        restartStreamWithCallback(null, (PlayInfo.deviceId == 53) ? 500 : 0);
    }

    /**
     * Rendering is switched off first, so no frames are drawn during the stream switch. With
     * doubleCameraType 1, the device itself is told to switch through command 11, whose second
     * byte is the target mode (1 when streamMode is 0, else 0), and PlayInfo.streamMode is left
     * unchanged here. Otherwise the whole play handle is torn down in the same order as onDestroy,
     * streamMode is flipped and frameCacheNum is set to match (mode 0 gives 0, mode 1 gives 1). A
     * new handle is then set up from a fresh PlayInfo, so the new values take effect before
     * startPlay.
     */
    public void restartStreamWithCallback(final ControlListener listener, int delayMillis) {
        EffectRenderer.getInstance().setRenderEnabled(false);

        if (listener != null) {
            listener.onStart();
        }

        if (PlayInfo.doubleCameraType == 1) {
            AppContext.getInstance().sendCommand(new byte[] {
                11,
                PlayInfo.streamMode == 0 ? (byte) 1 : (byte) 0
            });
        } else {
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterStreamDataCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);
            // Flipping before createPlayHandle and setPlayInfo means the new handle is configured
            // with the new mode.
            PlayInfo.streamMode = PlayInfo.streamMode == 0 ? 1 : 0;
            PlayInfo.frameCacheNum = PlayInfo.streamMode == 0 ? 0 : 1;
            FHSDK.handle = FHSDK.createPlayHandle();
            FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());
            FHSDK.registerNotifyCallBack(FHSDK.handle, this);
            FHSDK.registerUpdateCallBack(FHSDK.handle, this);
            FHSDK.registerStreamDataCallBack(FHSDK.handle, this);
            FHSDK.startPlay(FHSDK.handle);
        }

        Handler delayHandler = new Handler();
        // The listener's onStart and onStop bracket the whole switch; onStop only runs after
        // delayMillis, once rendering is enabled again.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Mode 1 with POSITIVE or REVERSE picks the matching mirror coordinates, and mode
                // 0 with any direction but NONE picks the single-stream mirror; every other
                // combination keeps whatever coordinates the renderer already had.
                if (PlayInfo.mrDirection == PlayInfo.MRDirection.POSITIVE && PlayInfo.streamMode == 1) {
                    EffectRenderer.getInstance().setTextureCoords(VertexCoords.POSITIVE_MIRROR_COORDS);
                } else if (PlayInfo.mrDirection == PlayInfo.MRDirection.REVERSE && PlayInfo.streamMode == 1) {
                    EffectRenderer.getInstance().setTextureCoords(VertexCoords.REVERSE_MIRROR_COORDS);
                }

                if (PlayInfo.mrDirection != PlayInfo.MRDirection.NONE && PlayInfo.streamMode == 0) {
                    EffectRenderer.getInstance().setTextureCoords(VertexCoords.SINGLE_STREAM_MIRROR_COORDS);
                }

                EffectRenderer.getInstance().setRenderEnabled(true);

                if (listener != null) {
                    listener.onStop();
                }
            }
        }, delayMillis);
    }

    private void bindPlayerListeners() {
        videoPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayerView mp) {
                // Each overlay view fades from alpha 1 to 0 over one second when playback is
                // ready.
                if (overlayViews != null && overlayViews.length > 0) {
                    for (View freezeView : overlayViews) {
                        ObjectAnimator introAnimation = ObjectAnimator.ofFloat(freezeView, "alpha", 1, 0);
                        introAnimation.setDuration(1000);
                        introAnimation.start();
                    }
                }
            }
        });
        videoPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(VideoPlayerView mp, int what, int extra) {
                // Stop and release are posted to the view's queue instead of being run inside the
                // error callback.
                videoPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.stopPlayback();
                        videoPlayer.release(true);
                        videoPlayer.stopBackgroundPlay();
                    }
                });

                // After 1.5 s the same player is restarted on the same URL, with the render and
                // aspect settings onCreate used; returning true marks the error as handled.
                videoPlayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.setRender(2);
                        videoPlayer.setAspectRatio(1);
                        videoPlayer.setVideoPath(PlayInfo.RTSPUrl);
                        videoPlayer.start();
                    }
                }, 1500);
                return true;
            }
        });
        videoPlayer.setOnReceivedRtcpSrDataListener(new OnReceivedRtcpSrDataListener() {
            @Override
            public void onReceivedRtcpSrData(VideoPlayerView mp, byte[] sei) {

            }
        });
        videoPlayer.setOnReceivedDataListener(new OnReceivedDataListener() {
            @Override
            public void onReceivedData(VideoPlayerView mp, byte[] sei) {

            }
        });
        videoPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayerView mp) {
                // When the stream ends, the player is only released; unlike onError, nothing
                // restarts it.
                videoPlayer.stopPlayback();
                videoPlayer.release(true);
                videoPlayer.stopBackgroundPlay();
            }
        });
        videoPlayer.setOnReceivedFrameListener(new OnReceivedFrameListener() {
            @Override
            public void onReceivedFrame(VideoPlayerView mp, byte[] rawData, int offset, int len, int type) {
                // Frames are forwarded with PlayInfo's size, not frameWidth and frameHeight, and
                // frameCallbackEnabled is not checked.
                onYuvFrame(rawData, PlayInfo.frameWidth, PlayInfo.frameHeight);
            }
        });
    }

    private void setupIntroAnimation() {
        // ScreenshotManager calls back from a capture: onStart and onBitmap are turned into
        // messages 4 and 3 for the main thread, and onProgress updates the square progress bar.
        ScreenshotManager.getInstance().setCallback(new CaptureListener() {
            @Override
            public void onStart() {
                messageHandler.sendEmptyMessageDelayed(4, 400);
            }

            @Override
            public void onProgress(int progress) {
                progressBar.updateProgress(progress, progressClockwise);
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
                Message message = new Message();
                message.what = 3;
                message.obj = bitmap;
                messageHandler.sendMessage(message);
            }
        });

        // Shrinks the preview to 20% and moves it up and to the right. On a 1920x1080 screen,
        // translationY is 300 - 540 = -240 and translationX is 960 - 400 = 560.
        ObjectAnimator animator_sx = ObjectAnimator.ofFloat(loadingView, "scaleX", 1f, 0.2f);
        ObjectAnimator animator_sy = ObjectAnimator.ofFloat(loadingView, "scaleY", 1f, 0.2f);
        ObjectAnimator animator_ty = ObjectAnimator.ofFloat(loadingView, "translationY", 0, (300 - ScreenUtils.getScreenHeight(this) / 2));
        ObjectAnimator animator_tx = ObjectAnimator.ofFloat(loadingView, "translationX", 0, (ScreenUtils.getScreenWidth(this) / 2 - 400));

        shrinkAnimator = new AnimatorSet();
        shrinkAnimator.playTogether(animator_sx, animator_sy, animator_ty, animator_tx);
        shrinkAnimator.setDuration(300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        FileLogger.log(PlayInfo.string());

        // The play handle and notify callback are set up before AppContext.init.
        FHSDK.handle = FHSDK.createPlayHandle();
        FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());

        FHSDK.registerNotifyCallBack(FHSDK.handle, this);
        AppContext.getInstance().init();

        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);

        // Type 7 plays RTSP through ijkplayer; the SDK handle is still created and started below,
        // but only the other types register stream and frame callbacks on it.
        if (PlayInfo.udpDevType == 7) {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            videoPlayer = new VideoPlayerView(this);
            videoPlayer.setBackgroundColor(Color.BLACK);
            videoPlayer.setRender(2);
            videoPlayer.setAspectRatio(1);
            // Index 0 keeps the video under the loading view and any subclass layout added later.
            rootLayout.addView(videoPlayer, 0);
            bindPlayerListeners();
            configurePlayer(videoPlayer);
            videoPlayer.setVideoPath(PlayInfo.RTSPUrl);
            videoPlayer.start();
        } else {
            // Registers the callbacks that deliver frames to StreamDataCallBack and to both update
            // overloads.
            FHSDK.registerStreamDataCallBack(FHSDK.handle, this);
            FHSDK.registerUpdateCallBack(FHSDK.handle, this);

            glSurfaceView = new GLSurfaceView(this);
            FrameLayout.LayoutParams glParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            glSurfaceView.setLayoutParams(glParams);
            rootLayout.addView(glSurfaceView, 0);

            // The renderer draws onto this surface with DefaultEffect until onDestroy calls
            // release.
            EffectRenderer.getInstance().attach(glSurfaceView, new DefaultEffect());
        }

        // The thumbnail layer sits above the video surface and stays invisible until message 3.
        loadingView = LayoutInflater.from(this).inflate(R.layout.capture_preview, null);
        rootLayout.addView(loadingView);

        progressBar = (SquareProgressBar) loadingView.findViewById(R.id.capture_progress);
        progressBar.setWidth(10);
        progressBar.setColor("#FFFFFF");
        progressBar.setRoundedCorners(true, 40);
        progressBar.setProgress(100);
        loadingView.setVisibility(View.INVISIBLE);

        // Calls the View overload, so rootLayout becomes the window content; the int overload
        // below then adds subclass layouts on top of it.
        setContentView(rootLayout);

        // If not ready, polling starts and ends in recreate; if ready, message 2 runs on a later
        // main-loop pass, after onCreate returns.
        if (!AppContext.isReady()) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            messageHandler.sendEmptyMessage(2);
        }

        // startPlay runs on its own thread, so onCreate does not wait for it.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                FHSDK.startPlay(FHSDK.handle);
            }
        };
        t.start();

        if (startupAnimationEnabled) {
            setupIntroAnimation();
        }

        ScreenUtils.systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        // Runs last, after the device type in PlayInfo is known; frames already pushed through
        // update(byte[]) before this see a null buffer and go straight to the renderer.
        initPacketBuffer();
    }

    /**
     * Sets the static drain interval and threshold of PacketBuffer for a few known devices, then
     * creates one buffer. For the 5.8G band, the interval follows the frame rate: 30 fps gives
     * 1000000 / 30 = 33333 µs, and frameRate must not be 0. The fixed values 66666, 40000 and
     * 33333 match 15, 25 and 30 fps. Other devices get no buffer.
     */
    protected void initPacketBuffer() {
        if (PlayInfo.bandId == PlayInfo.Band._8822CS_58G_202.getId()) {
            PacketBuffer.drainIntervalMicros = 1000000 / PlayInfo.frameRate;
            PacketBuffer.drainThreshold = 2;
            packetBuffer = new PacketBuffer();
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280) {
            PacketBuffer.drainIntervalMicros = 66666;
            PacketBuffer.drainThreshold = 2;
            packetBuffer = new PacketBuffer();
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2_7K || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_2K) {
            PacketBuffer.drainIntervalMicros = 40000;
            PacketBuffer.drainThreshold = 2;
            packetBuffer = new PacketBuffer();
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI2K) {
            PacketBuffer.drainIntervalMicros = 33333;
            PacketBuffer.drainThreshold = 2;
            packetBuffer = new PacketBuffer();
        } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
            PacketBuffer.drainIntervalMicros = 33333;
            PacketBuffer.drainThreshold = 5;
            packetBuffer = new PacketBuffer();
        }

        if (packetBuffer != null) {
            FileLogger.log(String.format("默认CacheFrame LIMIT_SIZE=%s DELAYED_TIME=%s", PacketBuffer.drainThreshold, PacketBuffer.drainIntervalMicros));
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: stops and frees the SDK handle, releases the player if there is one,
        // stops readiness polling, releases the renderer, marks the app inactive and empties the
        // buffer.
        super.onDestroy();
        FHSDK.stopPlay(FHSDK.handle);
        FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
        FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
        FHSDK.unRegisterStreamDataCallBack(FHSDK.handle);
        FHSDK.cleanPlayHandle(FHSDK.handle);
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer.release(true);
        }
        messageHandler.removeMessages(1);
        EffectRenderer.getInstance().release();
        AppContext.getInstance().setActive(false);
        if (packetBuffer != null) {
            packetBuffer.clear();
        }
    }

    /**
     * Event 0 carries a saved file path, decoded with the default charset, and tells the media
     * scanner about it so the file shows up. Event 4 goes to AppContext.handleNotify. Every other
     * code, including the 5 sent by StreamDataCallBack, is ignored.
     */
    public void handleEvent(int what, byte[] rawData, int len) {
        switch (what) {
            case 0:
                String fileName = new String(rawData, 0, rawData.length);
                if (!ByteUtils.isEmpty(fileName)) {
                    MediaFileUtils.notifyMediaScanner(this, new File(fileName));
                }
                break;
            case 4:
                AppContext.getInstance().handleNotify();
                break;
        }
    }

    private void requestLocationPermissions() {
        // Only 5G devices look up a country code. If all permissions are already granted, the
        // lookup runs at once; otherwise the result arrives in onRequestPermissionsResult with
        // code 2019.
        if (PlayInfo.is5G()) {
            for (String permission : locationPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission);
                }
            }
            if (ByteUtils.isEmptyCollection(missingPermissions)) {
                updateCountryCode();
            } else {
                int requestCode = 2019;
                ActivityCompat.requestPermissions(this,
                        missingPermissions.toArray(new String[missingPermissions.size()]),
                        requestCode);
            }
        }
    }

    /**
     * Device types 10 and 11 send encoded images, which are decoded to a bitmap; an image that does
     * not decode gives no packet (null), which the renderer and the recorder skip. Everything else
     * is treated as planar YUV 4:2:0: Y is width*height bytes, followed by U and V at a quarter of
     * that each. At 1280x720 that is Y 921600, U 230400 and V 230400, so rawData must hold at
     * least 1382400 bytes.
     */
    private DataPacket buildDataPacket(int width, int height, byte[] rawData) {
        DataPacket packet;

        if (PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);

            if (bitmap != null) {
                // Sub-camera frames on devices 50 and 51 in mode 1 are rotated by the configured
                // angle and then scaled back to their decoded size, so the packet keeps the
                // original width and height.
                if ((PlayInfo.deviceId == 50 || PlayInfo.deviceId == 51) && PlayInfo.streamMode == 1) {
                    int width_ = bitmap.getWidth();
                    int height_ = bitmap.getHeight();
                    bitmap = BitmapUtil.rotateBitmap(bitmap, CameraAngleSettings.getInstance().getSubCameraAngle());
                    bitmap = BitmapUtil.scaleBitmap(bitmap, width_, height_);
                }
            } else {
                return null;
            }

            packet = new DataPacket();
            packet.setYuv(false);
            packet.setBitmap(bitmap);
            packet.setWidth(bitmap.getWidth());
            packet.setHeight(bitmap.getHeight());
        } else {
            byte[] y = new byte[width * height];
            byte[] u = new byte[width * height / 4];
            byte[] v = new byte[width * height / 4];
            System.arraycopy(rawData, 0, y, 0, y.length);
            System.arraycopy(rawData, y.length, u, 0, u.length);
            System.arraycopy(rawData, y.length + u.length, v, 0, v.length);
            packet = new DataPacket();
            packet.setYuv(true);
            packet.setY(y);
            packet.setU(u);
            packet.setV(v);
            packet.setBitmap(null);
            packet.setWidth(width);
            packet.setHeight(height);
        }

        return packet;
    }

    /**
     * Uses the last known location, not a fresh fix, so a null location or an unknown country ends
     * the lookup with nothing sent. The code is only sent when its lowercase form differs from
     * AppContext.countryCode.
     */
    private void updateCountryCode() {
        LocationHelper locationHelper = new LocationHelper(this);
        Location location = locationHelper.getLastKnownLocation();
        if (location != null) {
            FileLogger.log(location.toString());
            Country country = CountryLocator.locateCountry(this, location);
            if (country != null) {
                final String countryCode = country.getId().toLowerCase();
                if (!countryCode.equals(AppContext.countryCode)) {
                    FileLogger.log("设置国家码:" + countryCode);

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // The post-decrement test passes for 3, 2, 1 and 0, so the code is
                            // sent four times, one second apart, on this background thread instead
                            // of the main thread.
                            int repeatTimes = 3;

                            while (repeatTimes-- >= 0) {
                                AppContext.getInstance().setCountryCode(countryCode);

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    thread.start();
                }
            }
        }
    }

    /**
     * Stream frames go straight to the renderer and the recorder and never through packetBuffer.
     * The 0x0 size gives pixel data only on the device types 10 and 11 branch, which uses the
     * bitmap's own size.
     */
    @Override
    public void StreamDataCallBack(int handle, int length, Define.FrameHead frameHead, byte[] data, int type) {
        handleEvent(5, null, 0);
        DataPacket packet = buildDataPacket(0, 0, data);
        EffectRenderer.getInstance().pushFrame(packet);
        RecordEngine.getInstance().pushFrame(packet);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user answered; without a grant, the last known location can be null
        // and nothing is sent.
        if (2019 == requestCode) {
            updateCountryCode();
        }
    }

    /**
     * Subclasses that call this after super.onCreate get their layout stacked on top of the video
     * and thumbnail layers, since rootLayout already exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        rootLayout.addView(contentView);
    }

    @Override
    public void update(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    public void update(byte[] rawData) {
        if (frameCallbackEnabled) {
            onYuvFrame(rawData, frameWidth, frameHeight);
        }

        DataPacket packet = buildDataPacket(frameWidth, frameHeight, rawData);

        // With a buffer, frames are paced through it. Without one, they go straight to the
        // renderer, which skips a frame that did not decode. The recorder always gets every frame
        // at once.
        if (packetBuffer != null && packet != null) {
            packetBuffer.offer(packet);
        } else {
            EffectRenderer.getInstance().pushFrame(packet);
        }

        RecordEngine.getInstance().pushFrame(packet);
    }
}
