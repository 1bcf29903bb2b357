/*
 * Converts ints to and from big-endian bytes, and tests strings and collections for null or empty.
 */
package com.valdelix.baselibrary.utils;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Byte helpers of the drone protocol; numbers travel big-endian.
 */
public class ByteUtils {

    public static byte[] intToBytes(int value) {
        // 0x01020304 gives {1, 2, 3, 4}, and >>> keeps the shifts unsigned.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytesToBigInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // & 0xFF stops negative bytes from sign-extending, so {0x01, 0xFF} gives 511. With
            // more than four bytes, the earliest ones shift out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The text's bytes as the drone reads them (UTF-8).
     */
    public static byte[] stringToHexBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
