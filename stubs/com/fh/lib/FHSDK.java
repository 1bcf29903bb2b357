/*
 * Stand-in for the camera module's native SDK (com.fh.lib, a device library that no registry
 * serves; no native code here). startPlay plays what a device sends on a thread of its own until
 * stopPlay: the notify event (cb_data 4), then the frames of the file that the system property
 * fh.input names, again and again at PlayInfo.frameRate, each announced by the stream event
 * (cb_data 5): planar YUV 4:2:0 frames of
 * PlayInfo.frameWidth x frameHeight through update(w, h) and update(bytes), or, when udpDevType is
 * 10 or 11, the JPEG images that the file holds one after another through StreamDataCallBack.
 */
package com.fh.lib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FHSDK {

    public static long handle;

    private static long lastHandle;
    private static final Map<Long, Player> players = new HashMap<>();

    private static class Player {
        Define.CbDataInterface notify;
        Define.YUVDataCallBackInterface update;
        Define.StreamDataCallBackInterface stream;
        Thread thread;
    }

    private static synchronized Player player(long handle) {
        Player player = players.get(handle);
        if (player == null) {
            player = new Player();
            players.put(handle, player);
        }
        return player;
    }

    public static synchronized long createPlayHandle() {
        long created = ++lastHandle;
        player(created);
        return created;
    }

    public static boolean setPlayInfo(long handle, PlayInfo playInfo) {
        return players.containsKey(handle);
    }

    /** The stand-in takes no snapshots of its own, so the path is not kept. */
    public static boolean setShotPath(long handle, String path) {
        return true;
    }

    public static boolean registerNotifyCallBack(long handle, Define.CbDataInterface callback) {
        player(handle).notify = callback;
        return true;
    }

    public static boolean unRegisterNotifyCallBack(long handle) {
        player(handle).notify = null;
        return true;
    }

    public static boolean registerUpdateCallBack(long handle, Define.YUVDataCallBackInterface callback) {
        player(handle).update = callback;
        return true;
    }

    public static boolean unRegisterUpdateCallBack(long handle) {
        player(handle).update = null;
        return true;
    }

    public static boolean registerStreamDataCallBack(long handle, Define.StreamDataCallBackInterface callback) {
        player(handle).stream = callback;
        return true;
    }

    public static boolean unRegisterStreamDataCallBack(long handle) {
        player(handle).stream = null;
        return true;
    }

    public static synchronized boolean startPlay(final long handle) {
        final Player player = player(handle);
        if (player.thread != null) {
            return false;
        }
        player.thread = new Thread("FHSDK-play-" + handle) {
            @Override
            public void run() {
                play(player, (int) handle);
            }
        };
        player.thread.start();
        return true;
    }

    public static boolean stopPlay(long handle) {
        Thread thread;
        synchronized (FHSDK.class) {
            Player player = player(handle);
            thread = player.thread;
            player.thread = null;
        }
        if (thread == null) {
            return false;
        }
        thread.interrupt();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public static synchronized boolean cleanPlayHandle(long handle) {
        return players.remove(handle) != null;
    }

    private static void play(Player player, int handle) {
        Define.CbDataInterface notify = player.notify;
        if (notify != null) {
            notify.cb_data(4, new byte[0], 0);
        }
        String input = System.getProperty("fh.input");
        if (input == null) {
            return;
        }
        List<byte[]> frames;
        try {
            frames = readFrames(Files.readAllBytes(Paths.get(input)));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        long interval = 1000 / Math.max(1, PlayInfo.frameRate);
        while (!frames.isEmpty() && !Thread.currentThread().isInterrupted()) {
            for (byte[] frame : frames) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                Define.CbDataInterface events = player.notify;
                if (events != null) {
                    events.cb_data(5, frame, frame.length);
                }
                if (isJpeg()) {
                    Define.StreamDataCallBackInterface stream = player.stream;
                    if (stream != null) {
                        stream.StreamDataCallBack(handle, frame.length, new Define.FrameHead(), frame, 0);
                    }
                } else {
                    Define.YUVDataCallBackInterface update = player.update;
                    if (update != null) {
                        update.update(PlayInfo.frameWidth, PlayInfo.frameHeight);
                        update.update(frame);
                    }
                }
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static boolean isJpeg() {
        return PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11;
    }

    /** Cuts the file into frames: fixed-size YUV frames, or JPEG images from FFD8 to FFD9. */
    private static List<byte[]> readFrames(byte[] data) {
        List<byte[]> frames = new ArrayList<>();
        if (isJpeg()) {
            int start = -1;
            for (int i = 0; i + 1 < data.length; i++) {
                if (data[i] == (byte) 0xFF && data[i + 1] == (byte) 0xD8 && start < 0) {
                    start = i;
                } else if (data[i] == (byte) 0xFF && data[i + 1] == (byte) 0xD9 && start >= 0) {
                    frames.add(Arrays.copyOfRange(data, start, i + 2));
                    start = -1;
                }
            }
        } else {
            int size = PlayInfo.frameWidth * PlayInfo.frameHeight * 3 / 2;
            for (int offset = 0; size > 0 && offset + size <= data.length; offset += size) {
                frames.add(Arrays.copyOfRange(data, offset, offset + size));
            }
        }
        return frames;
    }
}
