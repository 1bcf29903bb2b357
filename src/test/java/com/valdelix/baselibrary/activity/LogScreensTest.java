/*
 * Robolectric tests for the log screens. setUp writes one line through FileLogger and keeps the
 * first listed log file. openList builds an activity, runs 1.5 s of the main looper's posted work,
 * then measures and lays out the recycler at 800x600 so its first row gets a view holder; row
 * reads that holder back. The tests click or long-click that row and check the started intents,
 * the password dialog, deleting every log and the remote control log list. tearDown turns off the
 * password flag that one test sets.
 */
package com.valdelix.baselibrary.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.macrochip.utronix.fpv.R;

import app.FileProviderRoots;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {

    private File log;

    @Before
    public void setUp() {
        FileProviderRoots.forget();
        FileLogger.log("drone connected");
        // Index 0 is taken to be the file just written; the name check in the first test depends
        // on it.
        log = FileLogger.listLogFiles()[0];
    }

    @After
    public void tearDown() {
        ConfigureInfo.LOG_SHOW_PASSWORD = false;
    }

    private static <T extends android.app.Activity> T openList(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Advances the main looper's clock by 1.5 s so that delayed posts that fill the list run
        // before the list is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View list = activity.findViewById(R.id.log_recycler_view);
        // A RecyclerView binds no rows before it has a size and a layout, so without these two
        // calls row() would find no holder at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        return activity;
    }

    private static View row(android.app.Activity activity) {
        // Only adapter position 0 is used, so every test works on the first row.
        return ((RecyclerView) activity.findViewById(R.id.log_recycler_view)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void theLogListSharesAndOpensAWrittenLog() throws Exception {
        LogListActivity list = openList(LogListActivity.class);
        TextView name = (TextView) row(list).findViewById(R.id.file_name_text);
        // The row shows the file name with FileLogger.FILE_SUFFIX stripped.
        assertEquals(log.getName().replace(FileLogger.FILE_SUFFIX, ""), name.getText().toString());

        row(list).performClick();
        // A click starts a chooser, and the share intent sits inside it as EXTRA_INTENT; its
        // stream must be a content URI, not a file path.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // With the password flag off, a long click opens the viewer directly.
        row(list).performLongClick();
        Intent look = shadowOf(list).getNextStartedActivity();
        LookTextActivity text = Robolectric.buildActivity(LookTextActivity.class, look).setup().get();
        TextView content = (TextView) text.findViewById(R.id.content_text);
        // Waits up to 100 passes of 10 ms for the logged line to appear, idling the looper each
        // pass; the real sleep gives any background loading time to post its text.
        for (int i = 0; i < 100 && !content.getText().toString().contains("drone connected"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(content.getText().toString().contains("drone connected"));
    }

    @Test
    public void thePasswordIsTodaysDate() {
        // With the flag on, a long click asks for a code in a dialog instead of opening the log.
        ConfigureInfo.LOG_SHOW_PASSWORD = true;
        LogListActivity list = openList(LogListActivity.class);
        row(list).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("9999");
        // A wrong code leaves no activity started.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        row(list).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(new SimpleDateFormat("MMdd", Locale.ENGLISH).format(new Date()));
        // The accepted code is today's MMdd, month then day at two digits each, four digits in
        // all.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(LookTextActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAllEmptiesTheFolderAndCloses() {
        LogListActivity list = openList(LogListActivity.class);
        list.findViewById(R.id.delete_all_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes through posted work after the confirm click, so the looper is idled
        // before the files are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FileLogger.listLogFiles().length);
        // After the folder is emptied, the list screen closes itself.
        assertTrue(list.isFinishing());
    }

    @Test
    public void theRemoteControlLogListsItsFiles() throws Exception {
        // The remote control list reads rc_log under the app's files directory, and the file is
        // written before the activity opens so that the first load lists it.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rc_log");
        dir.mkdirs();
        Files.write(new File(dir, "20261212.bin").toPath(), new byte[]{1, 2, 3});
        RCLogListActivity list = openList(RCLogListActivity.class);
        // The row shows the file name without its .bin extension.
        assertEquals("20261212", ((TextView) row(list).findViewById(R.id.file_name_text)).getText().toString());
    }
}
