package com.valdelix.macrochip.mode;

import com.valdelix.macrochip.support.CommandHelper;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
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
        byte[] shortFrame = new byte[9];
        System.arraycopy(customerFrame(5, 0xFF), 0, shortFrame, 0, 9);
        assertNull(CustomerInfo.analysis(shortFrame));
    }

    @Test
    public void keyFrameReachesTheListenerAsCommand215() {
        final int[] command = new int[1];
        final byte[][] keys = new byte[1][];
        CommandHelper.sendShortCommand((len, bytes) -> {
            command[0] = len;
            keys[0] = bytes;
        }, new byte[]{0x66, 0x10, 0x03, 0, 0, 0, 0, 0, 0, (byte) 0x99});
        assertEquals(215, command[0]);
        assertArrayEquals(new byte[]{0x10, 0x03}, keys[0]);
        CommandHelper.sendShortCommand(null, new byte[]{0x66, 1, 2});
    }
}
