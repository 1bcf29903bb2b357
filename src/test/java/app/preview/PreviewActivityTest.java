/*
 * Drives PreviewActivity under Robolectric with native graphics, giving it device input from a
 * file whose path goes into the fh.input system property before the activity is built. setUp
 * points AppContext's media folder at a temporary folder and sets a 32 by 24 frame at 50 in
 * PlayInfo's static fields. tearDown puts back the device and transport fields the tests change.
 * The tests check that YUV frames land in EffectRenderer's private pending field, that a recording
 * made through VideoRecorder holds frames, that undecodable input is dropped, that a player error
 * reaches the TaskCallback, and that a mirror toggle sends a command to the DroneLink server.
 */
package app.preview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.gpu.render.EffectRenderer;
import app.lifecycle.StateListener;
import app.lifecycle.TaskCallback;
import app.resolution.VideoRecorder;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.MediaPixel;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import drone.DroneLink;
import player.media.MediaType;
import player.media.OnRecordVideoListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A class rule, so one DroneLink serves every test in this class. The mirror test clears its
     * received queue before it reads from it.
     */
    @ClassRule
    public static final DroneLink link = new DroneLink();
    private ActivityController<PreviewActivity> controller;
    /**
     * A one-element array, so the anonymous callback can set it. JUnit builds a new test instance
     * per method, so it starts false in each test.
     */
    private final boolean[] recorded = new boolean[1];

    @Before
    public void setUp() {
        AppContext.mediaDir = folder.getRoot().getPath();
        AppContext.getInstance().handleNotify();
        PlayInfo.frameWidth = 32;
        PlayInfo.frameHeight = 24;
        PlayInfo.frameRate = 50;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Resets the input path and puts udpDevType, deviceType and transMode back to 1, UDP_720
        // and 0, because PlayInfo's static fields outlive a single test.
        System.clearProperty("fh.input");
        PlayInfo.udpDevType = 1;
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
        PlayInfo.transMode = 0;
    }

    /**
     * Writes the bytes to device.bin and runs the activity through setup. TemporaryFolder.newFile
     * throws on a name that already exists, so each test can call this only once.
     */
    private PreviewActivity start(byte[] input) throws IOException {
        File file = folder.newFile("device.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(input);
        }
        System.setProperty("fh.input", file.getPath());
        controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        return controller.get();
    }

    private File record(PreviewActivity activity) throws InterruptedException {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onComplete() {
                recorded[0] = true;
            }
        };
        // Records at a custom 32 by 24 size for about 400 ms, then stops with the same callback,
        // whose onComplete sets the flag.
        VideoRecorder.setRecording(activity, true, false, MediaPixel.setCustom(32, 24), 25, false, callback);
        Thread.sleep(400);
        VideoRecorder.setRecording(activity, false, false, null, 25, false, callback);
        // The stop completes through the main looper, so the loop idles it for up to five seconds
        // while waiting for onComplete.
        for (int i = 0; i < 500 && !recorded[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(recorded[0]);
        // Exactly one mp4 must be in the temporary root, which is also the media folder set in
        // setUp.
        File[] videos = folder.getRoot().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        return videos[0];
    }

    /**
     * Reads the total frame count from the video track's metadata using jcodec's MP4 demuxer.
     */
    private static int frames(File video) throws IOException {
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta().getTotalFrames();
    }

    @Test
    public void yuvFramesAreBufferedAndReachTheRenderer() throws Exception {
        PlayInfo.deviceType = PlayInfo.DeviceType.HI2K;
        // A 32 by 24 YUV 4:2:0 frame is 768 Y bytes plus two 192-byte chroma planes, 1152 bytes in
        // all, and five frames make 5760 bytes.
        byte[] yuv = new byte[32 * 24 * 3 / 2 * 5];
        // With 0x80 in every byte, the first Y byte tells a real frame apart from an empty or
        // stale one.
        Arrays.fill(yuv, (byte) 0x80);
        PreviewActivity activity = start(yuv);
        assertNotNull(activity.packetBuffer);

        EffectRenderer renderer = EffectRenderer.getInstance();
        DataPacket frame = null;
        // Polls the renderer's private pending packet for up to five seconds until one arrives
        // whose first Y byte is 0x80.
        for (int i = 0; i < 500 && (frame == null || frame.getY()[0] != (byte) 0x80); i++) {
            Thread.sleep(10);
            frame = ReflectionHelpers.getField(renderer, "pending");
        }
        assertEquals(32, frame.getWidth());
        assertEquals((byte) 0x80, frame.getY()[0]);
    }

    @Test
    public void jpegDeviceFramesAreRecorded() throws Exception {
        PlayInfo.udpDevType = 10;
        ByteArrayOutputStream jpegs = new ByteArrayOutputStream();
        // Three solid red, green and blue 32 by 24 JPEGs at quality 80, written back to back into
        // one stream, form the device input.
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpegs);
        }
        PreviewActivity activity = start(jpegs.toByteArray());
        // The recording must hold more than five frames even though the input has only three
        // images.
        assertTrue(frames(record(activity)) > 5);
    }

    @Test
    public void aJpegDeviceFrameThatDoesNotDecodeIsDropped() throws Exception {
        PlayInfo.udpDevType = 10;
        PlayInfo.deviceType = PlayInfo.DeviceType.HI2K;
        // Empty input means no frames come from the device. Three bytes with no JPEG start marker
        // are then pushed in through both StreamDataCallBack and update, and the renderer's
        // pending field must stay null.
        PreviewActivity activity = start(new byte[0]);
        activity.StreamDataCallBack(0, 3, null, new byte[]{1, 2, 3}, 0);
        activity.update(new byte[]{1, 2, 3});
        assertNull(ReflectionHelpers.getField(EffectRenderer.getInstance(), "pending"));
    }

    @Test
    public void anRtspRecordingErrorReachesTheCaller() throws Exception {
        PlayInfo.udpDevType = 7;
        PreviewActivity activity = start(new byte[0]);
        final Throwable[] error = new Throwable[1];
        VideoRecorder.setRecording(activity, true, false, null, 25, false, new TaskCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                error[0] = e;
            }
        });
        // Fires the player's private record listener with -1 and a null path, and the caller's
        // onError must receive a Throwable.
        OnRecordVideoListener player = ReflectionHelpers.getField(activity.videoPlayer, "onRecordVideoListener");
        player.onRecordVideo(MediaType.VIDEO, -1, null);
        assertNotNull(error[0]);
    }

    @Test
    public void mirrorCommandReachesTheDrone() throws Exception {
        PlayInfo.transMode = 1;
        start(new byte[0]);
        link.server.received.clear();
        final boolean[] stopped = new boolean[1];
        VideoRecorder.toggleMirrorWithCallback(new StateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                stopped[0] = true;
            }
        });
        // Waits up to five seconds for the mirror toggle to reach the DroneLink server, and the
        // command must be the single byte 2.
        byte[] command = link.server.received.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Arrays.equals(new byte[]{2}, command));
        // Moves the main looper clock forward 1.5 seconds so that delayed messages run, after
        // which onStop must have been called.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(stopped[0]);
    }
}
