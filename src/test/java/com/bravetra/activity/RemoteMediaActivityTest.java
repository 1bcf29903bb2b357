/*
 * Tests the drone-side album. RemoteMediaActivity and its viewers reach a DroneFtp server rooted
 * at a temporary drone folder with picture and video subfolders, and AppConfig.albumPath points at
 * a separate temporary album. setUp writes two JPEG-marker pictures and a 50000-byte video with
 * its thm thumbnail, then starts the server and logs FtpFileManager in. tearDown logs out and
 * stops the server. Tests wait on the static item lists of RemoteImageAdapter and
 * RemoteVideoAdapter, then tap tiles to copy, delete or download, and check files on both sides.
 */
package com.bravetra.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.RemoteImageAdapter;
import app.adapter.RemoteVideoAdapter;
import app.album.util.FtpFileManager;
import app.model.AppConfig;
import app.model.PhotoItem;

import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.macrochip.utronix.fpv.R;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import drone.DroneFtp;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteMediaActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FtpServer server;
    private File droneRoot;
    private File album;
    /**
     * Filled from Random seeded with 1, so the content is the same on every run. The download is
     * compared with it byte for byte.
     */
    private final byte[] video = new byte[50000];

    @Before
    public void setUp() throws Exception {
        droneRoot = folder.newFolder("drone");
        File pictures = new File(droneRoot, "picture");
        File videos = new File(droneRoot, "video");
        pictures.mkdirs();
        videos.mkdirs();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(pictures, "DSC_0001.jpg").toPath(), jpeg);
        Files.write(new File(pictures, "DSC_0002.jpg").toPath(), jpeg);
        new java.util.Random(1).nextBytes(video);
        Files.write(new File(videos, "VID_0001.mp4").toPath(), video);
        Files.write(new File(videos, "VID_0001.thm").toPath(), jpeg);
        album = folder.newFolder("album");
        AppConfig.albumPath = album.getPath();

        server = DroneFtp.start(droneRoot);
        // Every test needs a logged-in FtpFileManager session, so a failed login stops the test
        // here.
        assertTrue(FtpFileManager.connectAndLogin());
    }

    @After
    public void tearDown() {
        FtpFileManager.logoutAndDisconnect();
        server.stop();
    }

    /**
     * Up to 500 rounds of looper idle plus a 10 ms sleep, about five seconds, then the condition
     * is asserted.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void tapTile(Activity activity, int position) {
        RecyclerView grid = null;
        // Takes the grandparent of a touchable image view as the grid. If several match, the last
        // one found wins.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view.getId() == R.id.image) {
                grid = (RecyclerView) view.getParent().getParent();
            }
        }
        // No tile is found before layout, so this measures and lays out the fragment container at
        // 1200 by 800 and searches again.
        if (grid == null) {
            View root = activity.findViewById(R.id.fragment_container);
            root.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1200, 800);
            tapTile(activity, position);
            return;
        }
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
    }

    /** Both pictures of this test's drone listed, the second one fetched into this test's album. */
    private boolean picturesListed() {
        // Both pictures are listed, and the second one's file lies under the album path, so it has
        // been fetched locally.
        return RemoteImageAdapter.getItems().size() == 2
                && RemoteImageAdapter.getItems().get(1).getFile().getPath().startsWith(album.getPath());
    }

    private RemoteMediaActivity openAlbumAndLoadPictures() throws InterruptedException {
        RemoteMediaActivity activity = Robolectric.buildActivity(RemoteMediaActivity.class).setup().get();
        await(this::picturesListed);
        // Both pictures are cached in the album's hidden .picture folder.
        assertEquals(2, new File(album, ".picture").list().length);
        return activity;
    }

    /** The video list of this test's drone, with the thumbnail in this test's album. */
    private boolean videoListed() {
        // The video list may still be null before the video tab loads, so it is checked first.
        return RemoteVideoAdapter.getItems() != null && RemoteVideoAdapter.getItems().size() == 1
                && RemoteVideoAdapter.getItems().get(0).getThumbnail() != null
                && RemoteVideoAdapter.getItems().get(0).getThumbnail().getPath().startsWith(album.getPath());
    }

    @Test
    public void dronePicturesListThenOneIsCopiedAndDeleted() throws Exception {
        RemoteMediaActivity activity = openAlbumAndLoadPictures();
        tapTile(activity, 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        RemoteShowPhotoActivity photo = Robolectric.buildActivity(RemoteShowPhotoActivity.class, viewer).setup().get();
        TextView index = (TextView) photo.findViewById(R.id.index_text);
        // The first tile opens the photo viewer at position 1 of 2.
        assertEquals("1/2", index.getText().toString());
        String name = RemoteImageAdapter.getItems().get(0).getFile().getName();

        photo.findViewById(R.id.copy_button).performClick();
        // Checked straight after the click, so the copy has finished by the time performClick
        // returns.
        assertTrue(new File(album, name).exists());

        photo.findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete the index drops to 1/1, and the picture is gone from the
        // drone and from the album.
        await(() -> "1/1".equals(index.getText().toString()));
        assertFalse(new File(droneRoot, "picture/" + name).exists());
        assertFalse(new File(album, name).exists());
    }

    @Test
    public void droneVideosShowThumbnailsAndOneDownloadsIntoThePlayer() throws Exception {
        RemoteMediaActivity activity = openAlbumAndLoadPictures();
        activity.findViewById(R.id.remote_tab).performClick();
        await(this::videoListed);
        // The video's thumbnail must exist as a file in the album.
        assertTrue(RemoteVideoAdapter.getItems().get(0).getThumbnail().exists());

        tapTile(activity, 0);
        Intent show = shadowOf(activity).getNextStartedActivity();
        RemoteShowVideoActivity screen = Robolectric.buildActivity(RemoteShowVideoActivity.class, show).setup().get();
        // The progress dialog's text view is captured now and read after the screen finishes, when
        // it must show 100%.
        TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
        await(screen::isFinishing);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayFilterActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(album, "VID_0001.mp4").getPath(), player.getStringExtra("VIDEO_URL"));
        assertEquals("100%", progress.getText().toString());
        File downloaded = new File(album, "VID_0001.mp4");
        assertArrayEquals(video, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        RemoteMediaActivity activity = openAlbumAndLoadPictures();
        activity.findViewById(R.id.remote_tab).performClick();
        await(this::videoListed);
        // The video is removed on the drone after listing, so only the download step fails and the
        // toast must say so.
        new File(droneRoot, "video/VID_0001.mp4").delete();

        tapTile(activity, 0);
        Intent show = shadowOf(activity).getNextStartedActivity();
        RemoteShowVideoActivity screen = Robolectric.buildActivity(RemoteShowVideoActivity.class, show).setup().get();
        await(screen::isFinishing);
        assertEquals("Download fail!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureInTheAlbumShowsCopiedAndAFailedCopyCanBeRetried() throws Exception {
        File cache = new File(album, ".picture");
        cache.mkdirs();
        // DSC_0002 is put into both the cache and the album beforehand, so the first listed item
        // must report isDownloaded.
        Files.copy(new File(droneRoot, "picture/DSC_0002.jpg").toPath(), new File(cache, "DSC_0002.jpg").toPath());
        Files.copy(new File(droneRoot, "picture/DSC_0002.jpg").toPath(), new File(album, "DSC_0002.jpg").toPath());
        RemoteMediaActivity activity = openAlbumAndLoadPictures();
        assertTrue(RemoteImageAdapter.getItems().get(0).isDownloaded());

        tapTile(activity, 1);
        RemoteShowPhotoActivity photo = Robolectric.buildActivity(RemoteShowPhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        File cached = RemoteImageAdapter.getItems().get(1).getFile();
        byte[] picture = Files.readAllBytes(cached.toPath());
        // With the cached file removed, the copy fails and the item is no longer marked
        // downloaded. Restoring the bytes lets a second copy put identical content into the album.
        cached.delete();
        photo.findViewById(R.id.copy_button).performClick();
        assertFalse(RemoteImageAdapter.getItems().get(1).isDownloaded());
        Files.write(cached.toPath(), picture);
        photo.findViewById(R.id.copy_button).performClick();
        assertArrayEquals(picture, Files.readAllBytes(new File(album, cached.getName()).toPath()));
    }

    @Test
    public void aRecreatedScreenKeepsOneGalleryAndItsDroneSession() throws Exception {
        ActivityController<RemoteMediaActivity> controller = Robolectric.buildActivity(RemoteMediaActivity.class).setup();
        await(this::picturesListed);
        // The restored gallery fetches this picture again, which tells when its download ends.
        new File(album, ".picture/DSC_0001.jpg").delete();
        controller.recreate();
        await(this::picturesListed);
        // After recreate the fragment container must hold a single child, so the gallery is not
        // added twice.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
        controller.get().findViewById(R.id.remote_tab).performClick();
        await(this::videoListed);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aVideoFolderMissingOnceIsListedLaterAndAPictureNotFetchedIsNotKept() throws Exception {
        // Collects each message's obj in the order the handler receives them.
        final List<Object> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.obj);
            }
        };
        File videos = new File(droneRoot, "video");
        File later = new File(droneRoot, "later");
        // The video folder is renamed away for the first loadVideoList call and brought back
        // before the second.
        assertTrue(videos.renameTo(later));
        FtpFileManager.loadVideoList(handler);
        assertTrue(later.renameTo(videos));
        FtpFileManager.loadVideoList(handler);
        // A folder with a picture's name is listed but cannot be fetched.
        new File(droneRoot, "picture/DSC_0003.jpg").mkdir();
        FtpFileManager.downloadPictures(handler);
        shadowOf(Looper.getMainLooper()).idle();
        // The first collected obj is a list led by VID_0001.mp4, three messages arrive in all, and
        // the unfetchable DSC_0003 leaves no cache file.
        assertEquals("VID_0001.mp4", ((List<PhotoItem>) sent.get(0)).get(0).getInfo());
        assertEquals(3, sent.size());
        assertFalse(new File(album, ".picture/DSC_0003.jpg").exists());
    }
}
