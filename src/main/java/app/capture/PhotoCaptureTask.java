/*
 * Runs one photo capture on a background thread. It hands the local bitmap to the listener and
 * resolves a capture mode. For the remote modes it opens a socket to PlayInfo.targetIpAddr and
 * writes a request built by PhotoCapture. For the original mode it also reads a length-prefixed
 * image back, reporting progress and then the bytes. connectAndRequest, readImage and
 * closeConnection share the socket, streams, lengths and image buffer as fields, and
 * closeConnection resets them. Paths that don't deliver image bytes end in onPhotoSaved with the
 * local bitmap.
 */
package app.capture;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.lifecycle.PhotoCaptureListener;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.ByteUtils;
import com.valdelix.baselibrary.utils.DebugLog;
import com.valdelix.baselibrary.utils.WifiNetworkBinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

class PhotoCaptureTask implements Runnable {

    private PhotoCaptureListener callback;
    private InputStream inputStream;
    private Socket socket;
    /**
     * Milliseconds passed to createSocket; readTimeout is the socket read timeout and may be
     * raised by adjustReadTimeout.
     */
    private int connectTimeout = 3000;
    private int readTimeout = 6000;
    /**
     * expectedLength comes from the 0xFF 0xFF header packet, and receivedLength counts bytes
     * copied into imageData; closeConnection resets both to 0.
     */
    private int expectedLength;
    private int receivedLength;
    private byte[] imageData;
    private OutputStream outputStream;
    private String savePath;
    private Bitmap bitmap;
    private long readStartTime;
    private long startTime;

    /**
     * The read timeout is chosen once here from PlayInfo as it stands at construction.
     */
    public PhotoCaptureTask() {
        adjustReadTimeout();
    }

    /**
     * The request depends on the EXIF values. When both EXIF make and model are empty, one
     * firmware/device pair gets the thumbnail request and all others get buildRequest(original).
     * Otherwise the EXIF request is sent and original is ignored. On IOException it reports
     * failure and closes, leaving socket null, which run and readImage treat as the failure
     * signal.
     */
    private void connectAndRequest(boolean original) {
        try {
            socket = WifiNetworkBinder.getInstance().createSocket(PlayInfo.targetIpAddr, 8888, connectTimeout);
            startTime = System.currentTimeMillis();
            DebugLog.debug("开始连接socket");
            socket.setSoTimeout(readTimeout);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            byte[] dataSubmit;
            if(TextUtils.isEmpty(ConfigureInfo.EXIF_MAKE) &&
                        TextUtils.isEmpty(ConfigureInfo.EXIF_MODEL)) {
                if("V3.6.1".equals(PlayInfo.firmwareVer) &&
                        PlayInfo.deviceType== PlayInfo.DeviceType.UDP_1080){
                    dataSubmit = PhotoCapture.buildThumbnailRequest();
                }else{
                    dataSubmit = PhotoCapture.buildRequest(original);
                }
            }else {
                dataSubmit = PhotoCapture.buildExifRequest();
            }
            outputStream.write(dataSubmit);

            DebugLog.debugAll("获取原图-连接状态", socket.isConnected());

        } catch (IOException e) {
            DebugLog.error("获取原图-连接Socket失败 " + (System.currentTimeMillis() - startTime));
            e.printStackTrace();
            notifyFailure();
            closeConnection();
        }
    }

    private void readImage() {
        // Returns at once when connectAndRequest failed, because its failure path has already
        // notified the listener.
        if (socket == null || inputStream == null) return;
        readStartTime = System.currentTimeMillis();
        DebugLog.debug("开始读取数据");
        try {
            // The 1 MiB read buffer is reused across reads; each read is copied into an array of
            // exactly the bytes returned.
            byte[] buffer = new byte[1024 * 1024];
            int length;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byte[] originalData = new byte[length];
                System.arraycopy(buffer, 0, originalData, 0, length);
                // a packet starting with 0xFF 0xFF carries the total image length in bytes 2..5
                if (length >= 6 && originalData[0] == (byte) 0xFF && originalData[1] == (byte) 0xFF) {
                    expectedLength = ByteUtils.bytesToBigInt(
                            new byte[]{
                                    originalData[2],
                                    originalData[3],
                                    originalData[4],
                                    originalData[5]
                            }
                    );
                    // Rejects a header whose declared length is smaller than the payload already
                    // in this packet, e.g. a declared 100 with a 200-byte read (194 payload
                    // bytes).
                    if (expectedLength < length - 6) {
                        DebugLog.debug("数据异常");
                        notifyFailure();
                        break;
                    }
                    // Starting capacity is capped at the 1 MiB buffer size, e.g. a declared
                    // 3,000,000 starts at 1,048,576 and grows later.
                    imageData = new byte[Math.min(expectedLength, buffer.length)];
                    System.arraycopy(originalData, 6, imageData, 0, length - 6);
                    receivedLength = length - 6;
                } else {
                    // A continuation packet is rejected if no header has arrived or if it would
                    // overshoot the declared length, e.g. expected 1000, received 900, and a
                    // 150-byte read fails.
                    if (imageData == null || length > expectedLength - receivedLength) {
                        DebugLog.debug("数据异常");
                        notifyFailure();
                        break;
                    } else {
                        if (receivedLength + length > imageData.length) {
                            // Grows to the larger of double the capacity or exactly what is
                            // needed, capped at expectedLength; long arithmetic keeps the doubling
                            // from overflowing int. E.g. capacity 1,048,576, received 1,048,000,
                            // read 2,000: min(3,000,000, 2,097,152) gives 2,097,152.
                            long grown = Math.max((long) imageData.length * 2, (long) receivedLength + length);
                            imageData = Arrays.copyOf(imageData, (int) Math.min((long) expectedLength, grown));
                        }
                        System.arraycopy(originalData, 0, imageData, receivedLength, length);
                        receivedLength += length;
                    }
                }

                DebugLog.debugAll("正在取原图", expectedLength, receivedLength);
                if (callback != null) {
                    // Percentage of the declared length, e.g. 750,000 of 3,000,000 gives 25.
                    callback.onProgress((int) ((float) receivedLength / expectedLength * 100));
                }
                // Capacity always stays between receivedLength and expectedLength, so on an exact
                // match imageData.length equals expectedLength. Any further bytes on the socket
                // are not read.
                if (receivedLength == expectedLength) {
                    if (callback != null) {
                        DebugLog.debug("取原图成功");
                        callback.onDataSaved(imageData, savePath);
                    }
                    break;
                }
            }
            // length is -1 only when read reported end of stream; every break leaves it positive,
            // so a break is not reported twice.
            if (length == -1) {
                // the device closed the stream before the whole image arrived
                notifyFailure();
            }
            closeConnection();
            DebugLog.debugAll("读取原图结束", System.currentTimeMillis() - readStartTime);
        } catch (IOException e) {
            DebugLog.error("读取原图失败 " + (System.currentTimeMillis() - readStartTime));
            e.printStackTrace();
            notifyFailure();
            closeConnection();
        }
    }

    /**
     * Failure is reported through onPhotoSaved with the local bitmap and path, the same callback
     * used for a local-only capture.
     */
    private void notifyFailure() {
        if(callback != null)
            callback.onPhotoSaved(bitmap, savePath);
    }

    /**
     * Also clears the buffer and both lengths, so a later readImage starts from a clean state.
     */
    public void closeConnection() {
        imageData = null;
        receivedLength = expectedLength = 0;
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ever raises the timeout to 10000 ms for the listed devices; otherwise the 6000 ms
     * default stays.
     */
    public void adjustReadTimeout() {
        if (PlayInfo.deviceType == PlayInfo.DeviceType.FH8856_8812cu_4000_1280 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_2048 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1920 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_4000_1280 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_2048 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1920 ||
                PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_8801_4000_1280 ||
                PlayInfo.deviceId == 3 ||
                PlayInfo.deviceId == 6 ||
                PlayInfo.deviceId == 10 ||
                PlayInfo.deviceId == 17) {
            readTimeout = 10000;
        }
    }

    public void setCallback(PhotoCaptureListener callback) {
        this.callback = callback;
    }

    public void setSavePath(String path) {
        this.savePath = path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Each call starts a new thread over this same instance, so concurrent runs would share its
     * socket and buffer fields.
     */
    public void start(){
        new Thread(this,PhotoCaptureTask.class.getSimpleName()).start();
    }

    @Override
    public void run() {
        // The local bitmap reaches the listener before any network work starts.
        if(callback != null)
            callback.onBitmap(bitmap);
        PhotoCapture.CaptureMode saveType;
        // A null result means no device rule matched, so the configured
        // ConfigureInfo.IMAGE_SAVE_TYPE decides.
        if ((saveType = PhotoCapture.resolveCaptureMode()) == null) {
            saveType = ConfigureInfo.IMAGE_SAVE_TYPE;
        }
        if (saveType == PhotoCapture.CaptureMode.LOCAL_REMOTE) {
            connectAndRequest(false);
            if (socket == null) {
                // connectAndRequest has already saved the local photo
                return;
            }
            // For LOCAL_REMOTE the request is only written and no reply is read. The connection is
            // closed and control falls through to the local save below.
            closeConnection();
        } else if (saveType == PhotoCapture.CaptureMode.LOCAL_REMOTE_ORIGINAL) {
            connectAndRequest(true);
            readImage();
            return;
        }
        // Reached for LOCAL_ONLY, LOCAL_REMOTE_THM or a null default, and after a LOCAL_REMOTE
        // write.
        notifyFailure();
    }
}
