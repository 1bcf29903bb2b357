/*
 * Reuses the photo pager for videos, swapping in preview pages whose taps open the video, and
 * reports itself as video to the info dialog.
 */
package com.bravetra.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import app.adapter.PreviewPagerAdapter;
import app.adapter.VideoLauncher;
import app.model.PhotoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The album's videos, as ShowPhotoActivity shows photos: each page's play button opens the video
 * through VideoLauncher.
 */
public class ShowVideoActivity extends ShowPhotoActivity {

    @Override
    protected PagerAdapter createAdapter(ArrayList<PhotoItem> items) {
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(items);
        adapter.setListener(new PreviewPagerAdapter.PreviewListener() {
            @Override
            public void onImageClick(View view, int position) {
                // The position indexes the same list the parent keeps as items, so it stays in
                // step after deletes.
                VideoLauncher.openVideo(ShowVideoActivity.this, items.get(position).getFile());
            }

            @Override
            public void onButtonClick(View view, File file) {
                VideoLauncher.openVideo(ShowVideoActivity.this, file);
            }
        });
        return adapter;
    }

    @Override
    protected int infoType() {
        // A value of 0 makes FileInfoDialog show video details.
        return 0;
    }
}
