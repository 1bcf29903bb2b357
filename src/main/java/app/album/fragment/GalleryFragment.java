/*
 * Lists the pictures in the FtpFileManager picture directory, newest name first. A picture is
 * marked as downloaded when a file of the same name exists in the album folder. Once the local
 * list is shown, a background thread runs FtpFileManager.downloadPictures with the handler, which
 * receives each new file as message 9000 and appends it. A new download does not start while the
 * previous one is still alive. Showing the fragment again relists the files only when no download
 * is running. downloadedNames is filled on worker threads and read on the main thread.
 */
package app.album.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.RemoteImageAdapter;
import app.album.util.AppLog;
import app.album.util.FtpFileManager;
import app.model.AppConfig;
import app.model.PhotoItem;

import com.bravetra.view.EmptyRecyclerView;
import com.bravetra.view.GridSpacingItemDecoration;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryFragment extends BaseFragment {
    private RemoteImageAdapter adapter;
    /**
     * Kept so startScan and onHiddenChanged can tell whether a download is still running.
     */
    private Thread scanThread;
    /**
     * Holds the exact names, not lowercased, of every non-directory entry in the album folder.
     */
    private List<String> downloadedNames = Collections.synchronizedList(new ArrayList<String>());

    // 2017: local list is ready, 9000: one more picture was downloaded
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2017:
                    List<PhotoItem> list = (List<PhotoItem>) msg.obj;
                    adapter.setItems(list);
                    // The download starts only after the local list is on screen, so later
                    // downloads are added after the listed items.
                    startScan();
                    break;
                case 9000:
                    AppLog.logInfo("DOWNLOAD_NEXT");
                    File file = (File) msg.obj;
                    PhotoItem photo = new PhotoItem(file);
                    // The downloaded flag compares the name as received, as loadFiles does.
                    photo.setDownloaded(downloadedNames.contains(file.getName()));
                    adapter.addItem(photo);
                    break;
            }
        }
    };

    /**
     * A six-column grid whose empty view shows when the adapter has no items.
     */
    private void setupRecycler(View rootview) {
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) rootview.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, 20, false));
        adapter = new RemoteImageAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(rootview.findViewById(R.id.layout_empty));
    }

    private void loadFiles() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<PhotoItem> files = new ArrayList<>();
                // listFiles returns null when the directory is missing or unreadable, and the
                // check further down covers that case.
                File[] pictureFiles = FtpFileManager.getPictureDir().listFiles();
                // downloadedNames is cleared and refilled on this worker thread while the handler
                // reads it on the main thread, so it is a synchronized list.
                downloadedNames.clear();

                File[] localFiles = new File(AppConfig.albumPath).listFiles();
                if (localFiles != null && localFiles.length > 0) {
                    for (File file : localFiles) {
                        if (file.isDirectory())
                            continue;
                        // Names are collected whatever their extension.
                        downloadedNames.add(file.getName());
                    }
                }
                if (pictureFiles != null && pictureFiles.length > 0) {
                    // descending by name
                    Arrays.sort(pictureFiles, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Comparing o2 with o1 reverses the order, so "b.jpg" comes before
                            // "a.jpg".
                            return o2.getName().compareTo(o1.getName());
                        }
                    });
                    for (File file : pictureFiles) {
                        if (file.isDirectory())
                            continue;
                        String fileName = file.getName().trim().toLowerCase();
                        AppLog.logInfo(fileName);
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".bmp")) {
                            if (file.length() > 0) {
                                PhotoItem photo = new PhotoItem(file);
                                // The match is exact and case-sensitive, so "A.jpg" in the album
                                // does not mark "a.jpg" here.
                                photo.setDownloaded(downloadedNames.contains(file.getName()));
                                files.add(photo);
                            } else {
                                // Zero-length pictures are deleted instead of listed.
                                file.delete();
                            }
                        }
                    }
                }

                Message msg = new Message();
                msg.what = 2017;
                msg.obj = files;
                // Posted even when empty, so message 2017 always arrives and always starts a
                // download.
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    private void startScan() {
        // One download at a time: a scan still running goes on adding its pictures.
        if (scanThread != null && scanThread.isAlive()) {
            return;
        }
        scanThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs on scanThread and is given the handler, through which each new picture
                // reaches the 9000 case.
                FtpFileManager.downloadPictures(handler);
            }
        };
        scanThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the album layout, which holds the grid and its empty view.
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The list reloads each time the fragment is shown again, unless a download still runs and
        // writes into the cache.
        if (!hidden && (scanThread == null || !scanThread.isAlive())) {
            loadFiles();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible items on resume, so changed state such as the downloaded flag is
        // redrawn.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadFiles, because the 2017 message writes into it.
        setupRecycler(view);
        loadFiles();
    }
}
