/*
 * Turns a MediaPixel choice into a preview size held in the static width and height fields. Those
 * fields keep their last values, starting at 1280x720. In stream mode 1 without sub-camera
 * scaling, the choice is dropped and the size comes from PlayInfo's frame size. After the size is
 * picked, the cropped screen scale types replace the width with one derived from the height.
 * Callers read the fields after calling setPixelResolution.
 */
package app.resolution;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.DebugLog;

public class PreviewResolver {
    public static int width = 1280;
    public static int height = 720;

    public static void setPixelResolution(MediaPixel pixel) {
        // In stream mode 1 the pixel setting is ignored unless sub-camera scaling is on
        if (PlayInfo.streamMode != 1 || ConfigureInfo.SUB_CAMERA_SCALE) {

        } else {
            // A null pixel matches no branch below, so the final else uses PlayInfo.frameWidth and
            // frameHeight.
            pixel = null;
        }
        if (MediaPixel.P_VGA == pixel) {
            width = 640;
            height = 360;
        } else if (MediaPixel.P_480 == pixel) {
            width = 640;
            height = 480;
        } else if (MediaPixel.P_720 == pixel) {
            width = 1280;
            height = 720;
        } else if (MediaPixel.P_1080 == pixel) {
            width = 1920;
            height = 1080;
        } else if (MediaPixel.P_2K_2048 == pixel) {
            width = 2048;
            height = 1152;
        } else if (MediaPixel.P_2K == pixel) {
            width = 2592;
            height = 1520;
        } else if (MediaPixel.P_27K == pixel) {
            width = 2720;
            height = 1530;
        } else if (MediaPixel.P_4K == pixel) {
            width = 3840;
            height = 2160;
        } else if (MediaPixel.P_4K_4096_3072 == pixel) {
            width = 4096;
            height = 3072;
        } else if (MediaPixel.P_4K_4096_2160 == pixel) {
            width = 4096;
            height = 2160;
        } else if (MediaPixel.P_4K_4800_2700 == pixel) {
            width = 4800;
            height = 2700;
        } else if (MediaPixel.P_4K_5184_3040 == pixel) {
            width = 5184;
            height = 3040;
        } else if (MediaPixel.P_6K_6144_3456 == pixel) {
            width = 6144;
            height = 3456;
        } else if (MediaPixel.CUSTOM == pixel) {
            // CUSTOM carries its own size on the constant.
            width = pixel.customWidth;
            height = pixel.customHeight;
        } else {
            // Also reached by any MediaPixel value not listed above.
            width = PlayInfo.frameWidth;
            height = PlayInfo.frameHeight;
        }

        // The width is computed with integer division before the multiply, so it can round down.
        // For example, with a height of 1080, CUT_3_TO_4 gives 270*3 = 810 and CUT_9_TO_16 gives
        // 67*9 = 603. Other scale types keep the width picked above.
        if (PlayInfo.screenScaleType == ScreenScaleType.CUT_1_TO_1) {
            width = height;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_3_TO_4) {
            width = height / 4 * 3;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_9_TO_16) {
            width = height / 16 * 9;
        }

        DebugLog.debugAll("分辨率", pixel, width, height);
    }
}
