/*
 * Robolectric tests for the video player screen. The first test writes a three-byte file that the
 * shadow media player reports as 90 s long. It then checks the title, the duration, play and
 * pause, seeking, and sharing the file's bytes. The second test registers an open failure for a
 * path and expects the screen to finish. icon reads which drawable resource an ImageButton shows,
 * so the play button's state is checked by its image.
 */
package com.valdelix.baselibrary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.baselibrary.egl.view.VideoSurfaceView;
import com.valdelix.macrochip.utronix.fpv.R;

import app.FileProviderRoots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayFilterActivityTest {

    private static int icon(ImageButton button) {
        // The shadow drawable records the resource id it was created from, which is compared
        // against R.drawable values.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheGivenFileItsButtonsPausePlayAndSeekAndShareItsBytes() throws Exception {
        FileProviderRoots.forget();
        // The file sits under FPV in external storage, and its name becomes the title.
        File video = new File(Environment.getExternalStorageDirectory(), "FPV/20261212_101010.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        String path = video.getPath();
        // Registers 90000 ms of media with zero preparation delay for this exact path, so the
        // player can open the fake file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayFilterActivity.class)
                .putExtra("VIDEO_URL", path);
        VideoPlayFilterActivity activity = Robolectric.buildActivity(VideoPlayFilterActivity.class, intent).setup().get();
        assertEquals("20261212_101010.mp4", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        VideoSurfaceView surface = (VideoSurfaceView) activity.findViewById(R.id.surface_view);
        // The duration text appears only after the renderer's surface is created by hand and the
        // looper idles: 90000 ms is 90 s, shown as 01:30.
        surface.getSurfaceRenderer().onSurfaceCreated(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:30", ((TextView) activity.findViewById(R.id.duration_text)).getText().toString());

        ImageButton play = (ImageButton) activity.findViewById(R.id.play_button);
        // Playback is running, so the first click pauses and shows the play icon, and the second
        // resumes and shows pause.
        play.performClick();
        assertEquals(R.drawable.ic_play, icon(play));
        play.performClick();
        assertEquals(R.drawable.ic_pause, icon(play));

        // Each forward click moves 3 s: two clicks give 00:06 and one rewind gives 00:03, with the
        // looper idled after each click so the time text updates.
        activity.findViewById(R.id.forward_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.forward_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = (TextView) activity.findViewById(R.id.current_time_text);
        assertEquals("00:06", time.getText().toString());
        activity.findViewById(R.id.rewind_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03", time.getText().toString());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The stream URI is unwrapped from the chooser's EXTRA_INTENT.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus .fileProvider, and reading through the content
        // resolver must return exactly the three written bytes.
        assertEquals(activity.getPackageName() + ".fileProvider", shared.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void aVideoThatCannotBeOpenedClosesTheScreen() {
        String path = new File(Environment.getExternalStorageDirectory(), "FPV/unreadable.mp4").getPath();
        // Every attempt to open this path throws, and the activity must finish instead of staying
        // open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("cannot open"));
        Intent intent = VideoPlayFilterActivity.createIntent(RuntimeEnvironment.getApplication(), path);
        assertTrue(Robolectric.buildActivity(VideoPlayFilterActivity.class, intent).setup().get().isFinishing());
    }
}
