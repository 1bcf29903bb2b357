/*
 * Feeds hand-built ten-byte frames to CustomerInfo.analysis. Byte 4 picks the customer (5 gives
 * HAN_NUO_WEI, 4 gives null), bytes 5 and 6 give the model and version, and byte 7 sets double
 * camera (0xFF yes, 1 no).
 */
package com.valdelix.macrochip.mode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeviceFrameTest {

    private static byte[] customerFrame(int function, int camera) {
        return new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 6, (byte) function, 12, 3, (byte) camera, 0, 0};
    }

    @Test
    public void customerFrameGivesModelVersionAndCamera() {
        CustomerInfo info = CustomerInfo.analysis(customerFrame(5, 0xFF));
        assertEquals(CustomerEnum.HAN_NUO_WEI, info.getCustomerEnum());
        assertEquals(12, info.getModel());
        assertEquals(3, info.getVersion());
        assertTrue(info.isDoubleCamera());
        assertFalse(CustomerInfo.analysis(customerFrame(5, 1)).isDoubleCamera());
    }

    @Test
    public void otherOrShortFramesAreNoCustomerFrames() {
        assertNull(CustomerInfo.analysis(customerFrame(4, 0xFF)));
        // Nine bytes of an otherwise valid frame, one short of the ten that customerFrame builds,
        // must also give null.
        byte[] shortFrame = new byte[9];
        System.arraycopy(customerFrame(5, 0xFF), 0, shortFrame, 0, 9);
        assertNull(CustomerInfo.analysis(shortFrame));
    }
}
