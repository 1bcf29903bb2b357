/*
 * Robolectric tests that the filter group and the YUV input filter refuse to draw, false or -1,
 * until sized, then draw.
 */
package app.gpu;

import app.gpu.config.FilterConfig;
import app.gpu.group.FilterGroup;
import app.gpu.input.YuvFilter;

import com.valdelix.baselibrary.model.DataPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void groupDrawsOnceSizedAndSwapsItsFilter() {
        FilterGroup group = new FilterGroup();
        assertFalse(group.renderTexture(1));
        group.onInputSizeChanged(320, 180);
        group.onOutputSizeChanged(320, 180);
        // Filters at 320x180, then draws the result at 1280x720.
        group.setOutputSize(1280, 720);
        assertTrue(group.renderTexture(1));

        // Swapping the filter keeps the sizes, so drawing still succeeds.
        group.setFilterKind(FilterConfig.MIRROR);
        assertEquals(FilterConfig.MIRROR, group.getFilterKind());
        assertTrue(group.renderTexture(1));
    }

    @Test
    public void inputFilterDrawsIntoItsFramebufferOnceItHasOne() {
        YuvFilter input = new YuvFilter();
        DataPacket packet = new DataPacket();
        packet.setYuv(true);
        // A 4x4 packet: 16 Y bytes and 4 each for U and V.
        packet.setY(new byte[16]);
        packet.setU(new byte[4]);
        packet.setV(new byte[4]);
        // Three texture names to go with the three plane arrays.
        int[] textures = {1, 2, 3};
        assertEquals(-1, input.drawPacket(packet, textures));
        input.onInputSizeChanged(4, 4);
        input.initFrameBuffer(4, 4);
        int texture = input.drawPacket(packet, textures);
        assertNotEquals(-1, texture);
        // A new framebuffer size gives a different output texture.
        input.initFrameBuffer(8, 8);
        assertNotEquals(texture, input.drawPacket(packet, textures));
    }
}
