/*
 * Handles photo capture, video recording, recording during playback, display scaling, mirroring
 * and freeze for the preview. It does this by setting static state on ScreenshotManager,
 * EffectRenderer, RecordEngine, PreviewResolver and AppContext. The photo and recording methods
 * choose a resolution from PlayInfo's device fields when none is given. Recording then goes
 * through either the activity's video player or RecordEngine, and the device is told to start or
 * stop over TCP or UDP. setRecording and playFileWithPixel store their callback in statusListener,
 * which reportError later reports to on the main thread. All callers share one freeze flag and one
 * mirror cooldown flag.
 */
package app.resolution;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.capture.ScreenshotManager;
import app.gpu.render.EffectRenderer;
import app.gpu.render.RecordEngine;
import app.gpu.render.RenderContext;
import app.gpu.tools.VertexCoords;
import app.lifecycle.ReadyListener;
import app.lifecycle.SimpleCallback;
import app.lifecycle.StateListener;
import app.lifecycle.TaskCallback;
import app.preview.AppContext;
import app.preview.PreviewActivity;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.CameraAngleSettings;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.MediaFileUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;

import player.media.MediaType;
import player.media.OnRecordVideoListener;

import java.io.File;
import java.io.IOException;

/**
 * 保存文件
 */

public class VideoRecorder {

    /**
     * Path of the latest file started through RecordEngine by setRecording; playFileWithPixel uses
     * its own local path and leaves this unchanged.
     */
    public static String lastFilePath;
    /**
     * Freeze state flipped by toggleFreeze and passed to EffectRenderer; it starts false, so the
     * first call freezes.
     */
    private static boolean frozen;
    /**
     * True from the start of a mirror toggle until its delayed runnable runs; while set, further
     * toggle requests are dropped without calling their listener.
     */
    private static boolean mirrorBusy;
    /**
     * Callback that reportError reports to; replaced by each RecordEngine-path call of
     * setRecording and each playFileWithPixel call with a non-null path, and never cleared.
     */
    private static TaskCallback statusListener;

    // ------------------------------------------------------------------

    public static void takePhoto(Activity activity, MediaPixel mediaPixel,
                                 Watermark watermark, SimpleCallback callback) {

        /**
         * 拍照裁剪
         */
        ScreenshotManager.getInstance().setResizeEnabled(true);

        /*
         * 拍照分辨率
         */
        if (null == mediaPixel) {
            // No resolution given, so one is picked from the device type and id, tested in this
            // order; e.g. a UDP_1080 device gets P_1080, deviceId 1 gets P_720, and a device
            // matching no test leaves mediaPixel null.
            mediaPixel = PlayInfo.deviceType == PlayInfo.DeviceType.UDP_4K
                    ? MediaPixel.P_4K
                    : (PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType
                            || PlayInfo.DeviceType.UDP_1080 == PlayInfo.deviceType
                            || PlayInfo.DeviceType.I_1080 == PlayInfo.deviceType)
                    ? MediaPixel.P_1080
                    : (PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048
                                || PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_2048_2048)
                            ? MediaPixel.P_4K
                    : (PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId())
                            ? MediaPixel.P_1080
                            : (PlayInfo.deviceId == 1
                                    || PlayInfo.deviceId == 2
                                    || PlayInfo.deviceType == PlayInfo.DeviceType.HI25K)
                                    ?   MediaPixel.P_720 :
                            null;

            //其他设备关闭拍照裁剪
            if (null == mediaPixel) {
                // With no resolution chosen, resizing is switched back off; a caller-supplied
                // mediaPixel always leaves it on.
                ScreenshotManager.getInstance().setResizeEnabled(false);
            }

        }

        // Photos use PreviewResolverLegacy while recording uses PreviewResolver; a null mediaPixel
        // is passed on as is.
        PreviewResolverLegacy.setPixelResolution(mediaPixel);
        ScreenshotManager.getInstance().setWatermark(watermark);
        ScreenshotManager.getInstance().setFinishCallback(callback);

        /**
         * 预览视频(GL)
         */
        File image = MediaFileUtils.createImageFile(AppContext.mediaDir);
        // The output file is handed to the renderer after the resolution, watermark and finish
        // callback are configured.
        EffectRenderer.getInstance().setOutputFile(image);
    }

    /**
     * 无水印拍照
     */
    public static void takePhoto(PreviewActivity activity,
                                 MediaPixel mediaPixel,
                                 SimpleCallback callback){
        // Delegates with a null watermark.
        takePhoto(activity, mediaPixel, null,callback);
    }

    // ------------------------------------------------------------------

    public static void setRecording(final PreviewActivity activity, final boolean recording,
                                    boolean microphone, MediaPixel mediaPixel, int frameRate,
                                    boolean useHardware, final TaskCallback callback) {

        // Used only on the RecordEngine path: engine start maps to onSuccess and engine stop to
        // onComplete, and a null callback is ignored.
        RecordEngine.Callback recordCallback = new RecordEngine.Callback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onStop() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        };

        //udpDevType 为 7 时由播放器录像
        if (7 == PlayInfo.udpDevType && activity != null) {
            // Player path, taken for udpDevType 7 with a non-null activity. The activity's
            // videoPlayer records and statusListener is not updated, so reportError still targets
            // an earlier callback.
            if (recording) {
                String datePath = MediaFileUtils.ensureDirectory(AppContext.mediaDir);
                String videoTag = MediaFileUtils.getTimestampTag();
                int width = -1;
                int height = -1;

                // Width and height stay -1 when no resolution is given; otherwise they are read
                // from PreviewResolver after it is set to mediaPixel.
                if (mediaPixel != null){
                    PreviewResolver.setPixelResolution(mediaPixel);
                    width = PreviewResolver.width;
                    height = PreviewResolver.height;
                }

                // A failure while starting is reported through onError, and the listener below is
                // still registered afterwards.
                try {
                    activity.videoPlayer.startRecord(datePath,videoTag,width,height);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != callback)
                        callback.onError(e);
                }

            } else {
                activity.videoPlayer.stopRecord();
            }

            // Registered on both start and stop calls, after the start or stop request has already
            // been made.
            activity.videoPlayer.setOnRecordVideoListener(new OnRecordVideoListener() {
                @Override
                public void onRecordVideo(MediaType mediaType, int status, String url) {
                    // A negative status is an error, handed to the callback's onError. Status 0
                    // means recording started. Any positive status means it finished, and url is
                    // the file to add to the media scanner.
                    if (status < 0) {
                        DebugLog.error("录像发生错误");
                        if (null != callback)
                            callback.onError(new IOException("recording status " + status));
                    } else if (status == 0) {
                        if (null != callback)
                            callback.onSuccess();
                    } else {
                        if (!ByteUtils.isEmpty(url)) {
                            MediaFileUtils.notifyMediaScanner(activity, new File(url));
                        }
                        if (null != callback)
                            callback.onComplete();
                    }
                }
            });
        } else {
            // RecordEngine path, also taken when activity is null even if udpDevType is 7.
            statusListener = callback;

            // Recording starts only when udpDevType is non-zero; a start request with udpDevType 0
            // falls into the stop branch below.
            if (recording && 0 != PlayInfo.udpDevType) {

                /*
                 * 未指定分辨率时按设备选择录像分辨率
                 */
                if (null == mediaPixel) {
                    // Tested in order and the first match wins. For example, when the first test
                    // fails, pixelId 25 gives P_720 and forces frameRate to 25, and pixelId 35
                    // gives P_1080 with the caller's rate. No match leaves mediaPixel null.
                    if ((PlayInfo.deviceId == 50 || PlayInfo.deviceId == 51) && PlayInfo.streamMode == 1) {
                        mediaPixel = MediaPixel.P_480;
                    } else if (PlayInfo.pixelId >= 19 && PlayInfo.pixelId < 30) {
                        mediaPixel = MediaPixel.P_720;
                        frameRate = 25;
                    } else if ((PlayInfo.pixelId >= 30 && PlayInfo.pixelId < 40) || PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()) {
                        mediaPixel = MediaPixel.P_1080;
                    } else if (PlayInfo.isVGA()) {
                        mediaPixel = MediaPixel.P_720;
                        frameRate = 25;
                    } else if (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K) {
                        mediaPixel = MediaPixel.P_720;
                    }
                }

                // Applied even when mediaPixel is still null.
                PreviewResolver.setPixelResolution(mediaPixel);
                /**
                 * 设置视频文件路径，开始录像
                 */
                lastFilePath = MediaFileUtils.createVideoPath(AppContext.mediaDir);

                DebugLog.debugAll("record frameRate = " , frameRate , useHardware);

                // Set before startRecording, so the rate chosen above, including a forced 25, is
                // in place when recording begins.
                RecordEngine.getInstance().setFrameRate(frameRate);
                RecordEngine.getInstance().startRecording(lastFilePath, microphone, useHardware, recordCallback);

                // The device start command is sent only when the device is not VGA and is not an
                // Mr100 in stream mode 1; transMode 0 selects TCP, any other value UDP.
                if (!PlayInfo.isVGA()) {
                    if (!PlayInfo.isMr100() || PlayInfo.streamMode != 1) {
                        if (PlayInfo.transMode == 0) {
                            AppContext.getInstance().startRecordingTcp();
                        } else {
                            AppContext.getInstance().startRecordingUdp();
                        }
                    } else {
                        DebugLog.debug("Mr100不发送录像开始指令");
                    }

                } else {
                    DebugLog.debug("872不发送录像开始指令");
                }
            } else {

                // Stop path, also taken for a start request when udpDevType is 0. The device stop
                // command follows the same VGA, Mr100 and transMode rules as the start command.
                RecordEngine.getInstance().stopRecording();
                if (!PlayInfo.isVGA()) {
                    if (!PlayInfo.isMr100() || PlayInfo.streamMode != 1) {
                        if (PlayInfo.transMode == 0) {
                            AppContext.getInstance().stopRecordingTcp();
                        } else {
                            AppContext.getInstance().stopRecordingUdp();
                        }
                    } else {
                        DebugLog.debug("Mr100不发送录像结束指令");
                    }
                } else {
                    DebugLog.debug("872不发送录像结束指令");
                }
            }
        }
    }

    /**
     * Passes PlayInfo.frameRate and useHardware false to setRecording.
     */
    public static void setRecordingDefaultRate(PreviewActivity activity, boolean shouldRecord, boolean shouldRecordAudio, MediaPixel mediaPixel, TaskCallback callback) {
        setRecording(activity, shouldRecord, shouldRecordAudio, mediaPixel, PlayInfo.frameRate, false, callback);
    }

    // ------------------------------------------------------------------

    public static void playFile(final boolean recording, String videoPath, final TaskCallback callback) {
        // Delegates with no resolution, so one is chosen from the device fields.
        playFileWithPixel(recording,videoPath,null,callback);
    }

    /**
     * 回放录像
     */
    public static void playFileWithPixel(final boolean recording, String videoPath, MediaPixel mediaPixel, final TaskCallback callback) {

        // A null path returns before statusListener or the playback source is touched.
        if (null == videoPath) {
            return;
        }

        RecordEngine.Callback recordCallback = new RecordEngine.Callback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onStop() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        };

        // Stored before the early return below, so reportError targets this callback even when
        // nothing is recorded.
        statusListener = callback;

        /**
         * 设置回放路径
         */
        RecordEngine.getInstance().setSource(videoPath);

        // The playback source is already set at this point; recording is skipped when udpDevType
        // is 0 or 7 or AppContext reports no connection.
        if (0 == PlayInfo.udpDevType || !AppContext.isConnected() || 7 == PlayInfo.udpDevType) {
            return;
        }

        if (recording) {

            /*
             * 未指定分辨率时按设备选择录像分辨率
             */
            if (null == mediaPixel) {
                // Same device order as setRecording, but no frame rate is forced and VGA and HI25K
                // share one P_720 case; unmatched devices give null.
                mediaPixel = (PlayInfo.deviceId == 50 || PlayInfo.deviceId == 51) && PlayInfo.streamMode == 1
                        ? MediaPixel.P_480
                        : (PlayInfo.pixelId >= 19 && PlayInfo.pixelId < 30)
                        ? MediaPixel.P_720
                        : (PlayInfo.pixelId >= 30 && PlayInfo.pixelId < 40) || PlayInfo.deviceId == PlayInfo.DeviceId._8626_5G_8801_8603_1080P.getId()
                        ? MediaPixel.P_1080 :
                        PlayInfo.isVGA() || (PlayInfo.deviceType == PlayInfo.DeviceType.HI25K)
                                ?MediaPixel.P_720
                                :null ;
            }

            PreviewResolver.setPixelResolution(mediaPixel);


            /**
             * 设置视频文件路径，开始录像
             */
            String lastFilePath = MediaFileUtils.createVideoPath(AppContext.mediaDir);

            // Records at PlayInfo.frameRate with microphone and useHardware both false, into a
            // path held only in a local variable.
            RecordEngine.getInstance().setFrameRate(PlayInfo.frameRate);
            RecordEngine.getInstance().startRecording(lastFilePath, false, false, recordCallback);


            // Unlike setRecording, the device command here depends only on VGA and transMode; an
            // Mr100 in stream mode 1 still receives it.
            if (!PlayInfo.isVGA()) {
                if (PlayInfo.transMode == 0) {
                    AppContext.getInstance().startRecordingTcp();
                } else {
                    AppContext.getInstance().startRecordingUdp();
                }
            }
        }
        else {

            // Runs whenever recording is false, including when no recording was started.
            RecordEngine.getInstance().stopRecording();
            if (!PlayInfo.isVGA()) {
                if (PlayInfo.transMode == 0) {
                    AppContext.getInstance().stopRecordingTcp();
                } else {
                    AppContext.getInstance().stopRecordingUdp();
                }
            }
        }
    }

    // ------------------------------------------------------------------

    public static void reportError(final Throwable throwable) {
        // Nothing is posted when no callback is registered.
        if (statusListener != null) {
            // Posting to the main looper lets any thread report. statusListener is read again when
            // the runnable runs, and the engine is reset and stopped before the callback sees the
            // error.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RecordEngine.getInstance().reset();
                    RecordEngine.getInstance().stopRecording();
                    statusListener.onError(throwable);
                }
            });
        }
    }

    // ------------------------------------------------------------------

    public static void setScreenScale(ScreenScaleType scaleType) {

        // Copies of the shared default coordinates; a scale type not handled below is drawn with
        // these defaults.
        float[] vertexCoords = VertexCoords.vertexCoords.clone();
        float[] textureCoords = VertexCoords.textureCoords.clone();

        Context context = RenderContext.context;

        // The chosen type is stored in PlayInfo before the coordinates are computed.
        PlayInfo.screenScaleType = scaleType;

        switch (scaleType) {


            // Widens the quad past the screen edges using integer division. With screenW 1080 and
            // screenH 1920, targetW is 1080/9*16 = 1920 and result is 1.0, so x spans -1 to 1;
            // screenW 1000 truncates to 111*16 = 1776.
            case FULL_16_TO_9: {
                int screenW = ScreenUtils.getScreenWidth(context);
                int screenH = ScreenUtils.getScreenHeight(context);
                int targetW = screenW / 9 * 16;
                float result = (float) targetW / screenH;
                DebugLog.infoAll(screenW, targetW, result);
                // Corners in order top-left, bottom-left, top-right, bottom-right; the texture
                // rows pair t 0 with y 1, so texture row 0 is drawn at the top.
                vertexCoords = new float[]{
                        -result, 1.0f,
                        -result, -1.0f,
                        result, 1.0f,
                        result, -1.0f
                };
                textureCoords = new float[]{
                        0f, 0f,
                        0f, 1f,
                        1f, 0f,
                        1f, 1f
                };

                break;
            }

            // Same as FULL_16_TO_9 at 4:3. With screenW 1080 and screenH 1920, targetW is 360*4 =
            // 1440 and result is 0.75, so x spans -0.75 to 0.75 and shows the whole texture.
            case FULL_4_TO_3: {
                int screenW = ScreenUtils.getScreenWidth(context);
                int screenH = ScreenUtils.getScreenHeight(context);
                int targetW = screenW / 3 * 4;
                float result = (float) targetW / screenH;
                DebugLog.infoAll(targetW, result);
                vertexCoords = new float[]{
                        -result, 1.0f,
                        -result, -1.0f,
                        result, 1.0f,
                        result, -1.0f
                };
                textureCoords = new float[]{
                        0f, 0f,
                        0f, 1f,
                        1f, 0f,
                        1f, 1f
                };

                break;
            }

            // Narrow quad with a matching centre crop of the texture. With screenW 1080 and
            // screenH 1920, targetW is 67*9 = 603 and result is about 0.314, giving vertices at x
            // ±0.314 and texture s from about 0.343 to 0.657.
            case CUT_9_TO_16: {
                int screenW = ScreenUtils.getScreenWidth(context);
                int screenH = ScreenUtils.getScreenHeight(context);
                int targetW = screenW / 16 * 9;
                float result = (float) targetW / screenH;
                DebugLog.infoAll(targetW, result);
                vertexCoords = new float[]{
                        -result, 1.0f,
                        -result, -1.0f,
                        result, 1.0f,
                        result, -1.0f
                };
                textureCoords = new float[]{
                        0.5f - result * 0.5f, 0f,
                        0.5f - result * 0.5f, 1f,
                        0.5f + result * 0.5f, 0f,
                        0.5f + result * 0.5f, 1f
                };
                break;
            }

            // Same crop as CUT_9_TO_16 at 3:4. With screenW 1080 and screenH 1920, targetW is
            // 270*3 = 810 and result is 0.421875, giving texture s from about 0.289 to 0.711.
            case CUT_3_TO_4: {
                int screenW = ScreenUtils.getScreenWidth(context);
                int screenH = ScreenUtils.getScreenHeight(context);
                int targetW = screenW / 4 * 3;
                float result = (float) targetW / screenH;
                DebugLog.infoAll(targetW, result);
                vertexCoords = new float[]{
                        -result, 1.0f,
                        -result, -1.0f,
                        result, 1.0f,
                        result, -1.0f
                };
                textureCoords = new float[]{
                        0.5f - result * 0.5f, 0f,
                        0.5f - result * 0.5f, 1f,
                        0.5f + result * 0.5f, 0f,
                        0.5f + result * 0.5f, 1f
                };
                break;
            }

            // No integer step here: result is screenW/screenH directly. For 1080/1920 = 0.5625,
            // texture s runs from 0.21875 to 0.78125.
            case CUT_1_TO_1: {
                int screenW = ScreenUtils.getScreenWidth(context);
                int screenH = ScreenUtils.getScreenHeight(context);
                float result = screenW / (float) screenH;
                DebugLog.infoAll(screenW, result);
                vertexCoords = new float[]{
                        -result, 1.0f,
                        -result, -1.0f,
                        result, 1.0f,
                        result, -1.0f
                };
                textureCoords = new float[]{
                        0.5f - result * 0.5f, 0f,
                        0.5f - result * 0.5f, 1f,
                        0.5f + result * 0.5f, 0f,
                        0.5f + result * 0.5f, 1f
                };
                break;
            }
        }

        /**
         * GL变更缩放
         */
        EffectRenderer.getInstance().setTextureCoords(textureCoords);
        // Both arrays reach the renderer for every scale type, defaults included.
        EffectRenderer.getInstance().setVertexCoords(vertexCoords);

    }

    // ------------------------------------------------------------------

    private static void toggleMirror() {
        // For deviceId 50 or 51 in stream mode 1, the sub-camera angle flips between -90 and 90
        // instead. Any other stored angle becomes -90, and PlayInfo.mirror is left unchanged.
        if (PlayInfo.deviceId == 50 || PlayInfo.deviceId == 51) {
            if (PlayInfo.streamMode == 1) {
                int angle = CameraAngleSettings.getInstance().getSubCameraAngle() == -90 ? 90 : -90;
                CameraAngleSettings.getInstance().setSubCameraAngle(angle);
                return;
            }
        }

        // Sends the one-byte command 2 when turning mirroring on and 1 when turning it off, then
        // stores the new state in PlayInfo.mirror.
        boolean shouldMirror = !PlayInfo.mirror;
        AppContext context = AppContext.getInstance();

        if (shouldMirror) {
            context.sendCommand(new byte[]{2});
        }
        else {
            context.sendCommand(new byte[]{1});
        }

        PlayInfo.mirror = shouldMirror;
    }

    // ------------------------------------------------------------------

    public static void toggleMirrorWithCallback(final StateListener listener) {
        // Uses a 1500 ms cooldown.
        toggleMirrorWithDelay(listener, 1500);
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public static void toggleMirrorWithDelay(final StateListener listener, int delayMS) {
        if (!mirrorBusy) {

            if (listener != null) {
                listener.onStart();
            }

            // Rendering is paused and the busy flag set before the command is sent, and both are
            // undone together after delayMS; with 1500, the preview stays paused for 1.5 s.
            EffectRenderer.getInstance().setRenderEnabled(false);
            mirrorBusy = true;
            toggleMirror();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mirrorBusy = false;
                    EffectRenderer.getInstance().setRenderEnabled(true);

                    if (listener != null) {
                        listener.onStop();
                    }
                }
            }, delayMS);
        }
    }

    // ------------------------------------------------------------------

    public static void toggleFreeze(ReadyListener listener) {
        // Each call flips the shared flag; the listener gets onFailed after freezing and onReady
        // after unfreezing.
        frozen = !frozen;
        EffectRenderer.getInstance().setFrozen(frozen);

        if (frozen) {
            if (listener != null) {
                listener.onFailed();
            }
        }
        else {
            if (listener != null) {
                listener.onReady();
            }
        }
    }
}
