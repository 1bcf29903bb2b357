/*
 * Static helpers for a photo capture flow. One renders a bitmap through a configured GPU filter in
 * an off-screen target and reads the result back. One picks a capture mode from the shared
 * PlayInfo device state. Three build the request byte arrays that PhotoCaptureTask writes to the
 * device socket. The mode resolver returns null when no device rule matches, so the caller can
 * fall back to a configured default.
 */
package app.capture;

import android.graphics.Bitmap;

import app.gpu.egl.RenderSession;
import app.gpu.egl.RenderTarget;
import app.gpu.base.BaseFilter;
import app.gpu.config.FilterConfig;
import app.gpu.input.BitmapTextureFilter;
import app.gpu.render.EffectRenderer;
import app.gpu.factory.FilterFactory;
import app.gpu.tools.FormatUtils;
import app.gpu.tools.ScaleCenterMode;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.FileLogger;

public class PhotoCapture {

    /**
     * PhotoCaptureTask acts only on LOCAL_REMOTE and LOCAL_REMOTE_ORIGINAL; any other value goes
     * straight to its local-photo callback.
     */
    public enum CaptureMode {
        LOCAL_ONLY,
        LOCAL_REMOTE,
        LOCAL_REMOTE_ORIGINAL,
        LOCAL_REMOTE_THM,
    }

    /**
     * Returns null for a null bitmap. Otherwise it sizes the session and target to the bitmap,
     * uploads the bitmap as a texture and draws it through the texture filter's framebuffer. The
     * filter output is then rendered into the target and read back before everything is destroyed.
     */
    public static Bitmap applyEffect(Bitmap mBitmap, FilterConfig config, ScaleCenterMode mode, float scale, float offsetX, float offsetY) {
        if( mBitmap == null) return null;
        int bitWidth = mBitmap.getWidth();
        int bitHeight = mBitmap.getHeight();
        RenderSession session = new RenderSession();
        RenderTarget offScreen = new RenderTarget(session, bitWidth, bitHeight);
        offScreen.makeCurrent();

        BitmapTextureFilter bitmapTextureFilter = new BitmapTextureFilter();
        bitmapTextureFilter.setBitmap(mBitmap, bitWidth, bitHeight);

        BaseFilter baseFilter = FilterFactory.create(config);
        int bitTextureId = FormatUtils.loadTexture(bitmapTextureFilter.getBitmap());
        bitmapTextureFilter.onInputSizeChanged(bitWidth, bitHeight);
        bitmapTextureFilter.initFrameBuffer(bitWidth, bitHeight);
        bitmapTextureFilter.onOutputSizeChanged(bitWidth, bitHeight);
        baseFilter.onInputSizeChanged(bitWidth, bitHeight);
        baseFilter.onOutputSizeChanged(bitWidth, bitHeight);
        // Makes the off-screen target current again after the framebuffer setup, so the final
        // render and readBitmap use it.
        offScreen.makeCurrent();
        baseFilter.renderTexture(bitmapTextureFilter.drawTexture(bitTextureId));
        Bitmap bitmap = offScreen.readBitmap();

        //销毁
        bitmapTextureFilter.destroy();
        baseFilter.destroy();
        // The target is released before the session it was created from.
        offScreen.release();
        session.release();
        return bitmap;
    }

    /**
     * Rules are checked in order and the first match wins. The listed 872 device types or ids, the
     * two firmware versions on one device type, and any non-zero streamMode all give LOCAL_ONLY.
     * An active EffectRenderer gives LOCAL_REMOTE, and anything else gives null.
     */
    public static CaptureMode resolveCaptureMode() {
        if(PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                ||PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                ||PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640
                ||PlayInfo.deviceId == PlayInfo.DeviceId._872_720.getId()
                ||PlayInfo.deviceId == PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()
        ) {
            DebugLog.info("872仅本地拍照");
            FileLogger.log("872仅本地拍照");
            return CaptureMode.LOCAL_ONLY;
        } else if(PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048 &&
                ("V3.2.6".equals(PlayInfo.firmwareVer) ||
                        "V3.2.5".equals(PlayInfo.firmwareVer))){
            FileLogger.log("错误过渡程序仅本地拍照");
            return CaptureMode.LOCAL_ONLY;
        }else if(PlayInfo.streamMode!=0){
            DebugLog.info("非主镜头仅本地拍照");
            FileLogger.log("非主镜头仅本地拍照");
            return CaptureMode.LOCAL_ONLY;
        }else if(EffectRenderer.getInstance().isRendering()){
            DebugLog.info("效果渲染中不取原图");
            FileLogger.log("效果渲染中不取原图");
            return CaptureMode.LOCAL_REMOTE;
        }
        else {
            return null;
        }
    }

    /**
     * Builds a new 14-byte array on each call; only the last byte varies, 0 when original is true
     * and 1 otherwise.
     */
    public static byte[] buildRequest(boolean original) {
        byte[] submit = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x11, 0x11, 0, 0};
        if (original) {
            submit[13] = 0;
        } else {
            submit[13] = 1;
        }
        return submit;
    }

    public static byte[] buildThumbnailRequest() {
        return new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x16, 0x16};
    }

    /**
     * Encodes "name=<make>&model=<model>" through ByteUtils and puts a 13-byte header in front.
     * The header's last byte holds the payload length cast to byte, so only the low 8 bits are
     * kept (a 300-byte payload is written as 44).
     */
    public static byte[] buildExifRequest() {
        byte[] info = ByteUtils.stringToHexBytes("name=" + ConfigureInfo.EXIF_MAKE + "&model=" + ConfigureInfo.EXIF_MODEL);
        byte[] header = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x17, 0x17, (byte) info.length};
        // Total size is 13 plus the payload, e.g. a 20-byte payload gives 33 bytes, with the
        // header at 0–12 and the payload from index 13.
        byte[] submit = new byte[info.length + 13];
        System.arraycopy(header, 0, submit, 0, header.length);
        System.arraycopy(info, 0, submit, 13, info.length);
        return submit;
    }
}
