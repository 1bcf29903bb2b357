package com.valdelix.baselibrary.utils;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ByteUtilsTest {

    @Test
    public void numbersTravelBigEndianAndBytesReadUnsigned() {
        assertArrayEquals(new byte[]{0x01, 0x02, 0x03, 0x04}, ByteUtils.intToBytes(0x01020304));
        assertEquals(0x01020304, ByteUtils.bytesToBigInt(new byte[]{1, 2, 3, 4}));
        assertEquals(0x00FF80FE, ByteUtils.bytesToBigInt(new byte[]{0, (byte) 0xFF, (byte) 0x80, (byte) 0xFE}));
        assertEquals(-2, ByteUtils.bytesToBigInt(ByteUtils.intToBytes(-2)));
    }

    @Test
    public void textAndEmptiness() {
        assertArrayEquals("name=a&model=b".getBytes(), ByteUtils.stringToHexBytes("name=a&model=b"));
        assertTrue(ByteUtils.isEmpty(null));
        assertTrue(ByteUtils.isEmpty(""));
        assertFalse(ByteUtils.isEmpty("x"));
        assertTrue(ByteUtils.isEmptyCollection(Collections.emptyList()));
        assertFalse(ByteUtils.isEmptyCollection(Collections.singleton("x")));
    }
}
