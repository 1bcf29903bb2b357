/*
 * Robolectric tests of the local album, MediaActivity, and its ShowPhotoActivity and
 * ShowVideoActivity viewers, run over files in an FPV folder under emulated external storage.
 * setUp writes two photos three days apart and one mp4. open builds the activity from createIntent
 * and lays its pager out at 1400 by 700. The helpers wait for a page's grid to reach an item
 * count, find tiles and the edit bar's buttons, and read rows of a viewer's details dialog. The
 * tests cover ordering, opening viewers, sharing, deleting, an empty folder, an unreachable FTP
 * host, recreation and the details text.
 */
package com.bravetra.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.album.util.SelectionManager;
import app.model.AppConfig;
import app.model.PhotoItem;

import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.macrochip.utronix.fpv.R;

import app.FileProviderRoots;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /**
     * One day in milliseconds. The L suffix makes the product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private File media;
    private File newPhoto;
    private File oldPhoto;
    private File video;
    private MediaActivity activity;
    private ActivityController<MediaActivity> controller;

    @Before
    public void setUp() throws IOException {
        // Clears the roots FileProviderRoots remembers, so URIs built in this test do not depend
        // on an earlier one.
        FileProviderRoots.forget();
        // A fresh process: no selection left from another test's album.
        SelectionManager.selectionMode = false;
        media = new File(Environment.getExternalStorageDirectory(), "FPV");
        media.mkdirs();
        long now = System.currentTimeMillis();
        newPhoto = file("IMG_new.jpg", now);
        // Three days older than newPhoto, so the two photos fall on different days. grid(0, 4)
        // therefore expects four rows.
        oldPhoto = file("IMG_old.jpg", now - 3 * DAY);
        video = file("20261212_101010.mp4", now);
    }

    private File file(String name, long modified) throws IOException {
        File file = new File(media, name);
        // Every file, the mp4 included, holds only the JPEG start and end markers FF D8 and FF D9.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        file.setLastModified(modified);
        return file;
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        AppConfig.verbose = false;
        System.clearProperty("drone.ftpHost");
        System.clearProperty("drone.ftpPort");
    }

    /**
     * Up to 300 rounds of looper idle plus a 10 ms sleep, about three seconds, then the condition
     * is asserted.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void open() {
        Intent intent = MediaActivity.createIntent(RuntimeEnvironment.getApplication(), RemoteMediaActivity.class, media.getPath());
        close();
        controller = Robolectric.buildActivity(MediaActivity.class, intent).setup();
        activity = controller.get();
        View pager = activity.findViewById(R.id.view_pager);
        // Lays the pager out at a fixed 1400 by 700 so its page children exist for grid to look
        // up.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1400, 700);
    }

    /** The grid of a page, laid out once its list is in. */
    private RecyclerView grid(int page, int itemCount) throws InterruptedException {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.view_pager);
        RecyclerView[] found = new RecyclerView[1];
        await(() -> {
            // A page whose view has not been created yet counts as not ready.
            if (pager.getChildCount() <= page) {
                return false;
            }
            found[0] = (RecyclerView) pager.getChildAt(page).findViewById(R.id.recycler_view);
            // The grid is ready only when the adapter holds exactly itemCount rows, so this also
            // waits for a rescan to shrink the list.
            return found[0].getAdapter() != null && found[0].getAdapter().getItemCount() == itemCount;
        });
        // Lays out the grid so view holders exist for tile to find.
        found[0].measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        found[0].layout(0, 0, 1400, 700);
        return found[0];
    }

    private static View tile(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition finds only bound rows, so position must be visible in a
        // grid laid out by grid().
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    private View bar(int id) {
        // Idles first so the edit bar's fragment transaction has run before it is looked up by its
        // tag, edit.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment bar = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
        return bar.getView().findViewById(id);
    }

    /** The details dialog of the viewer for this one file: the text of one of its rows. */
    private static String detail(Class<? extends ShowPhotoActivity> screen, File file, int row) {
        ArrayList<PhotoItem> items = new ArrayList<>();
        items.add(new PhotoItem(file));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ALBUM_LIST", items);
        // The viewer gets a one-item ALBUM_LIST, and tapping info opens the dialog whose row is
        // read.
        Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.info_button).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(row)).getText().toString();
    }

    @Test
    public void photosNewestFirstUnderDayHeadersOpenInTheViewerAndADeleteRescans() throws Exception {
        open();
        RecyclerView grid = grid(0, 4);
        // Rows 0 and 2 have view type 2, while the two photos sit at rows 1 and 3.
        assertEquals(2, grid.getAdapter().getItemViewType(0));
        assertEquals(2, grid.getAdapter().getItemViewType(2));

        // Row 3 is the older photo. The viewer gets both photos newest first, with NOW_INDEX 1
        // pointing at it.
        tile(grid, 3).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) viewer.getSerializableExtra("ALBUM_LIST");
        assertEquals(newPhoto, photos.get(0).getFile());
        assertEquals(oldPhoto, photos.get(1).getFile());
        assertEquals(1, viewer.getIntExtra("NOW_INDEX", -1));

        ShowPhotoActivity show = Robolectric.buildActivity(ShowPhotoActivity.class, viewer).setup().get();
        // Delete is confirmed through the support AlertDialog. The file must be gone and the
        // viewer's result code must be 102.
        show.findViewById(R.id.delete_button).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(oldPhoto.exists());
        assertEquals(102, shadowOf(show).getResultCode());

        // Handing result 102 back to the album must rescan it down to two rows on the photo page.
        shadowOf(activity).receiveResult(viewer, 102, null);
        grid(0, 2);
    }

    @Test
    public void aVideoOpensThePlayerScreenThroughTheLauncher() throws Exception {
        open();
        grid(0, 4);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 lists the video as two rows, with the clip at row 1.
        RecyclerView grid = grid(1, 2);
        tile(grid, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class, viewer).setup().get();
        ViewGroup pages = (ViewGroup) show.findViewById(R.id.photo_pager);
        // The first page's preview button must start VideoPlayFilterActivity with VIDEO_URL set to
        // the mp4's path.
        pages.getChildAt(0).findViewById(R.id.preview_button).performClick();
        Intent player = shadowOf(show).getNextStartedActivity();
        assertEquals(VideoPlayFilterActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getPath(), player.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void selectAllSharesThePhotosThenDeletesThem() throws Exception {
        open();
        RecyclerView grid = grid(0, 4);
        // A long click starts selection. Select all followed by share starts a chooser whose inner
        // intent carries two content URIs, the second ending in IMG_old.jpg.
        tile(grid, 1).performLongClick();
        bar(R.id.btn_select_all).performClick();
        bar(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertTrue(uris.get(1).getPath().endsWith("IMG_old.jpg"));

        // Deleting the selection removes both photos but leaves the video, which is on the other
        // page.
        bar(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newPhoto.exists());
        assertFalse(oldPhoto.exists());
        assertTrue(video.exists());
    }

    @Test
    public void sharingNothingSaysSoAndAnEmptyFolderShowsTheEmptyView() throws Exception {
        open();
        grid(0, 4);
        // The edit button starts selection with nothing picked, so share must show the
        // no_selection toast.
        activity.findViewById(R.id.edit_button).performClick();
        bar(R.id.btn_share).performClick();
        assertEquals(activity.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());

        // Removes all three files and reopens, after which the photo page must show its empty view
        // and hide the grid.
        newPhoto.delete();
        oldPhoto.delete();
        video.delete();
        open();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_pager)).getChildAt(0);
        await(() -> page.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.recycler_view).getVisibility() == View.GONE);
    }

    @Test
    public void theFtpButtonSaysWhenTheDroneCannotBeReached() throws Exception {
        AppConfig.verbose = true;
        System.setProperty("drone.ftpHost", "127.0.0.1");
        // Binds a port and then releases it, so the FTP port given to the activity had nothing
        // listening a moment ago.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("drone.ftpPort", String.valueOf(closed.getLocalPort()));
        }
        open();
        activity.findViewById(R.id.ftp_button).performClick();
        await(() -> activity.getString(R.string.ftp_connect_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterARecreateSelectAllStillSharesThePhotos() throws Exception {
        open();
        grid(0, 4);
        // recreate replaces the activity object, so the reference is refreshed before the grid is
        // looked up again.
        controller.recreate();
        activity = controller.get();
        RecyclerView grid = grid(0, 4);
        tile(grid, 1).performLongClick();
        bar(R.id.btn_select_all).performClick();
        bar(R.id.btn_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void detailsShowAnHourLongClipAPictureWithoutSizeTagsAndACorruptClip() throws Exception {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s, which must show as 1:02:05 on the tile and in
        // the details dialog.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        open();
        grid(0, 4);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView grid = grid(1, 2);
        assertEquals("1:02:05", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("1:02:05", detail(ShowVideoActivity.class, video, R.id.tv_duration));

        File picture = new File(media, "IMG_plain.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        // A 40 by 30 PNG written by ImageIO must report 40x30 in the resolution row.
        assertEquals("40x30", detail(ShowPhotoActivity.class, picture, R.id.tv_resolution));

        File corrupt = file("corrupt.mp4", System.currentTimeMillis());
        // Makes metadata reads throw for this clip. The details dialog must still show its
        // absolute path.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(corrupt.getPath()), new IllegalArgumentException());
        assertEquals(corrupt.getAbsolutePath(), detail(ShowVideoActivity.class, corrupt, R.id.tv_path));
    }
}
