/*
 * Stand-in for the native hand-detection and tracking library (libJNIManage, not served; a plain
 * stand-in, no detection): it keeps what the app hands it.
 */
package com.valdelix.macrochip.sdk;

public class JNIManage {

    private static String handFilePath;

    /** The folder of the decrypted hand-detection models. */
    public static void initHandFilePath(String path) {
        handFilePath = path;
    }
}
