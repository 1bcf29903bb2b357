package com.valdelix.baselibrary.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.baselibrary.egl.view.VideoSurfaceView;
import com.valdelix.macrochip.utronix.fpv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayFilterActivityTest {

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheGivenFileAndItsButtonsPausePlayAndSeek() {
        String path = "/sdcard/FPV/20261212_101010.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(90000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayFilterActivity.class)
                .putExtra("VIDEO_URL", path);
        VideoPlayFilterActivity activity = Robolectric.buildActivity(VideoPlayFilterActivity.class, intent).setup().get();
        assertEquals("20261212_101010.mp4", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        VideoSurfaceView surface = (VideoSurfaceView) activity.findViewById(R.id.surface_view);
        surface.getSurfaceRenderer().onSurfaceCreated(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:30", ((TextView) activity.findViewById(R.id.duration_text)).getText().toString());

        ImageButton play = (ImageButton) activity.findViewById(R.id.play_button);
        play.performClick();
        assertEquals(R.drawable.ic_play, icon(play));
        play.performClick();
        assertEquals(R.drawable.ic_pause, icon(play));

        activity.findViewById(R.id.forward_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.forward_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = (TextView) activity.findViewById(R.id.current_time_text);
        assertEquals("00:06", time.getText().toString());
        activity.findViewById(R.id.rewind_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03", time.getText().toString());
    }
}
