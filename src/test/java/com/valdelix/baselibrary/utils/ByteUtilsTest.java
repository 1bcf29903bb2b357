/*
 * Checks ByteUtils conversions. An int becomes four big-endian bytes and back, and bytes are read
 * as unsigned so 0xFF and 0x80 keep their values. A negative int such as -2 survives the round
 * trip, and stringToHexBytes returns the text's default-charset bytes, not hex digits.
 */
package com.valdelix.baselibrary.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ByteUtilsTest {

    @Test
    public void numbersTravelBigEndianBytesReadUnsignedAndTextAsItsBytes() {
        assertArrayEquals(new byte[]{0x01, 0x02, 0x03, 0x04}, ByteUtils.intToBytes(0x01020304));
        assertEquals(0x01020304, ByteUtils.bytesToBigInt(new byte[]{1, 2, 3, 4}));
        assertEquals(0x00FF80FE, ByteUtils.bytesToBigInt(new byte[]{0, (byte) 0xFF, (byte) 0x80, (byte) 0xFE}));
        assertEquals(-2, ByteUtils.bytesToBigInt(ByteUtils.intToBytes(-2)));
        assertArrayEquals("name=a&model=b".getBytes(), ByteUtils.stringToHexBytes("name=a&model=b"));
    }
}
