/*
 * Saves screen captures and camera photos to JPEG files and relays capture events to registered
 * listeners on the main thread. captureFrame reads the current OpenGL framebuffer into a Bitmap,
 * flips it upright and hands it, with a path, to PhotoCaptureManager. That manager reports back
 * through captureListener, which scales, watermarks, writes and media-scans the image before
 * telling listeners. The watermark, resize flag and listeners are held in one shared instance and
 * must be set before a capture starts, since the callbacks read them at the moment they run.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.gpu.config.FilterConfig;
import app.gpu.tools.FormatUtils;
import app.gpu.tools.ScaleCenterMode;
import app.lifecycle.CaptureListener;
import app.lifecycle.PhotoCaptureListener;
import app.lifecycle.SimpleCallback;
import app.resolution.PreviewResolverLegacy;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.BitmapUtil;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ScreenshotManager {

    /**
     * Created on the first getInstance call; every later call returns this same object, so all
     * settings below are shared by all callers.
     */
    private static ScreenshotManager instance;
    private ScreenshotManager(){

    }
    public static ScreenshotManager getInstance(){
        if(instance == null){
            instance = new ScreenshotManager();
        }
        return instance;
    }

    /**
     * Primary receiver of capture events; it is notified before any entry in extraListeners in
     * every relay.
     */
    private CaptureListener listener;

    /**
     * Notified after listener in the same order as the list; a null list is skipped rather than
     * treated as empty.
     */
    private ArrayList<CaptureListener> extraListeners;

    private Watermark watermark;
    private boolean resizeEnabled = false;
    private boolean effectsEnabled  = false;
    private FilterConfig sourceMode = FilterConfig.SOURCE;
    private ScaleCenterMode positionMode = ScaleCenterMode.CENTER_VARIABLE;
    /**
     * scale, offsetX and offsetY are passed unchanged to PhotoCapture.applyEffect, and only when
     * effectsEnabled is true.
     */
    private float scale = 1;
    private float offsetX,offsetY;

    /**
     * Posted to the main thread by saveBitmap as soon as the capture has been started.
     */
    private SimpleCallback finishCallback;

    /**
     * Handed to PhotoCaptureManager in saveBitmap; its methods may run off the main thread, so
     * every listener call is posted to the main looper.
     */
    private final PhotoCaptureListener captureListener = new PhotoCaptureListener() {
        @Override
        public void onPhotoSaved(Bitmap bitmap,final String sPath) {
            // This path always scales to the preview resolution, unlike onDataSaved, which scales
            // only when resizeEnabled is set.
            Bitmap scaled = BitmapUtil.scaleBitmap(
                    bitmap,
                    PreviewResolverLegacy.width,
                    PreviewResolverLegacy.height
            );

            DebugLog.infoAll("分辨率 onScreenshots",PreviewResolverLegacy.width,PreviewResolverLegacy.height);

            Bitmap watermarked;
            try {
                watermarked = BitmapUtil.addWatermark(scaled, watermark);
                FileOutputStream fos = new FileOutputStream(sPath);
                // Quality 100 keeps JPEG loss to a minimum; the FileOutputStream replaces any file
                // already at sPath.
                watermarked.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                watermarked.recycle();

                // EXIF is written after the stream is closed because it edits the finished file;
                // it runs when either the make or the model is non-empty.
                if(!TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE) || !TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)){
                    MediaFileUtils.writeExifInfo(sPath, ConfigureInfo.EXIF_MAKE, ConfigureInfo.EXIF_MODEL);
                }
            } catch (IOException e) {
                // not saved: nothing is scanned and the listeners are not told of a save
                e.printStackTrace();
                return;
            }

            // Reached only after a successful write, so the media scanner never indexes a missing
            // or partial file.
            MediaFileUtils.scanMedia(sPath);

            // Listeners get onProgress(100) and then onStart, in that order, for each of them.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onProgress(100);
                        listener.onStart();
                    }
                    if(extraListeners != null){
                        for (CaptureListener l:extraListeners) {
                            l.onProgress(100);
                            l.onStart();
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            // Forwards the progress value unchanged to every listener on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onProgress(progress);
                    }
                    if(extraListeners != null){
                        for (CaptureListener l:extraListeners) {
                            l.onProgress(progress);
                        }
                    }
                }
            });
        }

        @Override
        public void onBitmap(final Bitmap bitmap) {
            // The same Bitmap object is passed to every listener, so a listener that recycles it
            // affects the others.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onBitmap(bitmap);
                    }
                    if(extraListeners != null){
                        for (CaptureListener l:extraListeners) {
                            l.onBitmap(bitmap);
                        }
                    }
                }
            });
        }

        @Override
        public void onDataSaved(byte[] bitmapByteArray, final String sPath) {

            // The byte array is expected to hold an encoded image; the full array from offset 0 is
            // decoded.
            Bitmap decoded = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);
            final Bitmap processed;

            FileLogger.log("拍照原图分辨率:" + decoded.getWidth() + "x" + decoded.getHeight());


            // Effects run before scaling, so applyEffect sees the photo at its full decoded
            // resolution.
            if(effectsEnabled){
                processed = PhotoCapture.applyEffect(decoded, sourceMode, positionMode, scale, offsetX, offsetY);
            }else {
                processed = decoded;
            }

            Bitmap scaled;
            // With resizing off, the photo keeps its decoded size, for example a 4000x3000 photo
            // is saved at 4000x3000.
            if(resizeEnabled){
                scaled = BitmapUtil.scaleBitmap(
                        processed,
                        PreviewResolverLegacy.width,
                        PreviewResolverLegacy.height
                );
            }else {
                scaled = processed;
            }

            DebugLog.infoAll("分辨率",PreviewResolverLegacy.width,PreviewResolverLegacy.height,resizeEnabled);

            try {
                // The watermark is added after any scaling, so the scaling step never resamples
                // it.
                Bitmap watermarked = BitmapUtil.addWatermark(scaled, watermark);
                FileOutputStream fos = new FileOutputStream(sPath);
                watermarked.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.close();
                watermarked.recycle();

                if(!TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE) || !TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)){
                    MediaFileUtils.writeExifInfo(sPath, ConfigureInfo.EXIF_MAKE, ConfigureInfo.EXIF_MODEL);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            MediaFileUtils.scanMedia(sPath);
            // Unlike onPhotoSaved, this path sends only onStart and no onProgress(100).
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        listener.onStart();
                    }
                    if(extraListeners != null){
                        for (CaptureListener l:extraListeners) {
                            l.onStart();
                        }
                    }
                }
            });
        }
    };

    /**
     * Must run on a thread with the OpenGL context current, and width and height must match the
     * framebuffer region to read.
     */
    public void captureFrame(File outputFile,int width,int height) {
        String sPath = outputFile.getPath();
        // read the current framebuffer as RGBA pixels
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Needs width*height*4 bytes, for example 1080x1920 reads 8,294,400 bytes.
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);
        FormatUtils.checkError("glReadPixels");
        // copyPixelsFromBuffer reads from the buffer's current position, so the position is reset
        // to zero first.
        buf.rewind();

        // ARGB_8888 uses four bytes per pixel, matching the RGBA bytes in the buffer.
        Bitmap clearBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        clearBit.copyPixelsFromBuffer(buf);

        // glReadPixels returns rows bottom-up; a 180 degree rotation followed by a horizontal
        // mirror amounts to a vertical flip, which puts the image upright without mirroring it.
        Bitmap bitmap = BitmapUtil.rotateBitmap(clearBit, 180);
        bitmap = BitmapUtil.mirrorBitmap(bitmap);

        saveBitmap(bitmap, sPath);
    }

    /**
     * PhotoCaptureManager is re-initialised on each call, then given the path, bitmap and callback
     * before start, so its state from a previous capture is not reused.
     */
    private void saveBitmap(Bitmap bitmap,String sPath){
        PhotoCaptureManager.getInstance().init();
        PhotoCaptureManager.getInstance().setSavePath(sPath);
        PhotoCaptureManager.getInstance().setBitmap(bitmap);
        PhotoCaptureManager.getInstance().setCallback(captureListener);
        PhotoCaptureManager.getInstance().start();

        // Posted right after start returns, without waiting for any of captureListener's methods
        // to run.
        if(finishCallback != null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finishCallback.onCallback();
                }
            });
        }
    }

    public void setFinishCallback(SimpleCallback callback){
        this.finishCallback = callback;
    }

    /**
     * Replaces any earlier primary listener; extraListeners is left unchanged.
     */
    public void setCallback(CaptureListener callback){
        this.listener = callback;
    }

    /**
     * Read only in onDataSaved; onPhotoSaved scales whatever this flag is set to.
     */
    public void setResizeEnabled(boolean enabled){
        resizeEnabled = enabled;
    }

    public void setWatermark(Watermark watermark){
        this.watermark = watermark;
    }
}
