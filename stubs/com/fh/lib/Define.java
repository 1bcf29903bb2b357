/*
 * Stand-in for the camera module's native SDK (com.fh.lib, a device library that no registry
 * serves): the callback types that FHSDK hands the device's events and frames to.
 */
package com.fh.lib;

public class Define {

    /** Device events: what 0 = a file name to scan, 4 = notify, 5 = a stream frame. */
    public interface CbDataInterface {
        void cb_data(int what, byte[] data, int len);
    }

    /** Planar YUV 4:2:0 frames: the size first, then the bytes. */
    public interface YUVDataCallBackInterface {
        void update(int width, int height);

        void update(byte[] yuv);
    }

    /** Encoded (JPEG) frames of devices with udpDevType 10 or 11. */
    public interface StreamDataCallBackInterface {
        void StreamDataCallBack(int handle, int length, FrameHead frameHead, byte[] data, int type);
    }

    /** Header of an encoded frame; the app reads none of its fields. */
    public static class FrameHead {
    }
}
