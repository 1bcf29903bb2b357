/*
 * Stand-in for the camera module's native SDK (com.fh.lib, a device library that no registry
 * serves): the description of the connected device. Each field takes its value from the system
 * property "fh.<field name>" (enums by constant name), so that a run can be any device; the
 * device's address is this machine unless fh.targetIpAddr says otherwise.
 */
package com.fh.lib;

import com.valdelix.baselibrary.model.ScreenScaleType;

public class PlayInfo {

    public enum DeviceType {
        VGA2, VGA2_872ET_320_320, VGA2_872AT_640_640,
        UDP_720, UDP_1080, UDP_2K, UDP_2_7K, UDP_4K,
        HZ_5G_1080_1, I_1080, HI2K, HI25K, FH8856_8812cu_4000_1280,
        Mr100_ssv6x5x_2048_2048, Mr100_ssv6x5x_4000_2048, Mr100_ssv6x5x_4000_1920, Mr100_ssv6x5x_4000_1280,
        Mr100_8801_2048_2048, Mr100_8801_4000_2048, Mr100_8801_4000_1920, Mr100_8801_4000_1280
    }

    public enum DeviceId {
        _872_720(20), _872_DOUBLE_CAMERA(21), _8626_5G_8801_8603_1080P(40);

        private final int id;

        DeviceId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum Band {
        _8822CS_58G_202(202);

        private final int id;

        Band(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum MRDirection {
        NONE, POSITIVE, REVERSE
    }

    public static DeviceType deviceType = DeviceType.valueOf(setting("deviceType", "UDP_720"));
    public static int deviceId = Integer.parseInt(setting("deviceId", "0"));
    public static int udpDevType = Integer.parseInt(setting("udpDevType", "1"));
    public static int chipMaker = Integer.parseInt(setting("chipMaker", "0"));
    public static int bandId = Integer.parseInt(setting("bandId", "0"));
    public static int pixelId = Integer.parseInt(setting("pixelId", "0"));
    public static int doubleCameraType = Integer.parseInt(setting("doubleCameraType", "0"));
    public static int streamMode = Integer.parseInt(setting("streamMode", "0"));
    public static int transMode = Integer.parseInt(setting("transMode", "0"));
    public static int frameCacheNum = Integer.parseInt(setting("frameCacheNum", "0"));
    public static int frameWidth = Integer.parseInt(setting("frameWidth", "1280"));
    public static int frameHeight = Integer.parseInt(setting("frameHeight", "720"));
    public static int frameRate = Integer.parseInt(setting("frameRate", "25"));
    public static boolean mirror = Boolean.parseBoolean(setting("mirror", "false"));
    public static MRDirection mrDirection = MRDirection.valueOf(setting("mrDirection", "NONE"));
    public static ScreenScaleType screenScaleType = ScreenScaleType.valueOf(setting("screenScaleType", "FULL"));
    public static String firmwareVer = setting("firmwareVer", null);
    public static String targetIpAddr = setting("targetIpAddr", "127.0.0.1");
    public static String RTSPUrl = setting("RTSPUrl", "rtsp://" + targetIpAddr + ":7070/webcam");

    private static String setting(String name, String def) {
        return System.getProperty("fh." + name, def);
    }

    public static boolean is5G() {
        return deviceType == DeviceType.HZ_5G_1080_1
                || deviceId == DeviceId._8626_5G_8801_8603_1080P.getId()
                || bandId == Band._8822CS_58G_202.getId();
    }

    public static boolean isVGA() {
        return deviceType != null && deviceType.name().startsWith("VGA");
    }

    public static boolean isMr100() {
        return deviceType != null && deviceType.name().startsWith("Mr100");
    }

    public static String string() {
        return "PlayInfo{deviceType=" + deviceType + ", deviceId=" + deviceId + ", udpDevType=" + udpDevType
                + ", frame=" + frameWidth + "x" + frameHeight + "@" + frameRate + ", streamMode=" + streamMode
                + ", transMode=" + transMode + ", firmwareVer=" + firmwareVer + ", targetIpAddr=" + targetIpAddr + "}";
    }
}
