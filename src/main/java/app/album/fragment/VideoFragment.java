/*
 * Lists local video files from AppConfig.albumPath in a grid, newest first, with a full-width date
 * header before each day's videos and each video titled with its duration. Scanning runs on a
 * worker thread and posts the finished list to loadHandler, which hands it to the adapter and
 * dismisses the scan dialog 300 ms later. Rescans happen when the page becomes visible, after the
 * viewer returns result 102, and after a delete. Visibility and viewer results are ignored while
 * SelectionManager.selectionMode is on. Tapping an item opens ShowVideoActivity; share, delete and
 * select-all act on the adapter's selected items.
 */
package app.album.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adapter.LocalPhotoAdapter;
import app.adapter.PhotoAdapter;
import app.dialog.ProgressDialog;
import app.model.AppConfig;
import app.model.PhotoItem;
import app.album.util.AppLog;
import app.album.util.EmptyUtils;
import app.album.util.MediaShare;
import app.album.util.SelectionManager;

import com.bravetra.activity.ShowVideoActivity;
import com.bravetra.view.EmptyRecyclerView;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * video fragment
 */
public class VideoFragment extends LazyFragment {
    public static final int spanCount = AppConfig.columnCount;
    public static final int emptyIconRes = AppConfig.placeholderRes;
    private ProgressDialog progressDialog;
    /**
     * Holds the list the adapter is given; the span lookup indexes it by adapter position, so it
     * must keep the same items in the same order.
     */
    private List<PhotoItem> mediaItems = new ArrayList<>();
    private LocalPhotoAdapter adapter;
    private View rootView;
    /**
     * Set by lazyLoad and consumed by the next visible scan.
     */
    private boolean needsReload = false;

    /**
     * Scan video files.
     */
    private void scanVideos() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<PhotoItem> videos = new ArrayList<>();
                File file = new File(AppConfig.albumPath);
                File[] files = file.listFiles();

                if (!EmptyUtils.isEmptyArray(files)) {
                    // Orders newest first: for file1 modified at 2000 and file2 at 1000, diff is
                    // 1000, so -1 puts file1 ahead.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            long diff = file1.lastModified() - file2.lastModified();
                            if (diff > 0)
                                return -1;
                            else if (diff == 0)
                                return 0;
                            return 1;
                        }
                    });
                    // Date label of the current group.
                    String strTag = "";

                    // Because the files are sorted by time, videos from one calendar day are
                    // adjacent, so a header is added only when the formatted date changes. Two
                    // files from one day and one from an earlier day give header, video, video,
                    // header, video. The first matching file always starts a header.
                    for (File f : files) {
                        if (!f.isDirectory()) {
                            // Trimmed and lowercased so extensions such as .MP4 still match.
                            String name = f.getName().trim().toLowerCase();
                            if (name.endsWith(".mp4") || name.endsWith(".avi") ||
                                    name.endsWith(".h264") || name.endsWith(".mov")) {
                                if (f.length() > 0) {
                                    Date date = new Date(f.lastModified());
                                    // Formatted with the default locale and time zone, so grouping
                                    // follows the device's local day.
                                    String strTime = DateFormat.getDateInstance(DateFormat.FULL).format(date);
                                    if (!strTag.equals(strTime)) {
                                        strTag = strTime;
                                        // Add a header item.
                                        PhotoItem title = new PhotoItem();
                                        title.setType(PhotoAdapter.headerViewType);
                                        title.setLabel(strTag);
                                        videos.add(title);
                                    }
                                    // Fallback of one millisecond, which formatDuration shows as
                                    // 00:00; it is kept when the retriever throws or returns no
                                    // duration.
                                    String duration = "1";
                                    // Get video file duration.
                                    try {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        retriever.setDataSource(f.getAbsolutePath());
                                        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                        retriever.release();
                                    } catch (Exception e) {
                                    }
                                    if (EmptyUtils.isEmpty(duration)) {
                                        duration = "1";
                                    }
                                    PhotoItem photoItem = new PhotoItem(f);
                                    photoItem.setType(LocalPhotoAdapter.photoViewType);
                                    photoItem.setTitle(formatDuration(Long.valueOf(duration)));
                                    videos.add(photoItem);
                                }else{
                                    // Zero-length files with a video extension are removed from
                                    // disk instead of listed.
                                    f.delete();
                                }
                            }
                        }
                    }
                }
                // Show files.
                Message msg = new Message();
                // Sent even when no file matched, so an empty list still reaches the adapter and
                // the dialog is still dismissed.
                msg.what = 2017;
                msg.obj = videos;
                loadHandler.sendMessage(msg);
            }
        }.start();
    }
    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2017:
                    // Replaces the list wholesale, keeping it the same as what the adapter is
                    // given so the span lookup reads matching positions.
                    mediaItems = (List<PhotoItem>) msg.obj;
                    adapter.setItems(mediaItems);
                    // The dialog closes 300 ms after the items are set rather than at once.
                    this.sendEmptyMessageDelayed(2020, 300);
                    break;
                case 2020:
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Show scan loading dialog.
     */
    private void showScanDialog(){
        // One dialog is created lazily and reused for every scan.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.show();
        // Scan video files.
        scanVideos();
    }
    /**
     * Share video files.
     */
    public void shareSelected() {
        List<PhotoItem> selected = adapter.getSelectedItems();
        AppLog.logInfo(selected.size());
        // An empty selection only shows a toast and shares nothing.
        if (selected.isEmpty()) {
            showToast(getText(R.string.no_selection));
            return;
        }
        List<File> files = new ArrayList<>();
        for (PhotoItem item : selected) {
            // Only items of the item view type carry a file to share; header rows are left out.
            if (item.getType() == PhotoAdapter.photoViewType) {
                files.add(item.getFile());
            }
        }
        MediaShare.share(getContext(), files);
    }

    /**
     * Minutes and seconds, with the hours in front from an hour on, in UTC so the local offset
     * does not shift the value; 125000 ms gives "02:05" and 3725000 ms "1:02:05".
     */
    public String formatDuration(long millis) {
        Date date = new Date(millis);
        // The one-hour threshold is 3600000 ms; at exactly 3600000 the H:mm:ss pattern applies,
        // giving 1:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat(millis < 3600000 ? "mm:ss" : "H:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when a tap opens ShowVideoActivity; only its 102 result
        // triggers a rescan with the dialog.
        if (requestCode == 101 && resultCode == 102) {
            // Rescan unless in selection mode.
            if (!SelectionManager.selectionMode) {
                showScanDialog();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_album, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering the adapter stops the static listener list from notifying an adapter whose
        // view is gone.
        SelectionManager.removeListener(adapter);
    }

    @Override
    protected void loadData() {
        // Uses rootView from onCreateView, so it must run after the view is inflated.
        EmptyRecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayout emptyView = rootView.findViewById(R.id.layout_empty);
        ImageView emptyIcon = rootView.findViewById(R.id.iv_empty);
        emptyIcon.setImageResource(emptyIconRes);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        adapter = new LocalPhotoAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Set up grid layout.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Headers take all spanCount columns so each date label sits on its own row; every other
        // item takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                PhotoItem item = mediaItems.get(position);
                if (item.getType() == PhotoAdapter.headerViewType) {
                    return spanCount;
                }
                return 1;
            }
        });

        adapter.setSelectionListener(new LocalPhotoAdapter.LocalSelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<PhotoItem> items, PhotoItem item) {
                int index = 0;
                // Find the index.
                for (int i = 0; i < items.size(); i++) {
                    // Matches by reference; if the tapped item is not in the list, the index stays
                    // 0.
                    if (items.get(i) == item) {
                        index = i;
                        break;
                    }
                }
                // Show video.
                Intent showPhoto = new Intent(getActivity(), ShowVideoActivity.class);
                // The viewer receives the whole list along with the tapped item's position in it.
                showPhoto.putExtra("ALBUM_LIST", items);
                showPhoto.putExtra("NOW_INDEX", index);
                // Request code 101 ties the viewer's result back to onActivityResult.
                startActivityForResult(showPhoto, 101);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Defers the dialog-backed scan to onVisibleChanged instead of scanning here.
        needsReload = true;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // No rescan while selecting, so the selection is not replaced by a fresh list.
        if (visible && !SelectionManager.selectionMode) {
            // The first visible scan after lazyLoad shows the dialog; later ones refresh quietly
            // without it.
            if (needsReload) {
                needsReload = false;
                showScanDialog();
            } else {
                // Scan video files.
                scanVideos();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Delete selected files.
     */
    public void deleteSelected() {
        // Final so the confirm handler below uses the selection captured when the dialog opened.
        final List<PhotoItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            showToast(getText(R.string.no_selection));
            return;
        }
        // Ask user for deletion.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.delete_confirm));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Delete files from file list.
                for (PhotoItem item : selected) {
                    // Each item leaves mediaItems and the disk. The broadcast asks the media
                    // scanner to re-check the path so the media store drops the deleted file.
                    mediaItems.remove(item);
                    item.getFile().delete();
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(item.getFile())));
                    adapter.notifyDataSetChanged();
                }
                // Selection is cleared in the adapter; notifySelection then ends selection mode
                // for page 1 and tells every listener, and the rescan rebuilds the headers.
                adapter.removeSelected();
                // Reset select all flag.
                SelectionManager.notifySelection(1, false);
                // Re-scan videos.
                showScanDialog();
            }
        });
        // Nothing is deleted until the user confirms; cancelling only closes the dialog.
        builder.show();
    }

    /**
     * Select all files.
     */
    public void selectAll(boolean selected) {
        AppLog.logInfo("--onSelectAll--");
        // Checks or unchecks every item in the adapter according to selected.
        adapter.setAllChecked(selected);
    }
}
