/*
 * Shows the photos in the album folder as a grid, grouped under one header row per day, and lets
 * the user share or delete selected photos. On first visibility, LazyFragment calls lazyLoad,
 * which builds the grid through loadData and sets pendingScan. The onVisibleChanged call that
 * follows then scans with the loading dialog shown. loadPhotos scans on a worker thread and posts
 * the finished list to the handler. The handler swaps it into the adapter and closes the dialog.
 * The photos field is shared by the handler, the span lookup and the delete action.
 */
package app.album.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import app.adapter.PhotoAdapter;
import app.album.util.AppLog;
import app.album.util.EmptyUtils;
import app.album.util.MediaShare;
import app.album.util.SelectionManager;
import app.dialog.ProgressDialog;
import app.model.AppConfig;
import app.model.PhotoItem;

import com.bravetra.activity.ShowPhotoActivity;
import com.bravetra.view.EmptyRecyclerView;
import com.valdelix.macrochip.utronix.fpv.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AlbumFragment extends LazyFragment {
    /**
     * The grid's column count and also the span of a header item, so each header fills a whole
     * row. It is copied from AppConfig when the class loads, so later changes to AppConfig do not
     * reach it.
     */
    public static final int headerSpan = AppConfig.headerSpan;
    public static final int placeholderRes = AppConfig.placeholderRes;
    /**
     * Holds the latest scan result, the same list given to the adapter in handleMessage. The span
     * lookup indexes it by adapter position, and deletion removes items from it.
     */
    private List<PhotoItem> photos = new ArrayList<>();
    private PhotoAdapter adapter;
    private View rootView;
    private ProgressDialog loadingDialog;
    /**
     * Set only by lazyLoad, so only the first visible scan shows the loading dialog. It is cleared
     * once that scan starts.
     */
    private boolean pendingScan = false;
    // 2017: scanned list is ready, 2020: close the loading dialog
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2017:
                    // The field is replaced before the adapter gets the list, so the span lookup
                    // and the adapter index the same items.
                    photos = (List<PhotoItem>) msg.obj;
                    adapter.setItems(photos);
                    // The dialog closes 300 ms after the new list is set.
                    sendEmptyMessageDelayed(2020, 300);
                    break;
                case 2020:
                    // A silent rescan from loadPhotos leaves loadingDialog null, so this case then
                    // does nothing. Nulling it makes the next showLoading build a fresh dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Lists the album folder on a new thread and keeps files ending in .jpg, .png or .bmp, newest
     * first. Each calendar day gets a header item before its first photo. The list is always
     * posted as message 2017, even when it is empty.
     */
    private void loadPhotos() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<PhotoItem> photoItems = new ArrayList<>();
                File folder = new File(AppConfig.albumPath);
                File[] files = folder.listFiles();
                // The labelled block lets a missing or empty folder skip straight to posting an
                // empty list, which clears the grid.
                files:
                {
                    if (EmptyUtils.isEmptyArray(files)) {
                        break files;
                    }
                    // newest first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Only the sign of the long difference is returned, so it is never
                            // narrowed to int. For example, o1 at 2000 and o2 at 1000 give a diff
                            // of 1000 and return -1, so the newer o1 sorts first.
                            long diff = o1.lastModified() - o2.lastModified();
                            if (diff > 0) {
                                return -1;
                            } else if (diff == 0) {
                                return 0;
                            }
                            return 1;
                        }
                    });
                    Date date;
                    String lastDate = "";
                    String dateString;
                    String name;
                    for (File file : files) {
                        if (file.isDirectory())
                            continue;
                        // The extension check ignores case and surrounding spaces, so "IMG.JPG "
                        // matches.
                        name = file.getName().trim().toLowerCase();
                        if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp")) {
                            // Zero-length image files are deleted instead of listed.
                            if (file.length() > 0) {
                                date = new Date(
                                        file.lastModified());
                                // The FULL date style in the default locale and time zone decides
                                // the grouping. Two photos taken on the same day share one header,
                                // and a photo from the day before adds a second header after them.
                                DateFormat df = DateFormat.getDateInstance(
                                        DateFormat.FULL);
                                dateString = df.format(date);
                                // a header item starts each new day
                                if (!lastDate.equals(dateString)) {
                                    PhotoItem headerItem = new PhotoItem();
                                    headerItem.setType(PhotoAdapter.headerViewType);
                                    headerItem.setLabel(dateString);
                                    photoItems.add(headerItem);
                                    lastDate = dateString;
                                }
                                PhotoItem photo = new PhotoItem(file);
                                photoItems.add(photo);
                            } else {
                                file.delete();
                            }
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 2017;
                msg.obj = photoItems;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }


    /**
     * Reuses a dialog that is still open instead of stacking a second one, then rescans. The 2020
     * message closes the dialog.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(
                    getActivity());
        }
        loadingDialog.show();
        loadPhotos();
    }

    public void selectAll(boolean allSelected) {
        adapter.setAllChecked(allSelected);
    }

    /**
     * Header items can be part of the selection, so only items of the photo type are turned into
     * files for sharing.
     */
    public void shareSelected() {
        List<PhotoItem> selections = adapter.getSelectedItems();
        AppLog.logInfo(selections.size());
        if (selections.isEmpty()) {
            showToast(getText(R.string.no_selection));
            return;
        }
        List<File> files = new ArrayList<>();
        for (PhotoItem photo : selections) {
            if (photo.getType() == PhotoAdapter.photoViewType)
                files.add(photo.getFile());
        }
        MediaShare.share(getContext(), files);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer is opened with request code 101 in onSelectionChanged. Coming back with
        // result 102 rescans with the dialog, unless selection mode is on.
        if (requestCode == 101 && resultCode == 102) {
            if (!SelectionManager.selectionMode)
                showLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The inflated view is kept because loadData runs later, from lazyLoad, and looks its
        // widgets up here.
        return rootView = inflater.inflate(
                R.layout.fragment_album, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the adapter from SelectionManager's listeners so the adapter of a destroyed view
        // is no longer called.
        SelectionManager.removeListener(adapter);
    }

    @Override
    protected void loadData() {
        // Runs once per lazy load. It builds a new adapter and a grid with headerSpan columns, and
        // routes item taps to the viewer.
        EmptyRecyclerView recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayout emptyView = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        ((ImageView) rootView.findViewById(R.id.iv_empty)).setImageResource(placeholderRes);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), headerSpan));
        adapter = new PhotoAdapter(this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = (GridLayoutManager)
                recyclerView.getLayoutManager();
        // header items take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With headerSpan 7, a header at this position spans 7 columns and a photo spans
                // 1, so seven photos fit in a row.
                int type = photos.get(position).getType();
                return type == PhotoAdapter.headerViewType ? headerSpan : 1;
            }
        });
        adapter.setSelectionListener(new PhotoAdapter
                .PhotoSelectionListener() {
            @Override
            public void onSelectionChanged(
                    ArrayList<PhotoItem> photos,
                    PhotoItem nowPhoto) {
                // Items are matched by identity against the list the adapter passes in, not the
                // field. If the tapped item is not found, the viewer opens at index 0.
                int index = 0;
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i) == nowPhoto) {
                        index = i;
                        break;
                    }
                }
                Intent intent = new Intent(getContext(),
                        ShowPhotoActivity.class);
                // The list goes as a Serializable extra, which works because PhotoItem is
                // Serializable.
                intent.putExtra("ALBUM_LIST", photos);
                intent.putExtra("NOW_INDEX", index);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Set after super.lazyLoad has run loadData, so the onVisibleChanged(true) that
        // LazyFragment calls next scans with the dialog.
        pendingScan = true;
    }

    @Override
    protected void onVisibleChanged(boolean visibleToUser) {
        super.onVisibleChanged(visibleToUser);
        if (visibleToUser) {
            // No rescan while selecting, so the current selection is kept.
            if (!SelectionManager.selectionMode) {
                if (pendingScan) {
                    pendingScan = false;
                    showLoading();
                } else {
                    // Later visits rescan without the dialog, so files added in the meantime show
                    // up.
                    loadPhotos();
                }
            }
        }
    }

    /**
     * Asks for confirmation first. On confirm, each selected item is removed from the list, its
     * file is deleted and the media scanner is told. The selection is then cleared and the album
     * fully rescanned.
     */
    public void deleteSelected() {
        final List<PhotoItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) {
            showToast(getText(R.string.no_selection));
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(getString(R.string.delete_confirm));
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        for (PhotoItem photo : selected) {
                            // PhotoItem does not override equals, so only the same instance is
                            // removed.
                            photos.remove(photo);
                            File file = photo.getFile();
                            file.delete();
                            // let the media store drop the deleted file
                            getContext().sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                    .fromFile(file)));
                            adapter.notifyDataSetChanged();
                        }
                        adapter.removeSelected();
                        SelectionManager.notifySelection(0, false);
                        // The full rescan rebuilds the headers, so a day whose photos were all
                        // deleted loses its header.
                        showLoading();
                    }
                });
        alert.show();
    }
}
