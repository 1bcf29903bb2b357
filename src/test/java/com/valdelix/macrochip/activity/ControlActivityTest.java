/*
 * Robolectric tests for the main control screen, run in an 800x450 dp landscape configuration
 * against a DroneLink server whose received bytes are what the drone got. setUp sends media output
 * to a temporary folder, feeds four blank 32x24 frames through the fh.input property and clears
 * earlier traffic. tearDown destroys any open activity and resets each static setting the tests
 * change, because statics outlive a single test. The helpers open the screen, poll a condition
 * while advancing the looper, pull the newest packet with a given header from the drone's bytes,
 * and push the right stick.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.gpu.render.EffectRenderer;
import app.preview.AppContext;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.utronix.fpv.R;
import com.valdelix.macrochip.widget.RectSelectView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import drone.DroneLink;
import edu.cmu.pocketsphinx.SpeechRecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public class ControlActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @ClassRule
    public static final DroneLink link = new DroneLink();
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    private final ByteArrayOutputStream atDrone = new ByteArrayOutputStream();

    @Before
    public void setUp() throws IOException {
        AppContext.getInstance().handleNotify();
        AppContext.mediaDir = folder.getRoot().getPath();
        PlayInfo.frameWidth = 32;
        PlayInfo.frameHeight = 24;
        PlayInfo.frameRate = 25;
        File frames = folder.newFile("device.yuv");
        try (FileOutputStream out = new FileOutputStream(frames)) {
            // 32x24 frames at 3/2 bytes per pixel (YUV 4:2:0) are 1152 bytes each; times 4 gives
            // 4608 zero bytes, which is four blank frames.
            out.write(new byte[32 * 24 * 3 / 2 * 4]);
        }
        System.setProperty("fh.input", frames.getPath());
        // The server is shared by every test in the class, so bytes left by an earlier test are
        // dropped first and packet() sees only this test's traffic.
        link.server.received.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the screen through pause, stop and destroy; a test that has already done this
            // sets controller to null so the teardown is skipped.
            controller.pause().stop().destroy();
        }
        MyApplication.frameSeen = false;
        AppContext.droneModel = DroneEnum.no_drone;
        PlayInfo.chipMaker = 0;
        PlayInfo.streamMode = 0;
        PlayInfo.udpDevType = 1;
        ConfigureInfo.SUB_CAMERA_SCALE = true;
        System.clearProperty("fh.input");
        System.clearProperty("jnimanage.gesture");
    }

    private void open() {
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times. Each pass advances the looper 10 ms and sleeps 10 ms of real
        // time, so both posted work and background threads can progress, and the test fails if the
        // condition is still false at the end.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The newest whole packet of the given form that reached the drone. */
    private byte[] packet(int head, int length) throws InterruptedException {
        // Each of up to 100 attempts waits 60 ms, moves queued chunks into atDrone, then scans
        // from the last possible start backwards.
        for (int attempt = 0; attempt < 100; attempt++) {
            Thread.sleep(60);
            byte[] chunk;
            while ((chunk = link.server.received.poll()) != null) {
                atDrone.write(chunk, 0, chunk.length);
            }
            byte[] all = atDrone.toByteArray();
            for (int i = all.length - length; i >= 0; i--) {
                // A match needs the head byte and then a second byte, 0x08 after a 0xFF head and
                // 0x14 after any other head; & 0xFF lets 0xFF compare as 255.
                if ((all[i] & 0xFF) == head && all[i + 1] == (head == 0xFF ? 0x08 : 0x14)) {
                    byte[] found = new byte[length];
                    System.arraycopy(all, i, found, 0, length);
                    // Clearing the collected bytes means the next call finds only packets sent
                    // after this match.
                    atDrone.reset();
                    return found;
                }
            }
        }
        throw new AssertionError("no packet");
    }

    private void showSticks() {
        // Clicks the hide button, then sets the right stick's X to its maximum, so the packets
        // carry a moved stick.
        view(R.id.button_hide).performClick();
        RockerView right = (RockerView) view(R.id.rocker_right);
        right.setXV(right.getMaxX());
    }

    @Test
    public void theCameraSwitchRebuildsThePlayHandleInTheOtherModeAndRestsForFiveSeconds() {
        open();
        long handle = FHSDK.handle;
        View cameraSwitch = view(R.id.camera_switch_btn);
        cameraSwitch.performClick();
        assertEquals(1, PlayInfo.streamMode);
        assertNotEquals(handle, FHSDK.handle);
        assertEquals(R.drawable.ic_camera_switch_on, shadowOf(cameraSwitch.getBackground()).getCreatedFromResId());
        assertFalse(cameraSwitch.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(cameraSwitch.isEnabled());
    }

    @Test
    public void theElevenBytePacketCarriesSticksHoldAndTakeOffWithItsChecksum() throws Exception {
        open();
        showSticks();
        byte[] data = packet(0xFF, 11);
        int sum = 0;
        // The checksum sums bytes 1 to 9 as signed bytes, keeps the low byte and inverts it; byte
        // 10 must equal that.
        for (int i = 1; i < 10; i++) {
            sum += data[i];
        }
        assertEquals((byte) ~((byte) sum), data[10]);
        assertEquals(126, data[5]);
        assertEquals(0, data[6] & 0x80);

        // After these two buttons, bit 7 of byte 6 and bit 6 of byte 9 are set, and the take-off
        // bit in byte 9 is clear again after 1000 ms of looper time.
        view(R.id.button_atmospheric).performClick();
        view(R.id.button_tofly).performClick();
        data = packet(0xFF, 11);
        assertEquals(0x80, data[6] & 0x80);
        assertEquals(0x40, data[9] & 0x40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        data = packet(0xFF, 11);
        assertEquals(0, data[9] & 0x40);
    }

    @Test
    public void theTwentyBytePacketOnceTheDroneSendsKeyFrames() throws Exception {
        // With key frames marked as seen before opening, the screen sends the 20-byte packet
        // headed 0x66 instead of the 11-byte one.
        MyApplication.frameSeen = true;
        open();
        showSticks();
        byte[] data = packet(0x66, 20);
        int xor = 0;
        // Byte 18 must be the XOR of bytes 2 to 17 and byte 19 the 0x99 tail; byte 2 reads 216
        // after showSticks.
        for (int i = 2; i < 18; i++) {
            xor ^= data[i] & 0xFF;
        }
        assertEquals((byte) xor, data[18]);
        assertEquals((byte) 0x99, data[19]);
        assertEquals(216, data[2] & 0xFF);
    }

    @Test
    public void speedCyclesThroughItsThreeImages() {
        open();
        ImageView speed = (ImageView) view(R.id.button_speed);
        // Three clicks step through speeds 1 and 2, then back to 0.
        int[] images = {R.drawable.ic_speed_1, R.drawable.ic_speed_2, R.drawable.ic_speed_0};
        for (int image : images) {
            speed.performClick();
            assertEquals(image, shadowOf(speed.getDrawable()).getCreatedFromResId());
        }
        assertEquals(0x7f06009a, R.drawable.ic_speed_0);
    }

    private void drawFrame() {
        EffectRenderer renderer = EffectRenderer.getInstance();
        renderer.onSurfaceCreated(null, null);
        // The renderer's GL callbacks are called by hand at 64x36 with null arguments; each draw
        // gives a pending capture a frame.
        renderer.onSurfaceChanged(null, 64, 36);
        renderer.onDrawFrame(null);
    }

    private File[] files(String suffix) {
        return folder.getRoot().listFiles((dir, name) -> name.endsWith(suffix));
    }

    @Test
    public void photoLeavesAnImageAndPlaysTheShutterAndRecordMakesAVideo() throws Exception {
        PlayInfo.streamMode = 1;
        ConfigureInfo.SUB_CAMERA_SCALE = false;
        int[] sounds = new int[1];
        // Every media source reports 100 ms with no preparation delay, and the create listener
        // counts the players made, so sounds[0] above zero shows that the shutter played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds[0]++);
        open();
        view(R.id.button_photo).performClick();
        // A photo needs a drawn frame, so each poll draws one until exactly one non-empty .jpg
        // exists.
        await(() -> {
            drawFrame();
            return files(".jpg").length == 1 && files(".jpg")[0].length() > 0;
        });
        assertTrue(sounds[0] > 0);

        View record = view(R.id.button_reco);
        record.performClick();
        // The record button's tag becomes TRUE while recording and FALSE after it stops; the 500
        // ms of real time between them gives the video some content.
        await(() -> Boolean.TRUE.equals(record.getTag()));
        assertEquals(View.VISIBLE, view(R.id.video_time_chronometer).getVisibility());
        Thread.sleep(500);
        record.performClick();
        await(() -> Boolean.FALSE.equals(record.getTag()));
        assertEquals(1, files(".mp4").length);
        assertTrue(files(".mp4")[0].length() > 0);
    }

    @Test
    public void theDronesKeyFramesTakeAPhotoAndToggleRecording() throws Exception {
        PlayInfo.chipMaker = 0x04;
        PlayInfo.streamMode = 1;
        ConfigureInfo.SUB_CAMERA_SCALE = false;
        open();
        // Four key reports, 10 bytes each from 0x66 to 0x99, with byte 2 set to 0, 1, 2 and 0,
        // sent 150 ms apart. Afterwards recording is on and one photo is saved once a frame is
        // drawn.
        byte[][] keys = {{0x66, 1, 0, 0, 0, 0, 0, 0, 0, (byte) 0x99}, {0x66, 1, 1, 0, 0, 0, 0, 0, 0, (byte) 0x99},
                {0x66, 1, 2, 0, 0, 0, 0, 0, 0, (byte) 0x99}, {0x66, 1, 0, 0, 0, 0, 0, 0, 0, (byte) 0x99}};
        // Reports are sent only after the app's link to the drone is up, so none are lost.
        await(() -> AppContext.isConnected());
        for (byte[] key : keys) {
            link.server.send(key);
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View record = view(R.id.button_reco);
        await(() -> Boolean.TRUE.equals(record.getTag()));
        drawFrame();
        await(() -> files(".jpg").length == 1);
        record.performClick();
        await(() -> Boolean.FALSE.equals(record.getTag()));
    }

    @Test
    public void aVoiceResultMovesTheRightStickAndSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        showSticks();
        // Two phrases are queued for the recognizer; after the voice button, the hint shows the
        // stop text and the right stick's Y is about 126, within 1.
        SpeechRecognizer.PHRASES.add("FORWARD");
        SpeechRecognizer.PHRASES.add("STOP");
        view(R.id.button_audio).performClick();
        TextView hint = (TextView) view(R.id.hint_text);
        await(() -> activity.getString(R.string.text_stop).equals(hint.getText().toString()));
        assertEquals(126f, ((RockerView) view(R.id.rocker_right)).getYV(), 1f);
    }

    @Test
    public void voiceOffRecentresTheRightStickAndClosingTheScreenStopsListening() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MyApplication.frameSeen = true;
        open();
        showSticks();
        View audio = view(R.id.button_audio);
        audio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        audio.performClick();
        // Turning voice on and then off recentres the right stick: bytes 2 and 3 of the next
        // 20-byte packet are both 128, even though showSticks pushed X to its maximum.
        byte[] data = packet(0x66, 20);
        assertEquals(128, data[2] & 0xFF);
        assertEquals(128, data[3] & 0xFF);

        SpeechRecognizer.PHRASES.add("FORWARD");
        audio.performClick();
        // Runs looper tasks one at a time until the tag says listening, so the screen closes while
        // FORWARD is still queued.
        while (!(Boolean) audio.getTag()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        // remove returns true only if FORWARD was still queued, which shows that closing the
        // screen stopped listening before the phrase was taken.
        assertTrue(SpeechRecognizer.PHRASES.remove("FORWARD"));
    }

    @Test
    public void anRtspDeviceIsPreparedAndTheLoadingOverlayFades() {
        // With no fh.input and device type 7, the screen takes the RTSP path; after 2 s the
        // loading overlay imageBg has faded to alpha 0.
        System.clearProperty("fh.input");
        PlayInfo.udpDevType = 7;
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, view(R.id.imageBg).getAlpha(), 0f);
    }

    @Test
    public void thePhotoGestureCountsDownAndTakesAPhoto() throws Exception {
        PlayInfo.streamMode = 1;
        ConfigureInfo.SUB_CAMERA_SCALE = false;
        // The gesture property is set before opening, and 3 s of looper time passes before the
        // detector button is clicked.
        System.setProperty("jnimanage.gesture", "1");
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view(R.id.detector_hand_btn).performClick();
        TextView countdown = (TextView) view(R.id.hand_count_down_tv);
        await(() -> "3".equals(countdown.getText().toString()));
        // The countdown starts at 3; after 3 s more, drawn frames let the photo be written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> {
            drawFrame();
            return files(".jpg").length == 1;
        });
    }

    @Test
    public void theAudioButtonWithoutThePermissionSaysSo() throws Exception {
        open();
        view(R.id.button_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission fragment is found by RxPermissions.TAG and handed a denial directly,
        // standing in for the system's answer; the screen must then show the permission error
        // toast.
        Fragment request = activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG);
        request.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        await(() -> "Error! Please open permissions".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trackingResultsOfferToFollowAndFollowingATargetAtRestSendsTheCentre() throws Exception {
        // Tracking is tried with model drone1 and key frames marked as seen.
        AppContext.droneModel = DroneEnum.drone1;
        MyApplication.frameSeen = true;
        open();
        view(R.id.track_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RectSelectView overlay = null;
        // The overlay may not be among the root's touchables, so if it is not found there, find
        // walks the whole decor view tree.
        ViewGroup root = (ViewGroup) view(R.id.imageBg).getRootView();
        for (View child : root.getTouchables()) {
            if (child instanceof RectSelectView) {
                overlay = (RectSelectView) child;
            }
        }
        if (overlay == null) {
            overlay = find((ViewGroup) activity.getWindow().getDecorView());
        }
        assertNotNull(overlay);
        // Laid out at 1280x720 so that the drag from (300,200) to (600,500) draws a box inside the
        // overlay.
        overlay.layout(0, 0, 1280, 720);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 600, 500, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 600, 500, 0));
        await(() -> view(R.id.track_go_btn).getVisibility() == View.VISIBLE);
        view(R.id.track_go_btn).performClick();
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The selected target does not move, so byte 3 of the 20-byte packet is 127, the centre
        // value.
        assertEquals(127, packet(0x66, 20)[3] & 0xFF);
    }

    /**
     * Depth-first search that returns the first RectSelectView found, or null if the tree has
     * none.
     */
    private static RectSelectView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RectSelectView) {
                return (RectSelectView) child;
            }
            if (child instanceof ViewGroup) {
                RectSelectView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
