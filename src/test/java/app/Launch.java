/*
 * Before the class, makes a temporary root with picture and video folders for DroneFtp, opens the
 * command server and, when fh.input is unset, writes a frame file and points fh.input at it. The
 * test then starts the photo service with a blank JPEG, launches the activity from the manifest's
 * launcher intent, lets the main looper run one second, prints visible texts and saves the
 * window's drawing; after the class, all three servers are closed.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import drone.CommandServer;
import drone.DroneFtp;
import drone.PhotoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: Robolectric starts the launcher activity that the manifest
 * names, through MyApplication, with the stand-ins on this machine (the camera SDK playing the
 * frames of -Dfh.input or of a made-up picture, the drone's command link and photo service, and the
 * drone's FTP server). It prints the texts on the screen and saves a picture of the window.
 * Not part of the test run: mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class Launch {

    /**
     * Static so the static class hooks can reach them; photos is only set inside the test.
     */
    private static CommandServer commands;
    private static PhotoServer photos;
    private static FtpServer files;

    @BeforeClass
    public static void startTheDrone() throws Exception {
        File root = Files.createTempDirectory("drone").toFile();
        new File(root, "picture").mkdirs();
        new File(root, "video").mkdirs();
        files = DroneFtp.start(root);
        // Port from the drone.commandPort system property, 8090 when it is unset or not a number.
        commands = new CommandServer(Integer.getInteger("drone.commandPort", 8090));
        if (System.getProperty("fh.input") == null) {
            // A 1280x720 YUV 4:2:0 frame: 921600 luma bytes plus half as many chroma, 1382400 in
            // all. Luma is x / 5 for column x, a ramp from 0 to 255 left to right; chroma stays 0.
            byte[] frame = new byte[1280 * 720 * 3 / 2];
            for (int i = 0; i < 1280 * 720; i++) {
                frame[i] = (byte) (i % 1280 / 5);
            }
            File input = new File(root, "frames.yuv");
            Files.write(input.toPath(), frame);
            System.setProperty("fh.input", input.getPath());
        }
    }

    @AfterClass
    public static void stopTheDrone() throws IOException {
        photos.close();
        commands.close();
        files.stop();
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Bitmap picture = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        photos = new PhotoServer(jpeg.toByteArray());

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher intent names the activity the manifest marks as launcher; its class is
        // loaded by name.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup runs the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Advances the paused main looper one second, running tasks posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = activity.getWindow().getDecorView();
        System.out.println(screen.getName() + " shows:");
        printTexts(window);
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Relative to the working directory; made absolute so the printed path can be opened.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + png);
    }
}
