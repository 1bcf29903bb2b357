/*
 * Tests the music choice of the video record panel under Robolectric: its track list, its playback
 * and the recording that carries the chosen track as sound. Tests wait for background work with
 * await, which keeps idling the main looper. They also lay the panel out so the list builds its
 * rows before any row is clicked. recordWithTheThirdTrack sets the static media folder, frame size
 * and connection state that recording needs, and starts recording through the confirm dialog. The
 * record button's tag turns TRUE while recording and FALSE once recording ends.
 */
package com.valdelix.macrochip.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.gpu.render.RecordEngine;
import app.preview.AppContext;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.DataPacket;

import com.valdelix.macrochip.support.AssetCopier;
import com.valdelix.macrochip.utronix.fpv.R;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms each time, so about three
     * seconds. It then asserts the condition, so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void lay(View view) {
        // A fixed 1400 by 700 layout gives the list room to build its rows.
        // findViewHolderForAdapterPosition finds no rows in a list that was never laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1400, 700);
    }

    private static File[] tracks(Activity activity) throws InterruptedException {
        File music = AssetCopier.getMusicDir(activity);
        // music.list() is null while the folder does not exist yet, hence the null check before
        // the count.
        await(() -> music.list() != null && music.list().length == 3);
        return music.listFiles();
    }

    private static RecyclerView showList(VideoRecordView panel) throws InterruptedException {
        panel.findViewById(R.id.music_tv).performClick();
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.content_rv);
        // Four entries appear for the three tracks; the duration test reads only positions 1 to 3.
        await(() -> list.getAdapter().getItemCount() == 4);
        lay(panel);
        return list;
    }

    /** Picks the list's third entry and starts recording with it. */
    private View recordWithTheThirdTrack(VideoRecordView panel) throws InterruptedException {
        RecyclerView list = showList(panel);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.play_iv).performClick();
        panel.findViewById(R.id.confirm_btn).performClick();

        // Sends the output to the temporary folder, so the test finds the mp4 there and the rule
        // deletes it afterwards.
        AppContext.mediaDir = folder.getRoot().getPath();
        PlayInfo.frameWidth = 64;
        PlayInfo.frameHeight = 48;
        AppContext.getInstance().onTcpConnected();
        View record = panel.findViewById(R.id.video_btn);
        record.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> Boolean.TRUE.equals(record.getTag()));
        return record;
    }

    @Test
    public void aTrackFromThePanelIsTheSoundOfTheRecording() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (File track : tracks(activity)) {
            // Each track gets a 3000 ms duration in both the metadata retriever and the media
            // player shadow, so both can answer for that path.
            ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        VideoRecordView panel = new VideoRecordView(activity);
        activity.setContentView(panel);

        panel.findViewById(R.id.video_btn).performClick();
        // Pressing record before any track is chosen shows the select hint as a toast.
        assertEquals(activity.getString(R.string.text_hint_select), ShadowToast.getTextOfLatestToast());

        View record = recordWithTheThirdTrack(panel);
        for (int i = 0; i < 20; i++) {
            DataPacket frame = new DataPacket();
            frame.setYuv(true);
            frame.setWidth(64);
            frame.setHeight(48);
            // Plane sizes for YUV 4:2:0 at 64 by 48: 3072 luma bytes, and 768 bytes for each
            // chroma plane.
            frame.setY(new byte[64 * 48]);
            frame.setU(new byte[64 * 48 / 4]);
            frame.setV(new byte[64 * 48 / 4]);
            RecordEngine.getInstance().pushFrame(frame);
        }
        record.performClick();
        await(() -> Boolean.FALSE.equals(record.getTag()));

        File[] videos = folder.getRoot().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        // The single mp4 must hold exactly one audio track, the chosen music.
        assertEquals(1, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0])).getAudioTracks().size());
    }

    @Test
    public void aTrackThePlayerCannotOpenIsStillChosenAndRecorded() throws Exception {
        // ASSERT makes any player call in an invalid state fail the test, so the panel must not
        // misuse a player that failed to open.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (File track : tracks(activity)) {
            ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            // Every track's player throws when opened, while the retriever still reports a
            // duration for it.
            ShadowMediaPlayer.addException(DataSource.toDataSource(track.getPath()), new IOException("cannot open"));
        }
        VideoRecordView panel = new VideoRecordView(activity);
        activity.setContentView(panel);
        View record = recordWithTheThirdTrack(panel);
        record.performClick();
        await(() -> Boolean.FALSE.equals(record.getTag()));
    }

    @Test
    public void durationsAreListedWhenMissingAndInWholeMinutesInAHalfHourZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset, restored in finally so other tests keep the default
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // 205000 ms is 3 min 25 s, hence 03:25. Only the first listed file gets a duration,
            // and the row order is not checked, so the test uses contains over rows 1 to 3.
            ShadowMediaMetadataRetriever.addMetadata(tracks(activity)[0].getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "205000");
            VideoRecordView panel = new VideoRecordView(activity);
            activity.setContentView(panel);
            RecyclerView list = showList(panel);
            List<String> durations = new ArrayList<>();
            for (int i = 1; i < 4; i++) {
                durations.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.duration_tv)).getText().toString());
            }
            assertTrue(durations.contains("03:25"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
