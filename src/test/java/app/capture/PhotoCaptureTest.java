/*
 * Tests photo capture with Robolectric: each test uses a fresh temporary media folder and 720p
 * preview resolution, and a listener whose onStart sets saved, which awaitPhoto polls while idling
 * the main looper. The cases cover a drone that sends its JPEG, one that cuts the transfer short,
 * a file that cannot be written, and the renderer saving the next frame with no drone.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import app.drone.camera.gpu.effect.DefaultEffect;
import app.gpu.render.EffectRenderer;
import app.preview.AppContext;
import app.resolution.PreviewResolverLegacy;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.MediaFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import drone.PhotoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A one-element array so the anonymous listener can write it; JUnit makes a new instance, and
     * so a fresh flag, for each test.
     */
    private final boolean[] saved = new boolean[1];

    @Before
    public void setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication());
        AppContext.mediaDir = folder.getRoot().getPath();
        PreviewResolverLegacy.setPixelResolution(MediaPixel.P_720);
        ScreenshotManager.getInstance().setResizeEnabled(true);
        ScreenshotManager.getInstance().setCallback(new app.lifecycle.CaptureListener() {
            @Override
            public void onStart() {
                saved[0] = true;
            }

            @Override
            public void onProgress(int ms) {
            }

            @Override
            public void onBitmap(Bitmap bitmap) {
            }
        });
    }

    @After
    public void tearDown() {
        // EXIF_MAKE is static, so clearing it keeps one test's value from reaching the others.
        ConfigureInfo.EXIF_MAKE = null;
    }

    private Bitmap awaitPhoto(File file) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, each running what is posted to the main
        // looper.
        for (int i = 0; i < 500 && !saved[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("photo saved", saved[0]);
        // decodeFile gives null for an unreadable file, failing the caller at its size check.
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void photoIsTheDronesOriginalAtThePreviewSizeWithExif() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A red 640x360 picture; the check reads the centre of the 1280x720 photo and allows JPEG
        // loss with a threshold of 200.
        Bitmap original = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.RED);
        original.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ConfigureInfo.EXIF_MAKE = "Valdelix";
        File file = MediaFileUtils.createImageFile(AppContext.mediaDir);
        try (PhotoServer drone = new PhotoServer(jpeg.toByteArray())) {
            ScreenshotManager.getInstance().captureFrame(file, 32, 18);
            Bitmap photo = awaitPhoto(file);
            assertEquals(1280, photo.getWidth());
            assertEquals(720, photo.getHeight());
            assertTrue(Color.red(photo.getPixel(640, 360)) > 200);
        }
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{7}\\.jpg"));
        assertEquals("Valdelix", new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_MAKE));
    }

    private void awaitCaptureThread() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to ten seconds for each thread named after PhotoCaptureTask, then idles the
            // looper so posted callbacks run.
            if (thread.getName().equals(PhotoCaptureTask.class.getSimpleName())) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhotoCutShortByTheDroneIsSavedFromThePreview() throws Exception {
        File file = MediaFileUtils.createImageFile(AppContext.mediaDir);
        // A bare server on the photo port, loopback only with a backlog of one, so the test writes
        // the reply itself.
        try (ServerSocket drone = new ServerSocket(PhotoServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            ScreenshotManager.getInstance().captureFrame(file, 32, 18);
            try (Socket socket = drone.accept()) {
                // Reads the request, up to 256 bytes, before replying.
                socket.getInputStream().read(new byte[256]);
                // announces 1024 bytes, sends 3, then closes
                socket.getOutputStream().write(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 4, 0, 1, 2, 3});
            }
            Bitmap photo = awaitPhoto(file);
            // 1280 wide matches the 720p preview size.
            assertEquals(1280, photo.getWidth());
        }
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        // The missing folder is never made, so the write fails.
        File file = new File(folder.getRoot(), "missing/IMG.jpg");
        // the drone is away, so the preview is saved
        ScreenshotManager.getInstance().captureFrame(file, 32, 18);
        awaitCaptureThread();
        assertFalse(saved[0]);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // With the drone present the write still fails, and nothing is reported.
        try (PhotoServer drone = new PhotoServer(jpeg.toByteArray())) {
            ScreenshotManager.getInstance().captureFrame(file, 32, 18);
            awaitCaptureThread();
        }
        assertFalse(saved[0]);
    }

    @Test
    public void rendererSavesTheNextFrameWhenAskedAndTheDroneIsAway() throws Exception {
        EffectRenderer renderer = EffectRenderer.getInstance();
        renderer.attach(new GLSurfaceView(RuntimeEnvironment.getApplication()), new DefaultEffect());
        // The GL callbacks are called by hand, with null gl and config.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 64, 36);
        DataPacket packet = new DataPacket();
        packet.setYuv(true);
        // A 16x8 YUV packet: 128 Y bytes and 32 each for U and V, a quarter of the luma size.
        packet.setWidth(16);
        packet.setHeight(8);
        packet.setY(new byte[128]);
        packet.setU(new byte[32]);
        packet.setV(new byte[32]);
        renderer.pushFrame(packet);
        File file = new File(AppContext.mediaDir, "capture.jpg");
        // The output file is set before the draw that must save it; release follows.
        renderer.setOutputFile(file);
        renderer.onDrawFrame(null);
        renderer.release();

        Bitmap photo = awaitPhoto(file);
        // The saved size is 1280x720, not the 64x36 surface or the 16x8 frame.
        assertEquals(1280, photo.getWidth());
        assertEquals(720, photo.getHeight());
    }
}
