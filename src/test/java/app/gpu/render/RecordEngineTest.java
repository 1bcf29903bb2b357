package app.gpu.render;

import android.graphics.Bitmap;
import android.os.Looper;

import app.resolution.PreviewResolver;

import com.valdelix.baselibrary.model.DataPacket;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private final RecordEngine.Callback callback = new RecordEngine.Callback() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }
    };

    private static DataPacket yuv(int width, int height) {
        DataPacket packet = new DataPacket();
        packet.setYuv(true);
        packet.setWidth(width);
        packet.setHeight(height);
        packet.setY(new byte[width * height]);
        packet.setU(new byte[width * height / 4]);
        packet.setV(new byte[width * height / 4]);
        return packet;
    }

    private File record(int frames) throws IOException, InterruptedException {
        File file = folder.newFile();
        RecordEngine engine = RecordEngine.getInstance();
        engine.setFrameRate(10);
        engine.startRecording(file.getPath(), false, false, callback);
        for (int i = 0; i < frames; i++) {
            engine.pushFrame(yuv(32, 24));
        }
        DataPacket picture = new DataPacket();
        picture.setBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        picture.setWidth(20);
        picture.setHeight(20);
        engine.pushFrame(picture);
        int stops = Collections.frequency(events, "stop");
        engine.stopRecording();
        awaitStop(stops);
        return file;
    }

    @Test
    public void recordingHoldsEveryPushedFrameAtThePreviewSize() throws Exception {
        PreviewResolver.width = 64;
        PreviewResolver.height = 48;
        RecordEngine.getInstance().pushFrame(yuv(32, 24));
        File file = record(5);

        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
        assertEquals(6, demuxer.getVideoTrack().getMeta().getTotalFrames());
        Size size = demuxer.getVideoTrack().getMeta().getVideoCodecMeta().getSize();
        assertEquals(64, size.getWidth());
        assertEquals(48, size.getHeight());
        assertEquals(0, demuxer.getAudioTracks().size());
        assertEquals(List.of("start", "stop"), events);
    }

    @Test
    public void theSourceIsTheSoundTrackOfTheNextRecordingOnly() throws Exception {
        PreviewResolver.width = 32;
        PreviewResolver.height = 24;
        RecordEngine.getInstance().setSource("src/main/assets/music/Epic.m4a");
        File withMusic = record(10);
        File plain = record(10);

        assertEquals(1, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(withMusic)).getAudioTracks().size());
        assertEquals(0, MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(plain)).getAudioTracks().size());
    }

    @Test
    public void aRecordingStoppedBeforeItsFirstFrameLeavesNoFile() throws Exception {
        File file = folder.newFile();
        RecordEngine engine = RecordEngine.getInstance();
        engine.startRecording(file.getPath(), false, false, callback);
        engine.stopRecording();
        awaitStop(0);
        assertEquals(List.of("start", "stop"), events);
        assertFalse(file.exists());
    }

    private void awaitStop(int stopsBefore) throws InterruptedException {
        for (int i = 0; i < 500 && Collections.frequency(events, "stop") == stopsBefore; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
