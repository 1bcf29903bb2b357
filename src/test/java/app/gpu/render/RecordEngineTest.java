/*
 * Checks that the RecordEngine singleton reports start and stop in the right order and leaves the
 * right files behind. Each test logs callback names into a shared list, then drains the main
 * looper while it waits, because the callbacks are only seen after the looper runs. The second
 * test reads the private recording thread by reflection so it can wait for the first session to
 * end while a newer one is active.
 */
package app.gpu.render;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callback names in arrival order. The tests compare the whole list, so both order and repeats
     * count.
     */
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

    @Test
    public void aRecordingStoppedBeforeItsFirstFrameLeavesNoFile() throws Exception {
        File file = folder.newFile();
        RecordEngine engine = RecordEngine.getInstance();
        engine.startRecording(file.getPath(), false, false, callback);
        engine.stopRecording();
        awaitStop();
        // A recording stopped before any frame still reports both start and stop, and the file
        // made by the folder rule no longer exists afterwards.
        assertEquals(List.of("start", "stop"), events);
        assertFalse(file.exists());
    }

    @Test
    public void aFinishedRecordingDoesNotReportItsStopWhileANewerOneRecords() throws Exception {
        RecordEngine engine = RecordEngine.getInstance();
        engine.startRecording(folder.newFile().getPath(), false, false, callback);
        Field recording = RecordEngine.class.getDeclaredField("recording");
        recording.setAccessible(true);
        // Capture the first session's thread before stopping it, so the test can join it once the
        // second session has begun.
        Thread first = (Thread) recording.get(engine);
        engine.stopRecording();
        engine.startRecording(folder.newFile().getPath(), false, false, callback);
        first.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The first thread has ended and the looper is drained, yet no stop is seen while the
        // second recording runs.
        assertEquals(List.of("start", "start"), events);

        engine.stopRecording();
        awaitStop();
        assertEquals(List.of("start", "start", "stop"), events);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds. It returns quietly on timeout
     * and leaves the following assertion to fail.
     */
    private void awaitStop() throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains("stop"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
