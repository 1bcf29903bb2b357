package com.valdelix.macrochip.control;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

import java.util.LinkedList;
import java.util.Queue;

/**
 * <br>功能简述: 解码线程
 */
public class FrameDecoder extends Thread {
    private int width;
    private int height;

    /**
     * Filled by the native decoder and sent to the handler as the same array each frame, so
     * receivers see it overwritten later.
     */
    private int[] outputInfo = new int[4];

    private boolean outputPending;
    private int[] config = new int[4];

    private volatile boolean running = true;

    private  final Queue<byte[]> frameQueue = new LinkedList<>();
    private Handler handler;
    private boolean jpegMode = false;

    public FrameDecoder(final Handler handler) {
        this.handler = handler;
    }

    public void quit() {
        running = false;
    }

    /**
     * While true, the next decode call is passed the pending flag together with config.
     */
    public void setFrameReady(boolean outputPending) {
        this.outputPending = outputPending;
    }


    /**
     * A new config is applied once: it marks output pending until a decode returns true.
     */
    public void setConfig(int[] config) {
        this.config = config;
        this.outputPending = true;
    }

    public void pushJpeg(byte[] data) {
        jpegMode = true;
        synchronized (frameQueue) {
            // Keeps the queue near 10 frames by dropping the oldest, so decoding lags live video
            // by at most that many frames.
            while (frameQueue.size() > 10) {
                frameQueue.poll();
            }
            frameQueue.offer(data);
        }
    }


    public void pushYuv(byte[] data, int width, int height) {
        // The mode flag is shared by the whole queue, so frames already queued are decoded in the
        // mode of the latest push.
        jpegMode = false;
        this.width = width;
        this.height = height;

        synchronized (frameQueue) {
            while (frameQueue.size() > 10) {
                frameQueue.poll();
            }
            frameQueue.offer(data);
        }
    }


    @Override
    public void run() {
        super.run();

        while (running) {
            // Busy loop: with an empty queue it spins without sleeping. The queue is read under
            // the lock the push methods hold, so that frames pushed by another thread are seen.
            byte[] frame;
            synchronized (frameQueue) {
                frame = frameQueue.poll();
            }
            if (frame != null) {
                long t0 = System.currentTimeMillis();
                boolean result;
                if (jpegMode) {
                    result = JNIManage.setJpegData(frame, outputInfo, outputPending, config);
                } else {
                    result = JNIManage.setYUVData(frame, width, height, outputInfo, outputPending, config);
                }
                //配置项设置一次即可，以后清0
                if (result) {
                    outputPending = false;
                    // 180600 reports the target lost; 180601 carries
                    // outputInfo and 180602 the decode time in ms.
                    handler.sendEmptyMessage(180600);
                }

                Message message = new Message();
                message.obj = outputInfo;
                message.what = 180601;
                handler.sendMessage(message);

                long t1 = System.currentTimeMillis();
                Message message1 = new Message();
                message1.obj = t1 - t0;
                message1.what = 180602;
                handler.sendMessage(message1);
            }
        }

    }
}
