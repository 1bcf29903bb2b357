/*
 * Process-wide settings held as mutable public static fields with their defaults; any code can
 * read or overwrite them, and the values last only as long as the process.
 */
package com.valdelix.baselibrary.model;

import app.capture.PhotoCapture;

import java.util.Locale;

public class ConfigureInfo {

    @Deprecated
    public static String version = "1.4.5";
    /**
     * Captured once when the class loads, so a later change of the device locale shows here only
     * if this field is reassigned.
     */
    public static Locale locale = Locale.getDefault();

    public static String EXIF_MAKE;
    public static String EXIF_MODEL;
    public static int LOG_SAVE_TYPE = 0;
    public static boolean LOG_SHOW_DELETE_ALL = true;
    public static boolean LOG_SHOW_PASSWORD = false;
    public static boolean CAUGHT_EXCEPTION = true;
    public static boolean ORIGINAL_FILTER = true;
    public static boolean mj720p = false;
    public static boolean checkTcp=true;
    public static int exitAppDelayed=0;
    public static boolean SUB_CAMERA_SCALE = true;
    public static PhotoCapture.CaptureMode IMAGE_SAVE_TYPE = PhotoCapture.CaptureMode.LOCAL_REMOTE_ORIGINAL;
    public static boolean NETWORK_TRANSPORT_CONTROL = false;
}
