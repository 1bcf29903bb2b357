/*
 * Producer-consumer thread: push queues frames under the queue's monitor and wakes run, which
 * takes them one at a time and compares each detected gesture with the one before. The flags are
 * volatile so that setters on other threads reach the loop, and after each message setReady(true)
 * must be called before another can be sent.
 */
package com.valdelix.macrochip.control;

import android.os.Handler;

import com.valdelix.macrochip.sdk.JNIManage;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Hand-gesture thread: it asks JNIManage for the gesture in each pushed frame and, while ready,
 * tells the handler when the same gesture is seen twice in a row: 180501 for the photo gesture,
 * 180502 for the record gesture. Then it waits until it is made ready again. While recording the
 * photo gesture is ignored.
 */
public class DetectorHandTracker extends Thread {

    public static final int PHOTO_GESTURE = 1;
    public static final int RECORD_GESTURE = 2;

    private final Handler handler;
    private final Queue<byte[]> frameQueue = new LinkedList<>();
    private volatile boolean running = true;
    private volatile boolean ready = true;
    private volatile boolean recording;
    private volatile int currentGesture = -1;
    private volatile int lastGesture = -1;
    private boolean jpegMode;
    private int width;
    private int height;

    public DetectorHandTracker(Handler handler) {
        this.handler = handler;
    }

    public void quit() {
        running = false;
        // The interrupt ends a wait on an empty queue; without it the thread would sleep until the
        // next push.
        interrupt();
    }

    public void pushJpeg(byte[] data) {
        push(data, true, 0, 0);
    }

    public void pushYuv(byte[] data, int width, int height) {
        push(data, false, width, height);
    }

    private void push(byte[] data, boolean jpeg, int width, int height) {
        synchronized (frameQueue) {
            jpegMode = jpeg;
            this.width = width;
            this.height = height;
            // Drops the oldest frames while more than ten wait, so at most eleven are queued after
            // the offer and detection stays near the newest frame.
            while (frameQueue.size() > 10) {
                frameQueue.poll();
            }
            frameQueue.offer(data);
            frameQueue.notify();
        }
    }

    public void setRecordingState(boolean recording) {
        this.recording = recording;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCurrentGesture(int gesture) {
        currentGesture = gesture;
    }

    /**
     * Values set here take part in the next comparison, since run shifts currentGesture into
     * lastGesture before detecting.
     */
    public void setLastGesture(int gesture) {
        lastGesture = gesture;
    }

    @Override
    public void run() {
        while (running) {
            byte[] frame;
            boolean jpeg;
            synchronized (frameQueue) {
                // A loop, not an if, so a wakeup with the queue still empty waits again.
                while (frameQueue.isEmpty()) {
                    try {
                        frameQueue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                frame = frameQueue.poll();
                jpeg = jpegMode;
            }
            // Readings 1, 1 match on the second frame; 1, 2, 1 never do.
            lastGesture = currentGesture;
            currentGesture = jpeg ? JNIManage.detectHandJpeg(frame) : JNIManage.detectHandYuv(frame, width, height);
            if (ready && currentGesture == lastGesture) {
                if (currentGesture == PHOTO_GESTURE && !recording) {
                    ready = false;
                    handler.sendEmptyMessage(180501);
                } else if (currentGesture == RECORD_GESTURE) {
                    ready = false;
                    handler.sendEmptyMessage(180502);
                }
            }
        }
    }
}
