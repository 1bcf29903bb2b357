package com.valdelix.macrochip;

import android.app.Activity;
import android.os.Looper;

import app.preview.AppContext;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.DroneEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import drone.DroneLink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    private static final byte[] PREAMBLE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    @ClassRule
    public static final DroneLink link = new DroneLink();
    private final ByteArrayOutputStream atDrone = new ByteArrayOutputStream();
    private final List<int[]> listened = new ArrayList<>();
    private final List<byte[]> listenedData = new ArrayList<>();

    @Before
    public void setUp() {
        link.server.received.clear();
        MyApplication.getInstance().setDataListener((cmd, data) -> {
            listened.add(new int[]{cmd});
            listenedData.add(data);
        });
    }

    @After
    public void tearDown() {
        PlayInfo.transMode = 0;
        PlayInfo.chipMaker = 0;
    }

    private static byte[] frame(int command, String data) {
        byte[] text = data.getBytes();
        byte[] frame = new byte[13 + text.length];
        System.arraycopy(PREAMBLE, 0, frame, 0, 10);
        frame[10] = frame[11] = (byte) command;
        frame[12] = (byte) text.length;
        System.arraycopy(text, 0, frame, 13, text.length);
        return frame;
    }

    private static boolean contains(byte[] all, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= all.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (all[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private void awaitAtDrone(byte[] expected) throws Exception {
        for (int i = 0; i < 300; i++) {
            byte[] chunk;
            while ((chunk = link.server.received.poll()) != null) {
                atDrone.write(chunk);
            }
            if (contains(atDrone.toByteArray(), expected)) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        fail("the drone did not get the frame");
    }

    /** Until the app's TCP link to the drone carries a probe. */
    private void awaitLink() throws Exception {
        byte[] probe = {0x7F, 0x7E, 0x7D};
        for (int i = 0; i < 100 && !contains(atDrone.toByteArray(), probe); i++) {
            AppContext.getInstance().sendCommand(probe);
            byte[] chunk;
            Thread.sleep(50);
            while ((chunk = link.server.received.poll()) != null) {
                atDrone.write(chunk);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("link up", AppContext.isConnected() && contains(atDrone.toByteArray(), probe));
    }

    private void sendFromDrone(byte[] frame, int expectedListens) throws Exception {
        for (int i = 0; i < 300 && listened.size() < expectedListens; i++) {
            if (i % 20 == 0) {
                link.server.send(frame);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void commandsHeartbeatsAndRecordingReachTheDroneOverTcp() throws Exception {
        awaitLink();
        AppContext app = AppContext.getInstance();
        app.setActive(true);
        awaitAtDrone(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x25, 0x25});
        app.setActive(false);
        app.startRecordingTcp();
        awaitAtDrone(frame(0x12, ""));
        app.stopRecordingTcp();
        awaitAtDrone(frame(0x13, ""));
    }

    @Test
    public void commandsAndDroneFramesGoOverUdpInUdpMode() throws Exception {
        PlayInfo.transMode = 1;
        AppContext app = AppContext.getInstance();
        app.init();
        app.sendCommand(new byte[]{0x7B, 0x02});
        awaitAtDrone(new byte[]{0x7B, 0x02});
        app.startRecordingUdp();
        awaitAtDrone(frame(0x12, ""));

        sendFromDrone(frame(0x30, "\u0001"), 1);
        assertEquals(2009, listened.get(0)[0]);
    }

    @Test
    public void droneReportsAndKeyFramesReachTheApp() throws Exception {
        awaitLink();
        PlayInfo.chipMaker = 0x04;
        sendFromDrone(new byte[]{0x66, 0x10, 0x03, 0, 0, 0, 0, 0, 0, (byte) 0x99}, 1);
        assertEquals(215, listened.get(0)[0]);
        assertArrayEquals(new byte[]{0x10, 0x03}, listenedData.get(0));
        assertTrue(MyApplication.frameSeen);

        sendFromDrone(frame(0x30, "\u0000"), 2);
        assertEquals(2008, listened.get(1)[0]);

        byte[] country = frame(0x31, "fra");
        byte[] model = frame(0x32, "drone1c");
        byte[] both = java.util.Arrays.copyOf(country, country.length + model.length);
        System.arraycopy(model, 0, both, country.length, model.length);
        link.server.send(both);
        for (int i = 0; i < 300 && AppContext.droneModel == DroneEnum.no_drone; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("fra", AppContext.countryCode);
        assertEquals(DroneEnum.drone28, AppContext.droneModel);
        assertTrue(MyApplication.getInstance().hasDrone());
    }

    @Test
    public void goingToTheBackgroundEndsTheActivities() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }
}
