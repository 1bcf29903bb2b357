/*
 * Plain JUnit tests of PreviewResolver and PreviewResolverLegacy, which put their chosen size into
 * static width and height fields. The inputs are PlayInfo's frame size, stream mode and screen
 * scale type, plus ConfigureInfo.SUB_CAMERA_SCALE. tearDown restores the last three. With
 * sub-camera scaling off, the two resolvers differ at stream mode 2.
 */
package app.resolution;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PreviewResolverTest {

    @After
    public void tearDown() {
        PlayInfo.streamMode = 0;
        PlayInfo.screenScaleType = ScreenScaleType.FULL;
        ConfigureInfo.SUB_CAMERA_SCALE = true;
    }

    @Test
    public void pixelChoiceHoldsUnlessTheSubStreamIsUnscaled() {
        PlayInfo.frameWidth = 640;
        PlayInfo.frameHeight = 480;
        // A chosen pixel size wins, so 1080p gives 1920 wide. Null falls back to the frame width
        // of 640.
        PreviewResolver.setPixelResolution(MediaPixel.P_1080);
        assertEquals(1920, PreviewResolver.width);
        PreviewResolver.setPixelResolution(null);
        assertEquals(640, PreviewResolver.width);

        // With scaling off at stream mode 1, both resolvers keep the 640 frame width despite the
        // 1080p choice. At mode 2 only the legacy one keeps it.
        ConfigureInfo.SUB_CAMERA_SCALE = false;
        PlayInfo.streamMode = 1;
        PreviewResolver.setPixelResolution(MediaPixel.P_1080);
        PreviewResolverLegacy.setPixelResolution(MediaPixel.P_1080);
        assertEquals(640, PreviewResolver.width);
        assertEquals(640, PreviewResolverLegacy.width);

        PlayInfo.streamMode = 2;
        PreviewResolver.setPixelResolution(MediaPixel.P_1080);
        PreviewResolverLegacy.setPixelResolution(MediaPixel.P_1080);
        assertEquals(1920, PreviewResolver.width);
        assertEquals(640, PreviewResolverLegacy.width);
    }

    @Test
    public void cropsNarrowTheWidthFromTheHeight() {
        PlayInfo.screenScaleType = ScreenScaleType.CUT_9_TO_16;
        PreviewResolver.setPixelResolution(MediaPixel.P_1080);
        // The 9:16 crop keeps the 1080 height and narrows the width to 603.
        assertEquals(1080, PreviewResolver.height);
        assertEquals(603, PreviewResolver.width);
        PlayInfo.screenScaleType = ScreenScaleType.CUT_1_TO_1;
        PreviewResolverLegacy.setPixelResolution(MediaPixel.setCustom(800, 600));
        // A 1:1 crop of 800 by 600 takes its width from the 600 height.
        assertEquals(600, PreviewResolverLegacy.width);
    }
}
